/*
 * Shows a two-second launch screen, then routes on whether a stored token exists. With no token it
 * clears stored user data and opens login; otherwise it opens the main screen and logs in to the
 * Tencent IM service on a background thread. onCreate enables Umeng push in the background, posts
 * the delayed message 2 and starts Umeng analytics. The handler does the routing and finishes this
 * activity in both branches. loginIm sends the stored identifier and user signature; success turns
 * on offline push, while errors are toasted and logged.
 */
package com.pridelio.agentchat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMUser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.tools.BackgroundExecutor;
import com.pridelio.agentchat.tools.SessionErrorHandler;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UserPrefs;

public class SplashActivity extends MyBaseActivity
{
    // IM 账号类型（占位值）
    private static final int IM_ACCOUNT_TYPE = 0;
    // IM 应用 ID（占位值）
    private static final int IM_SDK_APP_ID = 0;

    private boolean navigated = false;

    /**
     * Created on the main thread with no Looper argument, so it is bound to the main looper and
     * handleMessage can start activities. Only message 2 is handled.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 2:
                    if (UserPrefs.getInstance(MyApplication.getInstance()).getToken() == null)
                    {
                        UserPrefs.getInstance(MyApplication.getInstance()).clearAll();
                        // 登录
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        overridePendingTransition(R.anim.slide_in_bottom,
                                R.anim.slide_out_bottom);

                    } else
                    {
                        // 已登录，进入主界面
                        boolean isOpenIm = getIntent().getBooleanExtra("IMOpen", false);
                        Log.i("hate", "收到离线标志:" + isOpenIm);
                        if (isOpenIm)
                        {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            intent.putExtra("isopenim", isOpenIm);
                            intent.putExtra("chatType", getIntent().getStringExtra("chatType"));
                            intent.putExtra("identifier", getIntent().getStringExtra("identifier"));
                            intent.putExtra("Name", getIntent().getStringExtra("Name"));
                            startActivity(intent);
                        } else
                        {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        }
                        // Only the token branch logs in to IM, off the main thread, after the next
                        // screen has already been requested.
                        BackgroundExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                /*登录IM*/
                                loginIm();
                            }
                        });

                    }
                    // Finishing in both branches removes the splash from the back stack, so
                    // pressing back from login or main does not return here.
                    finish();
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        BackgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                PushAgent.getInstance(SplashActivity.this).enable();
            }
        });
        // 延时跳转
        handler.sendEmptyMessageDelayed(2, 2000);
        // 初始化Umeng
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "SS","sss");
        MobclickAgent.startWithConfigure(config);
    }

    // 登录IM
    private void loginIm()
    {
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(IM_ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(IM_SDK_APP_ID));
        // Identifier and signature are read from UserPrefs at call time, so whatever is stored
        // when this runs is what the login uses.
        user.setIdentifier(UserPrefs.getInstance(MyApplication.getInstance()).getIdentifier());
        Log.i("hate", "identifier:------" + UserPrefs.getInstance(MyApplication.getInstance()).getIdentifier());
        //  发起登录请求
        TIMManager.getInstance().login(IM_SDK_APP_ID, user, UserPrefs.getInstance(MyApplication.getInstance()).getUserSign(),
                new TIMCallBack()
                {
                    @Override
                    public void onSuccess()
                    {
                        // 开启离线推送
                        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
                        // Offline push is configured only after a successful login; a failed login
                        // leaves it unchanged.
                        settings.setEnabled(true);
                        TIMManager.getInstance().configOfflinePushSettings(settings);
                        Log.d(logTag, "login succ");
                    }

                    @Override
                    public void onError(final int code, String desc)
                    {
                        ToastUtils.showToastAsync("IM登录失败:" + code + ":" + desc);
                        Log.i("hate", "IM登录失败:" + code + "描述:" + desc);
                        // Any code from 70000 through 70015 inclusive, for example 70003, is
                        // collapsed into the single value -70000 and passed to SessionErrorHandler
                        // with the application's current activity. Other codes are only toasted
                        // and logged.
                        if (code >= 70000 && code <= 70015)
                        {
                            SessionErrorHandler.getInstance().handleErrorCode(-70000, MyApplication.getInstance().currentActivity);
                        }

                        Log.e(logTag, "login imserver failed. code: " + code + " errmsg: " + desc);
                    }
                }
        );
    }
}
