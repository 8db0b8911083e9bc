/*
 * Collects a broker's registration profile (avatar, sex, name, national ID number and an ID-card
 * photo) and posts it to the server. The two photo buttons start picker screens for a result.
 * onEventMainThread takes the avatar and ID-photo locations from EventBus events of type "a" and
 * "b" and stores them in imageUrl and idCardImage, which the submit button reads later. The screen
 * is registered on the bus in onCreate and unregistered in onDestroy. A response with true status
 * opens MainActivity and finishes this screen; any other status toasts the server's info text.
 */
package com.pridelio.agentchat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.ActivityNavigator;
import com.pridelio.agentchat.request.bean.BeanAddBrokerinfo;
import com.pridelio.agentchat.request.bean.EventBusBean;
import com.pridelio.agentchat.tools.AvatarLoader;
import com.pridelio.agentchat.tools.IdCardValidator;
import com.pridelio.agentchat.tools.ImageOptions;
import com.pridelio.agentchat.tools.PortraitActivity;
import com.pridelio.agentchat.tools.Portrait_touxiangActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class Regist_ZiliaoEditActivity extends MyBaseActivity implements View.OnClickListener {
    private final static String TAG = Regist_ZiliaoEditActivity.class.getSimpleName();

    private ImageView backButton,avatarImage,idCardView;
    private TextView titleText,sexText;
    private EditText nameInput,idNumberInput;
    private Button registButton;
    private RelativeLayout avatarLayout;

    /**
     * Checked once in initImageLoader, where the avatar is loaded only if this is non-null.
     */
    private String avatarPath;

    /**
     * Request codes passed to startActivityForResult for the avatar picker and the ID-card picker.
     */
    public static int REQUEST_AVATAR = 1, REQUEST_ID_CARD = 2;

    private DisplayImageOptions displayOptions;
    /**
     * Process-wide Universal Image Loader instance; initImageLoader configures it before the ID
     * photo is displayed through it.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Avatar location from an "a" event. Submission does not check it, so it is sent as null if no
     * avatar was chosen.
     */
    String imageUrl;
    /**
     * 0 until the sex dialog sets it to 1 or 2.
     */
    public int sex;
    /**
     * Set from a "b" event; submission is refused while it is null.
     */
    String idCardImage;

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        setContentView(R.layout.activity_regist_ziliao);

        // 注册EventBus
        EventBus.getDefault().register(this);
        // Views are bound first because initImageLoader may load into avatarImage.
        initView();
        initImageLoader();
    }

    private void initImageLoader() {
        // 显示配置
        displayOptions = ImageOptions.createDisplayOptions();
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        imageLoader.init(configuration);

        // FinalBitmap shows the default agent avatar while an avatar image loads.
        FinalBitmap finalBitmap = FinalBitmap.create(this);
        finalBitmap.configLoadingImage(R.drawable.default_avatar_agent);
        if (avatarPath != null) AvatarLoader.load(finalBitmap, avatarImage, avatarPath);
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        idCardView = (ImageView) findViewById(R.id.id_card);
        titleText = (TextView) findViewById(R.id.title_name);

        // With the back arrow hidden, this form is left only through system back or a successful
        // submit.
        backButton.setVisibility(View.GONE);

        nameInput = (EditText) findViewById(R.id.set_name);
        sexText = (TextView) findViewById(R.id.set_sex);
        idNumberInput = (EditText) findViewById(R.id.set_md);
        registButton = (Button) findViewById(R.id.regist_button);
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_avatar);
        titleText.setText("填写个人资料");

        sexText.setOnClickListener(this);
        idCardView.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        registButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.rl_avatar:  //上传头像
                Intent intent = new Intent(this, Portrait_touxiangActivity.class);
                startActivityForResult(intent, REQUEST_AVATAR);
                overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
                break;

            case R.id.id_card:  //上传身份证照
                Intent intent1 = new Intent(this, PortraitActivity.class);
                startActivityForResult(intent1, REQUEST_ID_CARD);
                overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
                break;

            case R.id.set_sex:  //选择性别
                // which indexes data_list, so item 0 sets sex to 1 and item 1 sets it to 2. The
                // text view shows the same label, and that text is what submission checks for
                // emptiness.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                final String []data_list={"男","女"};
                builder2.setItems(data_list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sexText.setText(data_list[which]);
                        switch (data_list[which]){
                            case "男":
                                sex = 1;
                                break;
                            case "女":
                                sex = 2;
                                break;
                        }
                    }});
                builder2.show();
                break;

            case R.id.regist_button:

                // Checks run in order and stop at the first failure: sex text, name, ID number,
                // then ID photo. Only when all pass are the trimmed values submitted.
                try {
                    if (TextUtils.isEmpty(sexText.getText().toString().trim())){
                        ToastUtils.showToast(Regist_ZiliaoEditActivity.this,"请选择性别");
                    }else if (TextUtils.isEmpty(nameInput.getText().toString().trim())){
                        ToastUtils.showToast(Regist_ZiliaoEditActivity.this,"请填写姓名");
                    }else if (!IdCardValidator.validate(idNumberInput.getText().toString().trim()).equals("ok")){
                        ToastUtils.showToast(Regist_ZiliaoEditActivity.this,"请填写正确的身份证号码");
                    }else if (idCardImage == null){
                        ToastUtils.showToast(Regist_ZiliaoEditActivity.this,"请上传身份认证照片");
                    }else submitBrokerInfo(imageUrl,nameInput.getText().toString().trim(),idNumberInput.getText().toString().trim(),sex,idCardImage);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    /**
     * EventBus calls this on the main thread for each posted EventBusBean. SCTYPE says which image
     * the message holds, and other codes are ignored.
     */
    public void onEventMainThread(EventBusBean eventBeanData) {
        // A new FinalBitmap is made for each event, but only the "a" branch uses it.
        FinalBitmap finalBitmap = FinalBitmap.create(this);

        switch (eventBeanData.getSCTYPE()){    //获取事件识别码

            case "a":   //头像展示
                imageUrl = eventBeanData.getmMsg();
                finalBitmap.configLoadingImage(R.drawable.default_avatar_agent);
                AvatarLoader.load(finalBitmap, avatarImage, imageUrl);
                break;

            case "b":   //身份证信息拍摄展示
                idCardImage = eventBeanData.getmMsg();
                imageLoader.displayImage(idCardImage, idCardView, displayOptions);
                break;
            default:
                break;
        }
    }


    //提交经纪人个人资料
    public void submitBrokerInfo(String avatar, final String name, String idNumber, int sex, String idImage){
        // The bean's fields map one-to-one onto the arguments; how they are encoded is left to
        // postBeanRequest.
        BeanAddBrokerinfo mBean = new BeanAddBrokerinfo();
        mBean.avatar = avatar;
        mBean.name = name;
        mBean.id_number = idNumber;
        mBean.sex = sex;
        mBean.id_image = idImage;

        // user_type is "1" when the stored ISMOBILE flag is true and "2" otherwise.
        if (!PreferenceUtils.getBoolean("ISMOBILE"))   mBean.user_type = "2";
        else   mBean.user_type = "1";


        // The response body is read as JSON with a boolean status and, on failure, an info message
        // to show.
        MyApplication.getInstance().postBeanRequest(Regist_ZiliaoEditActivity.this, mBean, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");

                    if (status){
                        // On success MainActivity is opened and this form finished, so back does
                        // not return to it.
                        ActivityNavigator.start(Regist_ZiliaoEditActivity.this, MainActivity.class, null);
                        finish();
                    }else
                        ToastUtils.showToast(Regist_ZiliaoEditActivity.this,jsonObject.getString("info"));

                } catch (JSONException e) {
                    // A body that is not JSON or has no status is only logged; the user stays on
                    // the form with no message.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        // 反注册EventBus
        EventBus.getDefault().unregister(this);

    }
}
