/*
 * Registers a new account with a phone number, an SMS code and a password, then signs the user in.
 * The image captcha is fetched with the device UUID, and the SMS-code request sends the phone, the
 * typed captcha and that same UUID; success starts a 60-second countdown that blocks repeat
 * requests. After the registration post succeeds, finishRegist logs in through HttpHelper on a
 * background thread, saves the phone to UserPrefs, opens the next registration step and queues the
 * IM login. Server replies are parsed as JSON with status and info, and info values 1002, 4006 and
 * 4007 are never shown to the user.
 */
package com.pridelio.agentchat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMUser;
import com.pridelio.agentchat.activity.Regist_data_verifytwoActivity;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.HttpHelper;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.ActivityNavigator;
import com.pridelio.agentchat.request.bean.BeanRegist;
import com.pridelio.agentchat.request.bean.BeanRegist_ok;
import com.pridelio.agentchat.tools.BackgroundExecutor;
import com.pridelio.agentchat.tools.DeviceIdUtils;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.PhoneValidator;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UserPrefs;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends MyBaseActivity implements View.OnClickListener {

	private Button registButton;
	private TextView titleView;
	private EditText phoneEdit;
	private EditText verifyCodeEdit;
	private TextView getVerifyView;
	/**
	 * Public static builders are recreated in initView, so each new instance replaces the shared
	 * ones; finishRegist passes them to HttpHelper.loginRequest.
	 */
	public static StringBuilder responseBuilder;
	public static StringBuilder errorBuilder;
	private ImageView backView;
	private EditText imgCodeEdit;
	private ImageView imgCodeView;

	private ProgressDialog progressDialog;
	private static final String TAG = RegistActivity.class.getSimpleName();
	/**
	 * True from the first countdown tick until onFinish; while true, clicking the get-code view
	 * sends nothing.
	 */
	private Boolean countingDown = false;
	int countdownMillis = 60 * 1000;
	private StringBuilder logBuilder;
	private EditText passwordEdit;
	/**
	 * Only its mobile field is set, in sendVerifyCode; registration itself posts a separate
	 * BeanRegist_ok.
	 */
	BeanRegist registBean = new BeanRegist();
	private boolean registSuccess = false;
	// 设备id
	private static UUID deviceId = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_new);
		initView();
		deviceId = DeviceIdUtils.getDeviceUuid(this);
		loadCaptcha();//图片验证码
	}

	public void initView() {
		registButton = (Button) findViewById(R.id.regist_button);
		titleView = (TextView) findViewById(R.id.title_name);
		phoneEdit = (EditText) findViewById(R.id.regist_phone);
		passwordEdit = (EditText) findViewById(R.id.regist_password);
		verifyCodeEdit = (EditText) findViewById(R.id.verification_code);
		backView = (ImageView) findViewById(R.id.iv_back);
		getVerifyView = (TextView) findViewById(R.id.btn_get_verify);
		imgCodeEdit = (EditText) findViewById(R.id.regist_Imgcode);
		imgCodeView = (ImageView) findViewById(R.id.imgCode);

		titleView.setText("注册");
		logBuilder = new StringBuilder();
		responseBuilder = new StringBuilder();
		errorBuilder = new StringBuilder();
		progressDialog = new ProgressDialog(this);

		registButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		getVerifyView.setOnClickListener(this);
		imgCodeView.setOnClickListener(this);
	}

	public void startCountdown() {
		new CountDownTimer(countdownMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				countingDown = true;
				// Remaining milliseconds are divided by 1000 with integer division, e.g. 59400 ms
				// shows "59秒".
				getVerifyView.setText(String.valueOf(millisUntilFinished / 1000L) + "秒");
				getVerifyView.setBackgroundResource(R.drawable.bg_login_input);
			}

			@Override
			public void onFinish() {
				countingDown = false;
				getVerifyView.setText("重新发送");
				getVerifyView.setBackgroundResource(R.drawable.bg_login_input);
			}
		}.start();
	}

	public void loadCaptcha(){
		// Both caches are skipped so each call fetches a fresh image even though the URL stays the
		// same for the device.
		Glide.with(RegistActivity.this)
				.load(ApiUrls.verifyCodeUrl+"?device_id="+deviceId)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.into(imgCodeView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.regist_button:
				// Checks run in order, phone format, then code, then password; the first failure
				// shows a toast, and only when all pass is regist called with trimmed values.
				if (!PhoneValidator.isValidPhone(phoneEdit.getText().toString().trim())) {
					ToastUtils.showToast(RegistActivity.this, "请输入正确的手机号码格式");
				}else if (TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())){
					ToastUtils.showToast(RegistActivity.this, "请输入验证码");
				}
				else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())){
					ToastUtils.showToast(RegistActivity.this, "请输入密码");
				} else {
					regist(phoneEdit.getText().toString().trim(),verifyCodeEdit.getText().toString().trim(),passwordEdit.getText().toString().trim());
				}
				break;
			case R.id.imgCode:
				loadCaptcha();
				break;
			case R.id.btn_get_verify:
				// The captcha entry must be exactly 4 characters, counted without trimming, before
				// the phone is checked.
				if(imgCodeEdit.length()!=4){
					ToastUtils.showToast(RegistActivity.this, "请输入正确的图片验证码");
				}else {
					if (PhoneValidator.isValidPhone(phoneEdit.getText().toString().trim())) {
						// During a countdown the click is ignored without any message.
						if (!countingDown) {
							sendVerifyCode(phoneEdit.getText().toString().trim());
						}
					} else {
						getVerifyView.setText("获取验证码");
						ToastUtils.showToast(RegistActivity.this, "请输入正确的手机号码格式");
					}
				}
				break;
			case R.id.iv_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	public void sendVerifyCode(String phoneNum) {
		registBean.mobile = phoneNum;
		// The query carries the phone, the typed captcha text, AppConfig.msgKey and the device id.
		String url ="https://app.broker-api.example/Linker/Broker/hacker666?mobile="+ phoneNum+"&verify_code="+imgCodeEdit.getText().toString()+"&msg_key="+ AppConfig.msgKey+"&device_id="+ deviceId;
		MyApplication.getInstance().sendGetRequest(RegistActivity.this, url, new Response.Listener(){
			@Override
			public void onResponse(Object response) {
				try {
					JSONObject res = new JSONObject((String)response);
					boolean status = res.getBoolean("status");
					// Success shows the server message and starts the countdown; any failure
					// reloads the captcha, so a new image code is needed for the next try.
					if (status) {
						ToastUtils.showToast(RegistActivity.this, res.getString("info"));
						startCountdown();
					} else {
						if(!res.getString("info").equals("1002")&&!res.getString("info").equals("4006")&&!res.getString("info").equals("4007")){
							ToastUtils.showToast(RegistActivity.this, res.getString("info"));
						}
						loadCaptcha();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void regist(String phoneNum,String verifyNum,String password) {
		// The loading dialog stays up on success until finishRegist's UI step, and is dismissed
		// here only on a failed or unparseable reply.
		DialogUtils.showLoadingDialog(RegistActivity.this, "正在注册");
		BeanRegist_ok registbossBean = new BeanRegist_ok();
		registbossBean.mobile = phoneNum;
		registbossBean.verify_code = verifyNum;

		registbossBean.password = password;
		MyApplication.getInstance().postBeanRequest(RegistActivity.this, registbossBean, new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				try {
					JSONObject res = new JSONObject((String)response);
					boolean status = res.getBoolean("status");
					if (status) {
						ToastUtils.showToast(RegistActivity.this, res.getString("info"));
						finishRegist();
					} else {
						DialogUtils.dismissLoadingDialog();
						if(!res.getString("info").equals("1002")&&!res.getString("info").equals("4006")&&!res.getString("info").equals("4007")) {
							ToastUtils.showToast(RegistActivity.this, res.getString("info"));
						}
					}
				} catch (JSONException e) {
					DialogUtils.dismissLoadingDialog();
					e.printStackTrace();
				}

			}
		});
	}

	public void finishRegist() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// loginRequest blocks, so it runs on a new thread; its result is stored in
				// registSuccess and read back in the runOnUiThread block, which must run on the UI
				// thread to touch dialogs and start activities.
				registSuccess = HttpHelper.loginRequest(phoneEdit.getText().toString().trim(),
						passwordEdit.getText().toString().trim(), logBuilder, errorBuilder, responseBuilder);
				Log.d(TAG,
						String.valueOf(registSuccess) + ":" + String.valueOf(logBuilder) + ":" + responseBuilder);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (registSuccess) {
							DialogUtils.dismissLoadingDialog();
							// 保存登陆手机号码
							UserPrefs.getInstance(MyApplication.getInstance()).saveLoginPhone(phoneEdit.getText().toString().trim());
							UserPrefs.getInstance(MyApplication.getInstance()).saveIsMobile(true);
							UserPrefs.getInstance(MyApplication.getInstance()).saveUserType(UserPrefs.getInstance(MyApplication.getInstance()).getUserType());

							// Starts the next registration step and finishes this screen before
							// the IM login is queued, so that login runs without waiting for this
							// screen.
							ActivityNavigator.start(RegistActivity.this, Regist_data_verifytwoActivity.class, null);
							finish();
							BackgroundExecutor.execute(new Runnable() {

								@Override
								public void run() {
									loginImServer();
								}
							});

						} else {
							DialogUtils.dismissLoadingDialog();
							// A failed login after registration reports a wrong account or
							// password and leaves the user on this screen.
							Toast.makeText(getBaseContext(), "账号或者密码错误", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private void loginImServer() {
		// The same app id is set on the user and passed to login; the identifier and user
		// signature are read from UserPrefs when this runs.
		TIMUser user = new TIMUser();
		user.setAccountType(String.valueOf(2290));
		user.setAppIdAt3rd(String.valueOf(1400004441));
		user.setIdentifier(UserPrefs.getInstance(MyApplication.getInstance()).getIdentifier());
		TIMManager.getInstance().login(1400004441, user,
				UserPrefs.getInstance(MyApplication.getInstance()).getUserSign(), new TIMCallBack() {
					@Override
					public void onSuccess() {
						// After a successful IM login, offline push is switched on.
						TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
						settings.setEnabled(true);
						TIMManager.getInstance().configOfflinePushSettings(settings);
						Log.d(TAG, "login succ");
					}

					@Override
					public void onError(int code, String desc) {
						// Errors are shown as a toast with the code and description, and logged.
						Toast.makeText(getBaseContext(), "IMServer登录失败:" + code + ":" + desc,
								Toast.LENGTH_SHORT).show();
						Log.e(TAG, "login imserver failed. code: " + code + " errmsg: " + desc);
					}
				});
	}

	@Override
	public void onBackPressed() {
		//点击返回键，判断当前是否登录过，若登录过，直接跳到首页
		if (!TextUtils.isEmpty(UserPrefs.getInstance(MyApplication.getInstance()).getToken())) {
			ActivityNavigator.start(RegistActivity.this, MainActivity.class, null);
		}
		super.onBackPressed();
	}
}
