/*
 * Lets the user pick a floor-plan picture, shrinks it, and uploads it as a JPEG in a multipart
 * POST built with FinalHttp. The screen may open with an existing image URL in the
 * "HOUSERTAPEBACK" extra, which it shows through Glide. Tapping the image starts the picker, but
 * the chosen local path arrives over EventBus as a type 32 or 33 event, not as an activity result.
 * That is why onCreate registers with EventBus and onDestroy unregisters. After a successful
 * upload, the returned full URL and directory are posted over EventBus as types 260 and 290, and
 * the screen closes.
 */
package com.pridelio.agentchat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.PortraitHouseTpyepicActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.SessionErrorHandler;
import com.pridelio.agentchat.tools.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.PreferencesCookieStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传户型图
 */

public class UploadhousetpyepicActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = UploadhousetpyepicActivity.class.getSimpleName();
    public static int REQUEST_PICK_HOUSE = 1;
    private ImageView ivBack,houseImageView;
    private Button submitButton;
    private TextView titleView;
    private String uploadedUrl,imageLocalPath;
    /**
     * When true, submit must upload imageLocalPath. When false, submit just closes and keeps the
     * image already shown.
     */
    private boolean hasImage;
    private LinearLayout.LayoutParams imageLayoutParams;
    private int screenWidth,resultCode =0;
    private long uploadStartTime;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadhousetpyepic);
        EventBus.getDefault().register(this);
        // getExtras() must be non-null, so this screen needs at least one extra at launch. A
        // missing "HOUSERTAPEBACK" key gives null.
        String url = getIntent().getExtras().getString("HOUSERTAPEBACK");
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The image box is the screen width minus 20 wide and 60% of the width tall. For example,
        // a 1080-pixel-wide screen gives 1060 by 648, with 20-pixel margins on every side.
        imageLayoutParams = new LinearLayout.LayoutParams(screenWidth - 20, (int) (screenWidth * 0.6));
        imageLayoutParams.setMargins(20, 20, 20, 20);
        initView();
        // With no existing URL, a new picture is required before submit. With a URL, the current
        // image is shown and submit alone just closes.
        if (url==null){
            hasImage = true;
        }else {
            houseImageView.setLayoutParams(imageLayoutParams);
            Glide.with(this).load(url).into(houseImageView);
            hasImage = false;
        }
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        houseImageView = (ImageView)findViewById(R.id.id_card);
        titleView = (TextView) findViewById(R.id.title_name);
        submitButton = (Button)findViewById(R.id.regist_button);
        titleView.setText("上传户型图");
        houseImageView.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_card:
                Intent intent = new Intent(this, PortraitHouseTpyepicActivity.class);
                startActivityForResult(intent, REQUEST_PICK_HOUSE);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
            case R.id.regist_button:
                // When hasImage is true and a path was picked, the picture is decoded at reduced
                // size, a loading dialog appears and the upload starts. The upload callbacks
                // dismiss the dialog.
                if (hasImage){
                    if (!TextUtils.isEmpty(imageLocalPath)) {
                        Bitmap bitmap = decodeSampledBitmap(imageLocalPath);
                        DialogUtils.showLoadingDialog(this, "正在上传");
                        uploadBitmap(bitmap);
                    }else {
                        ToastUtils.showToast(UploadhousetpyepicActivity.this,"请上传图片");
                    }
                }else {
                    finish();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread for each posted EventMessage, so view
     * changes are allowed here. Types 32 and 33 are handled the same way, and other types are
     * ignored.
     */
    public void onEventMainThread(EventMessage event) {
        if (event.getType() == 32) {
            imageLocalPath = ((String) event.getData());
            houseImageView.setLayoutParams(imageLayoutParams);
            Glide.with(this).load(imageLocalPath).into(houseImageView);
            // Setting hasImage here also covers a screen that opened with an existing URL, so
            // submit now uploads the new picture instead of closing.
            hasImage = true;
        }else if (33==event.getType()) {
            imageLocalPath = ((String) event.getData());
            houseImageView.setLayoutParams(imageLayoutParams);
            Glide.with(this).load(imageLocalPath).into(houseImageView);
            hasImage = true;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(resultCode, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //将bitmap转为字节数组后，利用finalhttp提供的ajax上传即可。
    public void uploadBitmap(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the size is reduced only by the sampling in
        // decodeSampledBitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , baos);
        byte[] bytes = baos.toByteArray();// 利用finalHttp提交图片
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("token",PreferenceUtils.getString("TOKEN"));
        ajaxParams.put("secret_key", AppConfig.mapKey);
        ajaxParams.put("type","1003");
        // user_type is "1" when the stored ISMOBILE flag is true and "2" otherwise.
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            ajaxParams.put("user_type","2");
        } else {
            ajaxParams.put("user_type","1");
        }
        InputStream is = new ByteArrayInputStream(bytes);//bitmap转inputStream
        // The image part is named "aa" with file name "a.jpg" and travels in the same multipart
        // body as the fields above.
        ajaxParams.put("aa",is ,"a.jpg");
        FinalHttp fh = new FinalHttp();
        // Cookies come from a preferences-backed store, so stored session cookies go with this
        // request.
        fh.configCookieStore(new PreferencesCookieStore(this));
        uploadStartTime = System.currentTimeMillis();
        fh.post("https://app.upload-host.example/Linker/Common/upload", ajaxParams, new AjaxCallBack() {
            @Override public void onSuccess(Object o) {
                try {
                    Log.d("zxk", "***********" + o.toString());
                    JSONObject jsonObject = new JSONObject(o.toString());
                    // Success needs a true "status" and a "data" object holding "imageFullPage"
                    // and "imageDir". Both values go to subscribers before this screen finishes.
                    if (jsonObject.getBoolean("status")) {
                        Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_LONG).show();
                        uploadedUrl = jsonObject.getJSONObject("data").getString("imageFullPage");
                        String imageDir = jsonObject.getJSONObject("data").getString("imageDir");
                        EventBus.getDefault().post(new EventMessage(260, uploadedUrl));
                        EventBus.getDefault().post(new EventMessage(290,imageDir));
                        DialogUtils.dismissLoadingDialog();
                        UploadhousetpyepicActivity.this.finish();
                    } else {
                        // A false status passes the integer "errcode" to SessionErrorHandler and
                        // keeps the screen open for another try.
                        SessionErrorHandler.getInstance().handleErrorCode(jsonObject.getInt("errcode"), UploadhousetpyepicActivity.this);
                        DialogUtils.dismissLoadingDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getApplicationContext(), "网络异常，重新提交", Toast.LENGTH_LONG).show();
                DialogUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * Decodes in two passes. The first reads only the dimensions. The second decodes with a sample
     * size of outHeight divided by 320, rounded down and at least 1. A 1280-pixel-tall photo gives
     * 4, about 320 pixels tall after decoding. A 200-pixel-tall one gives 0, which becomes 1, so
     * it is decoded at full size.
     */
    public static final Bitmap decodeSampledBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //inJustDecodeBounds = true，decode的时候就不去读尺寸具体大小，读派出的范围为Bitmap的高和宽，以及MIME类型
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        //设置具体大小
        options.inJustDecodeBounds = false;
        int outHeight = options.outHeight;
        int size = (int) (outHeight / (float) 320);
        //设置缩放比例
        options.inSampleSize = size > 0 ? size : 1;
        //再解析bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        System.out.println(w + " " + h);

        return bitmap;
    }
}
