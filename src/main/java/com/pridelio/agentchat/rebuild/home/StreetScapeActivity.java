/*
 * A hub screen for street-view shooting that routes five buttons to other screens and records each
 * click with StatisticTracker. startTime is taken at the end of onCreate and passed with the click
 * time to every tracking call, so each event carries how long the screen had been open before the
 * tap. Three buttons open WebActivity with a url and a title in the Bundle, where the url is an
 * ApiUrls base plus userType, the stored TOKEN and AppConfig.mapKey.
 */
package com.pridelio.agentchat.rebuild.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.rebuild.ActivityNavigator;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.UserPrefs;

/**
 * 房源街景
 */
public class StreetScapeActivity extends MyBaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView backIcon;
    /**
     * Milliseconds since the epoch when the screen was created; never reset, so returning from a
     * child screen does not restart the timing.
     */
    private Long startTime;

    /**
     * 1 for a mobile login, 2 otherwise; sent as user_type in every web page url built here.
     */
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streetscape);
        initViews();
        initListeners();
        startTime = System.currentTimeMillis();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText(getString(R.string.title_street_shoot));

        backIcon = (ImageView) findViewById(R.id.iv_back);
        // These five buttons share this activity as their listener and are told apart by id in
        // onClick.
        findViewById(R.id.tv_apply_shoot).setOnClickListener(this);
        findViewById(R.id.tv_shoot_records).setOnClickListener(this);
        findViewById(R.id.tv_share_invitation_shoot).setOnClickListener(this);
        findViewById(R.id.tv_invitation_name_list).setOnClickListener(this);
        findViewById(R.id.tv_scan_invitation).setOnClickListener(this);

        // init user type
        if (!UserPrefs.getInstance(MyApplication.getInstance()).isMobile()) {
            userType = 2;
        } else {
            userType = 1;
        }
    }

    private void initListeners() {
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shared by the three WebActivity branches, each of which builds its own new Bundle.
        Bundle bundle;
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaving through the back icon records no tracking event.
                finish();
                break;
            // 立即申请拍摄
            case R.id.tv_apply_shoot:
                ActivityNavigator.start(this, HomePhotoActivity.class, null);
                // All tracking calls share the first tag and differ in the second, one per button.
                StatisticTracker.trackClick("ZH_IO_P11004", "ZH_IO_C11011", startTime, System.currentTimeMillis());
                break;
            // 拍摄记录
            case R.id.tv_shoot_records:
                bundle = new Bundle();
                // Query order is user_type, token, secret_key; WebActivity receives the page under
                // the key url and its heading under title.
                bundle.putString("url", ApiUrls.shootRecordUrl + "?user_type=" + userType + "&token=" + PreferenceUtils.getString("TOKEN")
                                        + "&secret_key=" + AppConfig.mapKey);
                bundle.putString("title", getString(R.string.shoot_records));
                ActivityNavigator.start(this, WebActivity.class, bundle);
                StatisticTracker.trackClick("ZH_IO_P11004", "ZH_IO_C11012", startTime, System.currentTimeMillis());
                break;
            // 分享邀拍
            case R.id.tv_share_invitation_shoot:
                bundle = new Bundle();
                bundle.putString("url", ApiUrls.shareShootUrl + "?user_type=" + userType + "&token=" + PreferenceUtils.getString("TOKEN")
                        + "&secret_key=" + AppConfig.mapKey);
                bundle.putString("title", getString(R.string.share_shoot_records));
                ActivityNavigator.start(this, WebActivity.class, bundle);
                StatisticTracker.trackClick("ZH_IO_P11004", "ZH_IO_C11013", startTime, System.currentTimeMillis());
                break;
            // 扫码邀拍
            case R.id.tv_scan_invitation:
                // The QR screen gets no bundle because it reads the user type and token itself.
                ActivityNavigator.start(this, ShareQrcodeActivity.class, null);
                StatisticTracker.trackClick("ZH_IO_P11004", "ZH_IO_C11014", startTime, System.currentTimeMillis());
                break;
            // 邀拍名单
            case R.id.tv_invitation_name_list:
                bundle = new Bundle();
                bundle.putString("url", ApiUrls.inviteListUrl + "?user_type=" + userType + "&token=" + PreferenceUtils.getString("TOKEN")
                        + "&secret_key="+ AppConfig.mapKey);
                bundle.putString("title", getString(R.string.invitation_records));
                ActivityNavigator.start(this, WebActivity.class, bundle);
                StatisticTracker.trackClick("ZH_IO_P11004", "ZH_IO_C11015", startTime, System.currentTimeMillis());
                break;
        }
    }
}
