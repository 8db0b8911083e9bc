/*
 * Drives a password change in two server round trips. First the user types the image captcha,
 * which is loaded from ApiUrls.verifyCodeUrl keyed by this device's UUID, and asks for a
 * verification code for the stored login phone. Then the user submits that code with the new
 * password typed twice. The same deviceId goes into both the captcha image request and the code
 * request, so loadImgCode must run before requestVerifyCode. An accepted code request starts a
 * 60-second countdown on the request button, a rejected one reloads the captcha, and a successful
 * password change wipes all preferences and returns to LoginActivity.
 */
package com.pridelio.agentchat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.request.bean.BeanSetPass;
import com.pridelio.agentchat.tools.DeviceIdUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPassActivity extends MyBaseActivity implements View.OnClickListener {
    private ImageView backButton;

    private EditText verifyCodeEdit;
    private EditText newPassEdit;
    private EditText confirmPassEdit;
    private Button confirmButton;
    private EditText imgCodeEdit;
    private ImageView imgCodeView;
    private TextView getVerifyButton;
    private TextView titleView;
    /**
     * Set in loadImgCode and reused in the code request URL, so the server can pair the typed
     * captcha with the image it served for this device.
     */
    private UUID deviceId;
    /**
     * Kept so every captcha refresh reloads the same device-keyed address.
     */
    private String imgCodeUrl;
    /**
     * Countdown length for the resend button, 60 000 ms, ticked every 1000 ms in startCountdown.
     */
    int countdownMillis = 60 * 1000;
    /**
     * Set true on every tick and false when the countdown finishes.
     */
    private Boolean isCountingDown = false;
    private static final String TAG = SetPassActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        initView();
        // Must follow initView, because it loads into imgCodeView, which initView looks up.
        loadImgCode();
    }

    private void loadImgCode() {
        deviceId = DeviceIdUtils.getDeviceUuid(this);
        imgCodeUrl = ApiUrls.verifyCodeUrl + "?device_id=" + deviceId;
        // Disk and memory caching are both turned off, so each load fetches a new captcha image
        // instead of reusing an earlier one.
        Glide.with(this).load(imgCodeUrl).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(imgCodeView);
    }

    public void initView() {
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        titleView = (TextView) findViewById(R.id.title_name);
        getVerifyButton = (TextView) findViewById(R.id.btn_get_verify);

        verifyCodeEdit = (EditText) findViewById(R.id.forg_verif_code);
        newPassEdit = (EditText) findViewById(R.id.edit_new_pass);
        confirmPassEdit = (EditText) findViewById(R.id.edit_affirm_new_pass);
        backButton = (ImageView) findViewById(R.id.iv_back);

        imgCodeEdit = (EditText) findViewById(R.id.forg_verif_Imgcode);
        imgCodeView = (ImageView) findViewById(R.id.imv_getimgCode);


        titleView.setText("修改密码");

        confirmButton.setOnClickListener(this);
        getVerifyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        imgCodeView.setOnClickListener(this);

    }
    /**
     * Called only after the server accepts a code request. Each call builds and starts a new
     * timer, and the button stays unclickable until onFinish.
     */
    public void startCountdown() {

        CountDownTimer timer = new CountDownTimer(countdownMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                SetPassActivity.this.isCountingDown = true;
                SetPassActivity.this.getVerifyButton.setClickable(false);
                // Integer division truncates, e.g. 59 400 ms left shows as 59秒.
                SetPassActivity.this.getVerifyButton.setText(String.valueOf(millisUntilFinished / 1000) + "秒");
                SetPassActivity.this.getVerifyButton.setBackgroundResource(R.drawable.bg_login_input);
            }

            @Override
            public void onFinish() {
                SetPassActivity.this.isCountingDown = false;
                // Re-enables the button with a resend label so the user can request another code.
                SetPassActivity.this.getVerifyButton.setText("重新发送");
                SetPassActivity.this.getVerifyButton.setClickable(true);
                SetPassActivity.this.getVerifyButton.setBackgroundResource(R.drawable.bg_login_input);
            }
        };
        timer.start();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_verify:
                // Both checks must pass: the trimmed text is non-empty and the raw text is exactly
                // 4 characters. E.g. " ab1" has length 4 and trims to "ab1", so it passes, and the
                // trimmed "ab1" is what gets sent.
                if (TextUtils.isEmpty(imgCodeEdit.getText().toString().trim()) || imgCodeEdit.getText().toString().length() != 4) {
                    ToastUtils.showToast(this, "请输入正确图片验证码");
                    break;
                }

                requestVerifyCode();

                break;
            case R.id.btn_confirm:
                // Checks run in order and stop at the first failure, so only one toast is shown
                // per tap; every check uses trimmed text.
                if (TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                    ToastUtils.showToast(this, "请输入验证码");
                    break;
                }
                if (TextUtils.isEmpty(newPassEdit.getText().toString().trim())) {
                    ToastUtils.showToast(this, "请输入新密码");
                    break;
                }
                if (TextUtils.isEmpty(confirmPassEdit.getText().toString().trim())) {
                    ToastUtils.showToast(this, "请确认新密码");
                    break;
                }
                // Comparison is on trimmed text, so "abc " and "abc" count as matching.
                if (!newPassEdit.getText().toString().trim().equals(confirmPassEdit.getText().toString().trim())) {
                    ToastUtils.showToast(this, "密码输入不一致");
                    break;
                }

                changePassword(verifyCodeEdit.getText().toString().trim(), newPassEdit.getText().toString().trim(),
                        confirmPassEdit.getText().toString().trim());
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.imv_getimgCode:
                // Tapping the image reloads the captcha from the same device-keyed URL with
                // caching off.
                Glide.with(this).load(imgCodeUrl).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).into(imgCodeView);
                break;
        }


    }

    private void requestVerifyCode() {
        // The phone number comes from the LOGIN_PHONE preference; if it is null or empty, only a
        // toast is shown and no request is sent.
        if (PreferenceUtils.getString("LOGIN_PHONE") != null && !PreferenceUtils.getString("LOGIN_PHONE").isEmpty()) {
            // Phone and captcha text are URI-encoded; msg_key and device_id are appended as they
            // are.
            String url = "https://app.example/Linker/Broker/hacker666/?mobile=" + Uri.encode(PreferenceUtils.getString("LOGIN_PHONE")) +
                    "&verify_code=" + Uri.encode(imgCodeEdit.getText().toString().trim()) + "&msg_key=" + AppConfig.msgKey +
                    "&device_id=" + deviceId;
            MyApplication.getInstance().sendGetRequest(this, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The cast expects the listener to be handed the response body as a String.
                    handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    Log.v("url:", response);
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null && jsonObject.getBoolean("status")) {
                            // The countdown starts only after the server accepts, so a rejected
                            // request leaves the button clickable.
                            startCountdown();
                        } else {
                            // error codes 1002, 4006 and 4007 are not shown to the user
                            if (jsonObject.getString("info").equals("1002")) {

                            } else if (jsonObject.getString("info").equals("4006")) {

                            } else if (jsonObject.getString("info").equals("4007")) {

                            } else {
                                // Any other info value is shown to the user exactly as the server
                                // sent it.
                                ToastUtils.showToast(SetPassActivity.this, jsonObject.getString("info"));
                            }
                            // Every rejection, shown or silent, reloads the captcha so the next
                            // attempt uses a new image.
                            Glide.with(SetPassActivity.this).load(imgCodeUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true).into(imgCodeView);
                        }

                    } catch (JSONException e) {
                        // Malformed JSON or a missing "status" or "info" key only logs the stack
                        // trace; the screen is left as it was.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtils.showToast(this, "获取手机号失败");
        }
    }

    /**
     * Fills a BeanSetPass with the three trimmed form values; how that bean is sent is up to
     * MyApplication.postBeanRequest.
     */
    public void changePassword(String verifyCode, String pass, String passAffirm) {

        BeanSetPass setPassword = new BeanSetPass();
        setPassword.verify_code = verifyCode;
        setPassword.password = pass;
        setPassword.confirm = passAffirm;

        MyApplication.getInstance().postBeanRequest(this, setPassword, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        ToastUtils.showToast(SetPassActivity.this, jsonObject.getString("info"));
                        // Clearing all preferences also removes LOGIN_PHONE, so the user has to
                        // log in again.
                        PreferenceUtils.clearAll();

                        Intent intent = new Intent(SetPassActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen, so back from the login screen does not
                        // return here.
                        finish();
                    } else {
                        // On failure the server's info text is shown, and the typed fields are
                        // kept for another try.
                        ToastUtils.showToast(SetPassActivity.this, jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
