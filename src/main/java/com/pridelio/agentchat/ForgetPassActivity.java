/*
 * Drives the password-reset screen: a captcha image keyed by the device UUID is loaded at start,
 * the user enters the captcha and a phone number to request an SMS code, then submits that code
 * with a new password typed twice. onClick validates input and routes to sendVerifyCode or
 * resetPassword, and both read a JSON reply whose boolean "status" decides success. A successful
 * code request starts a countdown that blocks repeat requests through isCountingDown, while a
 * failed one reloads the captcha. A successful reset opens LoginActivity and closes this screen.
 */
package com.pridelio.agentchat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.request.bean.BeanForgetPass;
import com.pridelio.agentchat.request.bean.BeanRegist;
import com.pridelio.agentchat.tools.DeviceIdUtils;
import com.pridelio.agentchat.tools.PhoneValidator;
import com.pridelio.agentchat.tools.ToastUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends MyBaseActivity implements View.OnClickListener{
    private Button confirmButton;
    private TextView titleView,getVerifyButton;
    private EditText mobileInput,verifyCodeInput,newPasswordInput,confirmPasswordInput,captchaInput;
    private ImageView backButton,captchaImage;
    private static final String TAG = ForgetPassActivity.class.getSimpleName();
    /**
     * Static, so all instances share it; onCreate sets it before loadCaptcha, so the captcha image
     * and the later code request carry the same id.
     */
    private static UUID deviceId = null;
    /**
     * Length of the resend countdown in milliseconds; with the 1000 ms tick in startCountdown the
     * label counts down about 60 seconds.
     */
    int countdownMillis=60000;
    /**
     * While true, the get-code branch of onClick sends nothing.
     */
    private Boolean  isCountingDown=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);

        initView();

        // Must run before loadCaptcha, which puts this id into the image URL.
        deviceId = DeviceIdUtils.getDeviceUuid(this);
        loadCaptcha();
    }

    public void initView(){
        confirmButton = (Button)findViewById(R.id.btn_confirm);
        titleView  = (TextView) findViewById(R.id.title_name);
        getVerifyButton = (TextView)findViewById(R.id.btn_get_verify);
        mobileInput  = (EditText) findViewById(R.id.edit_mobile);
        verifyCodeInput  = (EditText) findViewById(R.id.forg_verif_code);
        newPasswordInput  = (EditText) findViewById(R.id.edit_new_pass);
        confirmPasswordInput  = (EditText) findViewById(R.id.edit_affirm_new_pass);
        backButton  = (ImageView) findViewById(R.id.iv_back);
        captchaInput =(EditText) findViewById(R.id.regist_Imgcode);
        captchaImage = (ImageView)findViewById(R.id.imgCode);

        titleView.setText("忘记密码");

        confirmButton.setOnClickListener(this);
        getVerifyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
    }

    // loads a fresh captcha image for this device, bypassing all caches
    public void loadCaptcha() {
        // The URL is identical on every load, so both caches are switched off; with caching, a tap
        // on the image would redisplay the old captcha instead of fetching a new one.
        Glide.with(this)
                .load(ApiUrls.verifyCodeUrl+"?device_id="+deviceId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .skipMemoryCache(true)
                .into(captchaImage);
    }


        public void startCountdown() {
        // Ticks once a second; the label shows whole seconds left by integer division, e.g. 45300
        // ms left shows 45.
        new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flag is set on each tick, not before start(), so it turns true only once the
                // first tick has been delivered.
                isCountingDown=true;
                getVerifyButton.setText(String.valueOf(millisUntilFinished / 1000) + "秒");
                getVerifyButton.setBackgroundResource(R.drawable.bg_login_input);
            }

            @Override
            public void onFinish() {
                // Clearing the flag lets the next tap request another code.
                isCountingDown=false;
                getVerifyButton.setText("重新发送");
                getVerifyButton.setBackgroundResource(R.drawable.bg_login_input);
            }
        }.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_verify:
                // The captcha must be exactly four characters before the phone is checked; the raw
                // length is used, so spaces count.
                if(captchaInput.length()!= 4){
                    ToastUtils.showToast(this,"请输入正确的图片验证码");
                }
                else {
                    if(PhoneValidator.isValidPhone(mobileInput.getText().toString().trim())) {
                        // A tap during the countdown is ignored without any message.
                        if (!isCountingDown)
                            sendVerifyCode(mobileInput.getText().toString().trim());
                    }
                    else {
                        getVerifyButton.setText("获取验证码");
                        ToastUtils.showToast(this, "请输入正确的手机号码格式");
                    }
                }
                break;
            case R.id.btn_confirm:

                // Checks run in order and only the first failure is shown: phone format, empty
                // code, empty new password, empty confirmation, then equality. Both passwords are
                // trimmed, so "abc " and "abc" count as equal.
                if(!PhoneValidator.isValidPhone(mobileInput.getText().toString().trim()))
                    ToastUtils.showToast(this,"请输入正确的手机号码格式");
                else if(TextUtils.isEmpty(verifyCodeInput.getText().toString().trim())){
                    ToastUtils.showToast(this,"请输入验证码");
                }else if(TextUtils.isEmpty(newPasswordInput.getText().toString().trim())){
                    ToastUtils.showToast(this,"请输入新密码");
                }
                else if(TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim())){
                    ToastUtils.showToast(this,"请确认新密码");
                }
                else if(newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim()))
                    resetPassword(mobileInput.getText().toString().trim(),verifyCodeInput.getText().toString().trim(),newPasswordInput.getText().toString().trim(),confirmPasswordInput.getText().toString().trim());
                else
                    ToastUtils.showToast(this,"密码输入不一致");
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            // Tapping the captcha image fetches a new one.
            case R.id.imgCode:
                loadCaptcha();
                break;
            default:
                break;


        }
    }


    public void sendVerifyCode(String mobile) {
        BeanRegist data = new BeanRegist();
        data.mobile =mobile;

        // A GET request whose query carries the phone, the typed captcha and AppConfig.msgKey,
        // each URI-encoded, plus the device UUID in its string form.
        String url = "https://api.example/Linker/Broker/hacker666?mobile="+Uri.encode(mobile)+ "&verify_code="+Uri.encode(captchaInput.getText().toString())+"&msg_key=" + Uri.encode(AppConfig.msgKey) + "&device_id=" + deviceId;

        MyApplication.getInstance().sendGetRequest(this, url, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                try {
                    // The reply is parsed as a JSON string; a parse error or a missing "status"
                    // only prints a stack trace and leaves the screen as it was.
                    JSONObject object = new JSONObject((String) response);
                    boolean status = object.getBoolean("status");
                    if (status) {
                        ToastUtils.showToast(ForgetPassActivity.this,object.getString("info"));
                        startCountdown();


                    }else{
                        // For the three listed info codes no toast appears; any other failure
                        // shows the server's info text. In every failure case a new captcha is
                        // loaded, so the user must type a fresh one.
                        if(!object.getString("info").equals("1002")&&!object.getString("info").equals("4006")&&!object.getString("info").equals("4007"))
                            ToastUtils.showToast(ForgetPassActivity.this,object.getString("info"));
                        loadCaptcha();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * confirm is sent along with password even though onClick has already checked that they match.
     */
    public void resetPassword(String mobile,String verify_code, String password,String confirm) {
        BeanForgetPass data = new BeanForgetPass();
        data.mobile =mobile;
        data.verify_code = verify_code;
        data.password = password;
        data.confirm = confirm;
        MyApplication.getInstance().postBeanRequest(this, data, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject object = new JSONObject((String) response);
                    boolean status = object.getBoolean("status");
                    if (status) {
                        ToastUtils.showToast(ForgetPassActivity.this,object.getString("info"));
                        // The login screen opens and this one finishes, so back does not return to
                        // the reset form.
                        startActivity(new Intent(ForgetPassActivity.this, LoginActivity.class));
                        finish();

                    } else{
                        if(!object.getString("info").equals("1002")&&!object.getString("info").equals("4006")&&!object.getString("info").equals("4007"))
                        ToastUtils.showToast(ForgetPassActivity.this,object.getString("info"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    }
