/*
 * Submits an appeal form with name, phone, ID number, job number and an identity photo. Tapping
 * the photo opens PortraitShensuActivity for a result, and onActivityResult stores the returned
 * path in idImagePath and shows a preview. The submit handler sends nothing until that path is
 * set. submitInfo builds a BeanShensu and hands it to the application's shared request helper. On
 * a true status it opens MainActivity and closes this screen.
 */
package com.pridelio.agentchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.request.bean.BeanShensu;
import com.pridelio.agentchat.tools.ImageOptions;
import com.pridelio.agentchat.tools.IdCardValidator;
import com.pridelio.agentchat.tools.PortraitShensuActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工号申诉
 */

public class ShensuActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = ShensuActivity.class.getSimpleName();
    public static int REQUEST_CODE_DEFAULT = 1;
    public static int REQUEST_ID_CARD = 2;
    private ImageView ivBack,idCardView;
    private TextView titleView;
    private EditText nameEdit,phoneEdit,identityEdit,jobNumberEdit;
    private Button submitButton;
    /**
     * onCreate initialises this library singleton with a default configuration before
     * onActivityResult calls displayImage.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shensu);
        displayOptions = ImageOptions.createDisplayOptions();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        initView();
    }

    private int index = 0;
   /**
    * Stays null until the picker returns RESULT_OK with an "IDIMAGE" extra. Submit checks it last,
    * so a user who fills every field but never picks a photo sees only the photo prompt.
    */
   private String idImagePath;

    private DisplayImageOptions displayOptions;

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        idCardView = (ImageView)findViewById(R.id.id_card);
        titleView = (TextView) findViewById(R.id.title_name);
        nameEdit = (EditText)findViewById(R.id.set_name);
        identityEdit = (EditText) findViewById(R.id.set_md);
        phoneEdit = (EditText) findViewById(R.id.set_phone);
        jobNumberEdit = (EditText)findViewById(R.id.set_brokerno);
        submitButton = (Button)findViewById(R.id.regist_button);
        titleView.setText("工号申诉");
        idCardView.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each case id was given this listener in initView, so a view not wired there never
        // reaches this switch.
        switch (v.getId()) {
            case R.id.id_card:
                Intent intent = new Intent(this, PortraitShensuActivity.class);
                startActivityForResult(intent, REQUEST_ID_CARD);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
            case R.id.regist_button:
                try {
                    // The checks run in a fixed order and stop at the first failure, so one tap
                    // shows one toast: name, phone, ID number, job number, then photo. Name, phone
                    // and job number only need to be non-blank after trimming.
                    if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                        ToastUtils.showToast(ShensuActivity.this,"请填写姓名");
                    }else if ((TextUtils.isEmpty(phoneEdit.getText().toString().trim()))){
                        ToastUtils.showToast(ShensuActivity.this,"请请填写手机号码");
                    }else if ((!IdCardValidator.validate(identityEdit.getText().toString().trim()).equals("ok"))){
                        // The ID number passes only when the validator returns exactly "ok"; any
                        // other returned string leads here.
                        ToastUtils.showToast(ShensuActivity.this,"请填写正确的身份证号码");
                    }else if (TextUtils.isEmpty(jobNumberEdit.getText().toString().trim())){
                        ToastUtils.showToast(ShensuActivity.this,"请填写工号");
                    }else if (idImagePath == null) {
                        ToastUtils.showToast(ShensuActivity.this,"请上传身份认证照片");
                    }else {
                        // The values are read again and trimmed, which is the same form the checks
                        // above tested.
                        String user_name =nameEdit.getText().toString().trim();
                        String present_number = phoneEdit.getText().toString().trim();
                        String identity = identityEdit.getText().toString().trim();
                        String job_number= jobNumberEdit.getText().toString().trim();
                        submitInfo(user_name,present_number,identity,job_number,idImagePath);
                    }
                } catch (ParseException e) {
                    // A ParseException from the validation calls is only printed, so no toast
                    // appears and no request is sent.
                    e.printStackTrace();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave idImagePath unchanged, so an earlier photo
        // survives a cancelled second pick.
        if (requestCode == REQUEST_ID_CARD && resultCode == RESULT_OK) {
            idImagePath = data.getStringExtra("IDIMAGE");
            imageLoader.displayImage(idImagePath, idCardView, displayOptions);
        }
    }

    public void submitInfo(String user_name, String present_number, String identity, String job_number, String picture){
        BeanShensu bean = new BeanShensu();
        // user_type is "1" when the stored ISMOBILE flag is true and "2" otherwise.
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            bean.user_type = "2";
        } else {
            bean.user_type = "1";
        }
        bean.user_name = user_name;
        bean.present_number = present_number;
        bean.identity = identity;
        bean.job_number = job_number;
        bean.picture = picture;
        // The listener gets the raw response text and expects a JSON object with a boolean
        // "status" and a string "info".
        MyApplication.getInstance().postBeanRequest(this, bean, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On success the server's info text is shown, MainActivity starts and this
                    // activity finishes, so back does not return to the filled form.
                    if (jsonObject.getBoolean("status")) {
                        ToastUtils.showToast(ShensuActivity.this,jsonObject.getString("info"));
                        Intent intent = new Intent(ShensuActivity.this, MainActivity.class);
                        startActivity(intent);
                        ShensuActivity.this.finish();
                    } else if (jsonObject.getString("info").equals("1002") ||jsonObject.getString("info").equals("4006")|| jsonObject.getString("info").equals("4007")){
                    }
                    else{
                        // Reached when status is false and info is not "1002", "4006" or "4007";
                        // those three values show nothing at all.
                        ToastUtils.showToast(ShensuActivity.this, jsonObject.getString("info"));
                    }

                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks "status" or "info", is only printed,
                    // and the user gets no message.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
