/*
 * Settings screen that shows cache size and app version and holds the push toggle. Its rows open
 * the legal and help pages, the complaint screen, password change, the update check and logout.
 * startTime is recorded in onCreate, and each tracked tap reports the span from then until now to
 * StatisticTracker under page id ZH_IO_P11009 with its own click id. A confirmed logout sends a
 * logout request, clears UserPrefs, logs out of TIMManager and opens LoginActivity.
 */
package com.pridelio.agentchat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.tencent.TIMManager;
import com.umeng.message.PushAgent;
import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.update.UpdateChecker;
import com.pridelio.agentchat.request.bean.BeanLogout;
import com.pridelio.agentchat.tools.CacheManager;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.SlipButton;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends MyBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView timeView;
    private TextView versionView;
    private LinearLayout newVersionLayout;
    private LinearLayout clearCacheLayout;
    private LinearLayout ruleLayout;
    private LinearLayout helpLayout;
    private LinearLayout setPassLayout;
    private LinearLayout complaintLayout;
    private Button logoutButton;
    private TextView cacheSizeView;
    private SlipButton pushSwitch;
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Start of every interval reported to StatisticTracker; set once in onCreate and unboxed with
     * longValue at each tracked tap.
     */
    private Long startTime;
    /**
     * Preference key holding the switch state. onChanged pairs a stored true with
     * PushAgent.disable and false with enable.
     */
    public static String pushSwitchKey = "jpushSwitch";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();

        // Recorded after initView, so the time spent building the views is not part of the tracked
        // intervals.
        startTime = System.currentTimeMillis();
    }


    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.title_name);
        timeView = (TextView) findViewById(R.id.text_time);
        versionView = (TextView) findViewById(R.id.text_version);
        logoutButton = (Button) findViewById(R.id.tui_login);
        cacheSizeView = (TextView) findViewById(R.id.text_cache);

        ruleLayout = (LinearLayout) findViewById(R.id.rule_text);
        helpLayout = (LinearLayout) findViewById(R.id.help_text);
        setPassLayout = (LinearLayout) findViewById(R.id.lin_set_passw);
        clearCacheLayout = (LinearLayout) findViewById(R.id.clear_cache);
        newVersionLayout = (LinearLayout) findViewById(R.id.new_version);
        complaintLayout = (LinearLayout) findViewById(R.id.tou_su);
        pushSwitch = (SlipButton) findViewById(R.id.slipbutton_message);

        titleView.setText("系统设置");
        // If getCacheSize throws, the label keeps whatever text the layout gave it.
        try {
            cacheSizeView.setText(CacheManager.getCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the lookup fails, this shows "V" followed by the fallback string from getVersionName.
        versionView.setText("V" + getVersionName());

        backButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        setPassLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        newVersionLayout.setOnClickListener(this);
        complaintLayout.setOnClickListener(this);
        // Restores the saved state; what a missing key yields is decided by
        // PreferenceUtils.getBoolean.
        pushSwitch.setChecked(PreferenceUtils.getBoolean(pushSwitchKey));
        pushSwitch.setOnSlipListener(new SlipButton.OnSlipListener() {
            @Override
            public void onChanged(boolean enabled) {
                // The new state is saved before PushAgent is called.
                PreferenceUtils.saveBoolean(pushSwitchKey, Boolean.valueOf(enabled));
                // Checked (true) turns push off and unchecked turns it on, matching the toasts
                // below.
                if (enabled) {
                    PushAgent.getInstance(SettingActivity.this).disable();
                    ToastUtils.showToast(SettingActivity.this, "已关闭消息推送！");
                } else {
                    PushAgent.getInstance(SettingActivity.this).enable();
                    ToastUtils.showToast(SettingActivity.this, "已打开消息推送！");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Tracked after the back action, with the same click id the back icon uses.
        super.onBackPressed();
        StatisticTracker.trackClick("ZH_IO_P11009", "ZH_IO_C11026",
                startTime.longValue(), System.currentTimeMillis());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Calls the superclass directly and skips this class's onBackPressed override, so
                // this tap is tracked once here instead of twice.
                super.onBackPressed();
                StatisticTracker.trackClick("ZH_IO_P11009", "ZH_IO_C11026",
                        startTime.longValue(), System.currentTimeMillis());
                break;
            case R.id.rule_text:
                // CommonWebViewActivity receives the page address and title as "url" and "title"
                // extras.
                Intent intent = new Intent(this, CommonWebViewActivity.class);
                intent.putExtra("url", ApiUrls.ruleUrl);
                intent.putExtra("title", "法律声明");
                startActivity(intent);
                StatisticTracker.trackClick("ZH_IO_P11009", "ZH_IO_C11029",
                        startTime.longValue(), System.currentTimeMillis());
                break;
            case R.id.clear_cache:
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("友情提示")
                        .setMessage("确定要清除缓存吗！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // Clears the cache and then reads the size again so the label
                                    // shows the new figure; an exception skips the label update.
                                    CacheManager.clearCache(getBaseContext());
                                    cacheSizeView.setText(CacheManager.getCacheSize(getApplicationContext()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel only logs and leaves the cache as it is.
                                Log.i("alertdialog", " 请保存数据！");
                            }
                        })
                        .show();
                // Tracked as soon as the dialog is shown, whether the user confirms or cancels.
                StatisticTracker.trackClick("ZH_IO_P11009", "ZH_IO_C11027",
                        startTime.longValue(), System.currentTimeMillis());
                break;
            case R.id.new_version:
                // The version label is handed to UpdateChecker; this tap is not tracked.
                UpdateChecker updateChecker = new UpdateChecker(this);
                updateChecker.checkUpdate(versionView);
                break;
            case R.id.help_text:
                Intent intent2 = new Intent(this, CommonWebViewActivity.class);
                intent2.putExtra("url", ApiUrls.helpUrl);
                intent2.putExtra("title", "用户帮助");
                startActivity(intent2);
                StatisticTracker.trackClick("ZH_IO_P11009", "ZH_IO_C11028",
                        startTime.longValue(), System.currentTimeMillis());
                break;
            case R.id.tou_su:
                startActivity(new Intent(this, TousuActivity.class));
                StatisticTracker.trackClick("ZH_IO_P11009", "ZH_IO_C11030",
                        startTime.longValue(), System.currentTimeMillis());
                break;
            case R.id.lin_set_passw:
                startActivity(new Intent(this, SetPassActivity.class));
                StatisticTracker.trackClick("ZH_IO_P11009", "ZH_IO_C11031",
                        startTime.longValue(), System.currentTimeMillis());
                break;
            case R.id.tui_login:
                AlertDialog inquiryDialog =
                        new AlertDialog.Builder(this)
                                .setTitle("友情提示")
                                .setMessage("确定要退出吗！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // requestLogout is asynchronous, so local data is cleared
                                        // and the login screen opened without waiting for its
                                        // response.
                                        SettingActivity.this.requestLogout();
                                        UserPrefs.getInstance(MyApplication.getInstance()).clearAll();
                                        TIMManager.getInstance().logout();
                                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("alertdialog", " 请保存数据！");
                                    }
                                }).show();
                break;
        }
    }


    /**
     * Returns the package versionName, or the fallback string when any exception is thrown during
     * the lookup.
     */
    public String getVersionName() {
        String version = "版本获取失败";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * user_type is "1" when the ISMOBILE preference is true, otherwise "2".
     */
    public void requestLogout() {
        BeanLogout logout = new BeanLogout();
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            logout.user_type = "2";
        } else {
            logout.user_type = "1";
        }

        MyApplication.getInstance().postBeanRequest(this, logout, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a failed logout shows a toast; a successful one is silent, since the
                    // caller has already moved to the login screen.
                    if (!jsonObject.getBoolean("status")) {
                        ToastUtils.showToast(SettingActivity.this, jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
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
