/*
 * Lets the user pick one screenshot image, preview it and upload it as a JPEG to
 * ApiUrls.uploadUrl. photoUrl holds the current image path, and uploaded records whether submit
 * still has work to do: onCreate sets it when a url extra is passed, and onEventMainThread clears
 * it whenever an event of type 262 or 263 brings a new path. Submit decodes photoUrl into a
 * downsampled bitmap and posts it with the token, secret key and user type. Once the reply has
 * been parsed, the activity posts an event of type 261 carrying imageDir and closes itself.
 */
package com.pridelio.agentchat.rebuild.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.ImageOptions;
import com.pridelio.agentchat.tools.PortraitAHouseActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.PreferencesCookieStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A+房源截图
 *
 */
public class AHousePhotoActivity extends MyBaseActivity implements View.OnClickListener {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    /**
     * Server-side path taken from the reply to an upload; it stays null until a reply with status
     * true and a data object containing imageDir is parsed.
     */
    private String imageDir;
    /**
     * 选择的图片路径
     */
    private String photoUrl;
    private ImageView photoImage;
    private Button submitButton;
    private TextView titleView;
    /**
     * Set only in onCreate, when an image arrives through the url extra; while it is true, submit
     * shows a toast and sends nothing.
     */
    private boolean uploaded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ahouse_photo);
        EventBus.getDefault().register(this);
        displayOptions = ImageOptions.createDisplayOptions();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));


        // Must run before the Glide load and initListeners, because both use views that
        // are looked up here.
        initViews();
        // A non-null extra both becomes photoUrl and marks the image as already uploaded, so
        // pressing submit will not send it again.
        if (getIntent().getStringExtra("url") != null) {
            uploaded = true;
            photoUrl = getIntent().getStringExtra("url");
            Log.d("TAG", "url++" + getIntent().getStringExtra("url"));
            Glide.with(AHousePhotoActivity.this).load(photoUrl).into(photoImage);
        }
        initListeners();
    }

    private void initViews() {
        photoImage = (ImageView) findViewById(R.id.ahouse_Image);
        submitButton = (Button) findViewById(R.id.submit_button);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText("A+房源截图");
    }

    private void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        photoImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    /**
     * 接收Eventbus发发送过来的数据
     *
     * @param event 消息事件类
     */
    public void onEventMainThread(EventMessage event) {
        FinalBitmap.create(this);
        // Only types 262 and 263 are handled, and both branches do the same thing; a null event or
        // any other type leaves photoUrl and uploaded as they were. For these types getData must
        // be a String, or the cast throws.
        if (event != null && (event.getType() == 263 || event.getType() == 262)) {
            // A newly chosen image clears the uploaded flag, so the next submit uploads it.
            uploaded = false;
            if (event.getType() == 263) {
                photoUrl = (String) event.getData();
                Log.d("TAG", "PHOTO" + photoUrl);
                Glide.with(AHousePhotoActivity.this).load(photoUrl).into(photoImage);
            } else if (event.getType() == 262) {
                photoUrl = (String) event.getData();
                Glide.with(AHousePhotoActivity.this).load(photoUrl).into(photoImage);
            }
        }
    }

    /**
     * 添加屏幕点击事件。实现选择图片、上传和返回
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ahouse_Image:
                // Uses startActivity, not startActivityForResult, so this screen receives the
                // chosen image only through onEventMainThread.
                startActivity(new Intent(this,PortraitAHouseActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
            case R.id.submit_button:
                if (uploaded) {
                    ToastUtils.showToast(this,"上传完成。");
                } else {
                    // decodeSampledBitmap reads photoUrl as a file path. A null path, a missing
                    // file or a file that cannot be decoded all lead to the failure toast, and no
                    // dialog is shown.
                    Bitmap ahouseBitmap = photoUrl != null ? decodeSampledBitmap(photoUrl) : null;
                    if (ahouseBitmap != null) {
                        // The loading dialog is dismissed in handleUploadResponse and in
                        // onFailure.
                        DialogUtils.showLoadingDialog(this, "正在上传");
                        uploadBitmap(ahouseBitmap);
                    } else {
                        ToastUtils.showToast(this, "选择图片失败");
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 图片上传
     */
    public void uploadBitmap(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The sampled bitmap is encoded at JPEG quality 100 entirely in memory, so the upload size
        // follows the decoded size, not the original file.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        AjaxParams params = new AjaxParams();
        params.put("token", PreferenceUtils.getString("TOKEN"));
        params.put("secret_key", AppConfig.mapKey);
        // The ISMOBILE preference chooses the user_type value: true sends "1", false sends "2".
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            params.put("user_type", "2");
        } else {
            params.put("user_type", "1");
        }
        params.put("type", "1002");
        // The JPEG bytes are sent as a stream under the field id_image, with the file name a.jpg.
        params.put("id_image", new ByteArrayInputStream(bytes), "a.jpg");
        FinalHttp fh = new FinalHttp();
        // The request reads its cookies from a store kept in preferences, so it carries cookies
        // saved there by earlier requests that use the same store.
        fh.configCookieStore(new PreferencesCookieStore(this));
        fh.post(ApiUrls.uploadUrl, params, new AjaxCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleUploadResponse((String) o);
            }

            public void handleUploadResponse(String responses) {
                // A missing key makes getBoolean or getString throw; then nothing is posted, the
                // activity stays open and the failure is shown.
                try {
                    Log.d("AHousePhoto", "***********" + responses.toString());
                    JSONObject jo = new JSONObject(responses);
                    boolean status = jo.getBoolean("status");
                    Log.d("TAG", "url" + imageDir);
                    DialogUtils.dismissLoadingDialog();
                    // With status true, data is parsed as a nested JSON string and imageDir is
                    // read from it. With status false, the server's info text is shown instead and
                    // imageDir is left unchanged.
                    if (status) {
                        String data = jo.getString("data");
                        if (data != null) {
                            JSONObject jsonObject = new JSONObject(data);
                            imageDir = jsonObject.getString("imageDir");
                        }
                        Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_LONG).show();
                    } else {
                        String info = jo.getString("info");
                        Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
                    }
                    //通过EventBus发送图片地址
                    EventBus.getDefault().post(new EventMessage(261,imageDir));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissLoadingDialog();
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String msg) {
                Log.v("AHousePhoto", msg);
                super.onFailure(t, errorNo, msg);
                Toast.makeText(getApplicationContext(), "网络异常，重新提交", Toast.LENGTH_LONG).show();
                DialogUtils.dismissLoadingDialog();
            }
        });

    }

    /**
     * 压缩照片
     */
    public static final Bitmap decodeSampledBitmap(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 这里设置只加载图片的属性到 options 中, 此时的 options 中有包含图片的宽高等属性

        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        options.inJustDecodeBounds = false;
        final int height = 320;
        int scale = (int) (options.outHeight / (float) height);
        options.inSampleSize = scale > 0 ? scale : 1;
        // If the file can't be decoded, this returns null, and so does this method.
        bitmap = BitmapFactory.decodeFile(pathName, options);
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        System.out.println(w + " " + h);
        return bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep a reference to
        // the finished activity and go on delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
