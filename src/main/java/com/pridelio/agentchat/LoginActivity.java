/*
 * Signs the user in. The account text picks the path: a valid phone number goes to loginMobile,
 * anything else to loginAgent. Both clear UserPrefs, post a bean request, and on a true "status"
 * save the token, the TLS identifier and signature, the user id and the identity, with flags
 * marking which path was used. The mobile path opens MainActivity at once, while the agent path
 * first shows a dialog offering to continue or register. The IM login then runs on
 * BackgroundExecutor and reads the identifier and signature back from UserPrefs, so they must be
 * saved before it starts. Pressing back twice within two seconds exits the process.
 */
package com.pridelio.agentchat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMUser;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.rebuild.ActivityNavigator;
import com.pridelio.agentchat.request.bean.BeanLogin;
import com.pridelio.agentchat.request.bean.BeanZhongLogin;
import com.pridelio.agentchat.tools.BackgroundExecutor;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.LogUtils;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.PhoneValidator;
import com.pridelio.agentchat.tools.SessionErrorHandler;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyBaseActivity implements View.OnClickListener {
    private Button btn_login;
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText mLogAccount;
    private EditText mLogPass;
    private Button mLogReg;
    private TextView forgetPass;
    private StringBuilder s;
    /**
     * Static and recreated in initView; both login paths empty it on success.
     */
    public static StringBuilder loginInfo;
    public static StringBuilder recvSb;
    private ProgressDialog progressDialog;
    private  String account;
    boolean flag = false;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows only the hint.
     */
    private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        initView();
    }

    public void initView() {

        forgetPass = (TextView) findViewById(R.id.forget_pass_btn);
        mLogAccount = (EditText) findViewById(R.id.login_account);
        mLogPass = (EditText) findViewById(R.id.login_password);
        mLogReg = (Button) findViewById(R.id.new_regist);
        btn_login = (Button) findViewById(R.id.btn_login);


        mLogReg.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        forgetPass.setOnClickListener(this);
        s = new StringBuilder();
        loginInfo = new StringBuilder();
        recvSb = new StringBuilder();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("登录中...");

        // This screen is removed from the tracked stack before finishAllActivities and added back
        // afterwards, leaving the login screen as the tracked activity.
        MyApplication.removeActivity(this);
        MyApplication.finishAllActivities();
        MyApplication.activityStack.add(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (TextUtils.isEmpty(mLogAccount.getText().toString().trim())) {
                    ToastUtils.showToast(this, "请输入用户名");
                } else if (TextUtils.isEmpty(mLogPass.getText().toString().trim())) {
                    ToastUtils.showToast(this, "请输入密码");
                } else if (NetworkUtils.isNetworkConnected() == false) {
                    ToastUtils.showToast(this, "当前无网络");
                }
                else {
                    // accounts that are not phone numbers log in with a staff number
                    if(!PhoneValidator.isValidPhone(mLogAccount.getText().toString().trim())){
                        loginAgent();
                    }else {
                        // Only the phone path stores the trimmed account in the account field.
                        account = mLogAccount.getText().toString().trim();
                        loginMobile();
                    }

                }


                break;
            case R.id.new_regist:
                startActivity(new Intent(this, RegistActivity.class));
                break;
            case R.id.forget_pass_btn:
                startActivity(new Intent(this, ForgetPassActivity.class));
                break;

            default:
                break;
        }
    }


    public void loginMobile() {

        // Stored session values are wiped before the request, so the previous user's token and
        // signature are gone even if this login fails.
        UserPrefs.getInstance(this).clearAll();

        DialogUtils.showLoadingDialog(this, "正在登录");
        BeanLogin data = new BeanLogin();
        data.account = mLogAccount.getText().toString().trim();
        data.password = mLogPass.getText().toString().trim();
        MyApplication.getInstance().postBeanRequest(this, data, new StatusListener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject object = new JSONObject((String) response);

                    boolean status = object.getBoolean("status");

                    if (status) {
                        DialogUtils.dismissLoadingDialog();

                        // Reads token, user_id, identity and the UserSig object with keys
                        // "TLS.identifier" and "TLS.sig"; any missing key throws JSONException,
                        // which dismisses the dialog and keeps the user here, possibly with some
                        // values already saved.
                        JSONObject data = object.getJSONObject("data");
                        loginInfo.delete(0, loginInfo.length());
                        JSONObject userSigObj = data.getJSONObject("UserSig");
                        UserPrefs.getInstance(MyApplication.getInstance()).saveToken(data.getString("token"));
                        UserPrefs.getInstance(MyApplication.getInstance()).saveLoginPhone(mLogAccount.getText().toString().trim());
                        UserPrefs.getInstance(MyApplication.getInstance()).saveIdentifier(userSigObj.getString("TLS.identifier"));
                        UserPrefs.getInstance(MyApplication.getInstance()).saveUserSign(userSigObj.getString("TLS.sig"));
                        UserPrefs.getInstance(MyApplication.getInstance()).saveAgentId(data.getString("user_id"));
                        UserPrefs.getInstance(MyApplication.getInstance()).saveIdentity(data.getString("identity"));
                        LogUtils.d("hate", "登录信息:" + data.getString("user_id"));
                        LogUtils.d("hate", "登录信息:" + UserPrefs.getInstance(MyApplication.getInstance()).getIdentity());
                        // These two flags record the login path: mobile true and Zhongyuan false
                        // here, and loginAgent stores the opposite pair.
                        UserPrefs.getInstance(MyApplication.getInstance()).saveIsMobile(true);
                        UserPrefs.getInstance(MyApplication.getInstance()).saveIsZhongyuan(false);
                        LogUtils.d("hate", "onResponse: identifier===" + userSigObj.getString("TLS.identifier"));
                        // Navigation and finish happen before the IM login; loginIm runs on a
                        // background thread and reports failures through showToastAsync, not
                        // through this activity.
                        ActivityNavigator.start(LoginActivity.this, MainActivity.class, null);
                        finish();
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                loginIm();
                            }
                        });

                    } else {
                        DialogUtils.dismissLoadingDialog();
                        Toast.makeText(getBaseContext(), object.getString("info"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    DialogUtils.dismissLoadingDialog();
                    e.printStackTrace();
                }

            }

            @Override
            public void onResult(int errorCode, String result) {
                // Only error codes -110 and -100 dismiss the loading dialog here; for other codes
                // the dialog is left to onResponse.
                if (errorCode == -110 || errorCode == -100)
                    DialogUtils.dismissLoadingDialog();
            }
        });
    }

    private void loginIm() {
        TIMUser user = new TIMUser();
        // The account type and app id are fixed numbers, and the same app id goes to login as an
        // int; the identifier and signature come from UserPrefs as saved from the login reply.
        user.setAccountType(String.valueOf(2290));
        user.setAppIdAt3rd(String.valueOf(1400004441));
        user.setIdentifier(UserPrefs.getInstance(MyApplication.getInstance()).getIdentifier());

        LogUtils.d("hate", "IM登录: identifier===" + UserPrefs.getInstance(MyApplication.getInstance()).getIdentifier());

        TIMManager.getInstance().login(1400004441, user, UserPrefs.getInstance(MyApplication.getInstance()).getUserSign(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ToastUtils.showToastAsync("IM登录失败:" + code + ":" + desc);
                // Codes 70000 through 70015 inclusive are all passed to SessionErrorHandler as the
                // single code -70000 with the current activity; e.g. 70013 is forwarded, while
                // 70016 is only toasted and logged.
                if (code >= 70000 && code <= 70015) {
                    SessionErrorHandler.getInstance().handleErrorCode(-70000, MyApplication.getInstance().currentActivity);
                }
                LogUtils.e(TAG, "login imserver failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                // Offline push is enabled only after a successful IM login on the mobile path;
                // loginImAfterDialog skips this step.
                TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
                settings.setEnabled(true);
                TIMManager.getInstance().configOfflinePushSettings(settings);
                LogUtils.i(TAG, "login succ");
            }
        });
    }

    private void loginAgent() {


        UserPrefs.getInstance(this).clearAll();

        DialogUtils.showLoadingDialog(this, "正在登录");
        BeanZhongLogin data = new BeanZhongLogin();
        data.account = mLogAccount.getText().toString().trim();
        data.password = mLogPass.getText().toString().trim();
        MyApplication.getInstance().postBeanRequest(this, data, new StatusListener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject object = new JSONObject((String) response);

                    boolean status = object.getBoolean("status");

                    if (status) {
                        // Dismisses the local progressDialog; the loading dialog from DialogUtils
                        // stays up until showFriendDialog dismisses it.
                        progressDialog.dismiss();

                        JSONObject data = object.getJSONObject("data");
                        loginInfo.delete(0, loginInfo.length());
                        JSONObject userSigObj = data.getJSONObject("UserSig");
                        UserPrefs.getInstance(MyApplication.getInstance()).saveToken(data.getString("token"));
                        UserPrefs.getInstance(MyApplication.getInstance()).saveLoginPhone(mLogAccount.getText().toString().trim());
                        UserPrefs.getInstance(MyApplication.getInstance()).saveIdentifier(userSigObj.getString("TLS.identifier"));
                        UserPrefs.getInstance(MyApplication.getInstance()).saveUserSign(userSigObj.getString("TLS.sig"));
                        UserPrefs.getInstance(MyApplication.getInstance()).saveAgentId(data.getString("user_id"));
                        UserPrefs.getInstance(MyApplication.getInstance()).saveIdentity(data.getString("identity"));
                        LogUtils.d("hate", "登录信息:" + data.getString("user_id"));
                        // getInt needs identity to be numeric; otherwise the JSONException path
                        // runs after every value has been saved, and no dialog appears.
                        LogUtils.d("hate", "登录信息:" + data.getInt("identity"));
                        UserPrefs.getInstance(MyApplication.getInstance()).saveIsMobile(false);
                        UserPrefs.getInstance(MyApplication.getInstance()).saveIsZhongyuan(true);
                        showFriendDialog();

                    } else {
                        DialogUtils.dismissLoadingDialog();
                        Toast.makeText(getBaseContext(), object.getString("info"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    DialogUtils.dismissLoadingDialog();
                    e.printStackTrace();
                }

            }

            @Override
            public void onResult(int errorCode, String result) {
                if (errorCode == -110 || errorCode == -100)
                    DialogUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * Shown only after an agent login. Continue opens MainActivity, finishes this screen and runs
     * loginImAfterDialog in the background; Register opens RegistActivity and finishes this screen
     * without an IM login, and the session values saved by loginAgent stay in UserPrefs.
     */
    private void showFriendDialog() {
        LogUtils.i(TAG, "login succ");
        DialogUtils.dismissLoadingDialog();
        new AlertDialog.Builder(this).
                setTitle("友情提示").setMessage("为了更好地为你服务，请您用手机号码注册并绑定您的工号！")
                .setPositiveButton("继续登陆", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                loginImAfterDialog();
                            }
                        });


                    }
                }).setNegativeButton("注册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d("alertdialog", " 请保存数据！");
                        startActivity(new Intent(LoginActivity.this, RegistActivity.class));
                        finish();
                    }
                })
                .show();
    }


    /**
     * Performs the same IM login as loginIm, but does not enable offline push on success.
     */
    private void loginImAfterDialog() {
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(2290));
        user.setAppIdAt3rd(String.valueOf(1400004441));
        user.setIdentifier(UserPrefs.getInstance(MyApplication.getInstance()).getIdentifier());
        TIMManager.getInstance().login(1400004441, user, UserPrefs.getInstance(MyApplication.getInstance()).getUserSign(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ToastUtils.showToastAsync("IM登录失败:" + code + ":" + desc);
                if (code >= 70000 && code <= 70015) {
                    SessionErrorHandler.getInstance().handleErrorCode(-70000, MyApplication.getInstance().currentActivity);
                }
                LogUtils.e(TAG, "login imserver failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "login succ");
            }
        });
    }

    // a second back press within two seconds exits the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // The first press, or any press more than 2000 ms after the last hint, shows the hint
            // and records the time; e.g. presses at 10000 and 11500 ms exit, while presses at
            // 10000 and 12500 ms only show the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000)
            {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Tracked activities are finished before System.exit(0) ends the process.
                MyApplication.finishAllActivities();
                System.exit(0);
            }

        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        // A back key-down returns false, so the event is not reported as handled; other keys and
        // actions return the superclass result.
        return isExit;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        super.onDestroy();
    }

}
