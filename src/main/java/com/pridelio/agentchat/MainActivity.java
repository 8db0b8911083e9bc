/*
 * Hosts the main screen, where four tab fragments are added once to one container and switched by
 * hiding every fragment except the selected one, driven by a radio group. On creation it registers
 * with EventBus, starts a location request, prompts for login when no token is stored, and checks
 * for updates. The first successful location fix is copied into AppConfig's static fields, after
 * which updates are cancelled and the home fragment is told to check the city. A message prompt
 * view is shown when the launching intent carries the isopenim flag or an EventMessage of type 37
 * arrives, and is hidden on type 38 or when the people tab is chosen.
 */
package com.pridelio.agentchat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.update.UpdateChecker;
import com.pridelio.agentchat.fragment.Center_Fragment;
import com.pridelio.agentchat.fragment.People_Fragment;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.home.HomeFragment;
import com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragment;
import com.pridelio.agentchat.request.bean.EventBusBean;
import com.pridelio.agentchat.tools.ChatNotifications;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.LogUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UserPrefs;

import de.greenrobot.event.EventBus;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, TencentLocationListener {

    private static String logTag = "MainActivity";
    private HomeFragment homeFragment;
    private HouseSourceReFragment houseSourceFragment;
    private People_Fragment peopleFragment;
    private Center_Fragment centerFragment;
    private RadioGroup radioGroup;


    private FragmentManager fragmentManager;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private TextView msgPrompt;
    /**
     * Set once at the end of onCreate, so every tab click reports an interval measured from
     * activity creation, not from the previous click.
     */
    private Long startTime;

    /**
     * Starting at zero makes the first back press always count as more than 2000 ms after the last
     * one.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("hate", "mainActivityonCreate");
        setContentView(R.layout.activity_main);
        // Registration pairs with the unregister in onDestroy and delivers EventMessage posts to
        // onEventMainThread.
        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        MyApplication.activityStack.add(this);

        // 友盟推送：应用启动时调用
        PushAgent.getInstance(this).onAppStart();
        // Order matters: initViews creates msgPrompt and the fragments, which handleIntent and the
        // location callback use.
        initViews();
        handleIntent(getIntent());
        startLocation();

        // 如果还未登录，弹出提示框
        if (UserPrefs.getInstance(MyApplication.getInstance()).getToken() == null) {
            DialogUtils.showForcedLogoutDialog(this);
        }
        startTime = System.currentTimeMillis();

        // 版本检测
        new UpdateChecker(this).checkUpdate(null);
    }

    // 初始化UI
    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        msgPrompt = (TextView) findViewById(R.id.msg_prompt);
        msgPrompt.setVisibility(View.GONE);
        ((RadioButton) findViewById(R.id.radio_shouye)).setChecked(true);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        initFragments();
    }

    private void initFragments() {
        // All four fragments are added up front under fixed tags, so switching tabs only hides and
        // shows them and each keeps its own state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        houseSourceFragment = new HouseSourceReFragment();
        homeFragment = new HomeFragment();
        peopleFragment = new People_Fragment();
        centerFragment = new Center_Fragment();
        transaction.add(R.id.realtabcontent, homeFragment, "mainFragment");
        transaction.add(R.id.realtabcontent, houseSourceFragment, "houseMainFragment");
        transaction.add(R.id.realtabcontent, peopleFragment, "peopleMainFragment");
        transaction.add(R.id.realtabcontent, centerFragment, "centerMainFragment");
        transaction.commit();
        // A second transaction, committed right after the add, hides all but the home fragment.
        showFragment(0);
    }

    /**
     * Position 0 is home, 1 house source, 2 people and 3 center; any other value does nothing.
     * commitAllowingStateLoss keeps a switch made after state saving from throwing, though that
     * change may not survive a restore.
     */
    private void showFragment(int position) {
        System.out.println("主页菜单position" + position);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (position) {
            case 0:
                transaction.hide(houseSourceFragment);
                transaction.hide(peopleFragment);
                transaction.hide(centerFragment);
                transaction.show(homeFragment);
                transaction.commitAllowingStateLoss();
                break;
            case 1:
                transaction.hide(homeFragment);
                transaction.hide(peopleFragment);
                transaction.hide(centerFragment);
                transaction.show(houseSourceFragment);
                transaction.commitAllowingStateLoss();
                break;
            case 2:
                transaction.hide(homeFragment);
                transaction.hide(houseSourceFragment);
                transaction.hide(centerFragment);
                transaction.show(peopleFragment);
                transaction.commitAllowingStateLoss();
                break;
            case 3:
                transaction.hide(homeFragment);
                transaction.hide(houseSourceFragment);
                transaction.hide(peopleFragment);
                transaction.show(centerFragment);
                transaction.commitAllowingStateLoss();
                break;

            default:
                break;
        }
    }

    private void startLocation() {
        locationManager = TencentLocationManager.getInstance(this);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(3);
        // 60 * 1000 * 10 = 600000 ms, one request every ten minutes; because onLocationChanged
        // removes updates after the first success, the interval only matters while fixes keep
        // failing.
        locationRequest.setInterval(60 * 1000 * 10);
        locationManager.requestLocationUpdates(locationRequest, this);
        LogUtils.log("hate", "正在定位!");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch switches the tab first and then reports the click with startTime and the
        // current time.
        switch (checkedId) {
            case R.id.radio_shouye:
                showFragment(0);
                StatisticTracker.trackClick("ZH_IO_P06001","ZH_IO_C06001",startTime,System.currentTimeMillis());
                break;
            case R.id.radio_house:
                showFragment(1);
                StatisticTracker.trackClick("ZH_IO_P07001","ZH_IO_C07002",startTime,System.currentTimeMillis());
                break;
            case R.id.radio_people:
                // Opening the people tab clears the message prompt.
                msgPrompt.setVisibility(View.GONE);
                showFragment(2);
                StatisticTracker.trackClick("ZH_IO_P08001","ZH_IO_C08003",startTime,System.currentTimeMillis());
                break;
            case R.id.radio_center:
                showFragment(3);
                StatisticTracker.trackClick("ZH_IO_P09001","ZH_IO_C09004",startTime,System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    // BackKey监听器，连续按下两次退出应用程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with the time zero, the first press shows the toast and records time T; a
            // press at T+1500 ms exits, while one at T+2500 ms shows the toast again and restarts
            // the window.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // The second press within 2000 ms closes every activity in the application's stack
                // rather than only this one.
                MyApplication.finishAllActivities();
            }
            // Returning false without calling super skips the default back handling for both
            // presses.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI first so its share callbacks can complete before
        // local handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any started activity returning 10000
        // triggers the broadcast.
        switch (resultCode) {
            case 10000:
                EventBus.getDefault().post(new EventBusBean("jingjiren", "jingjiren"));
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is reused, the new intent is handled here; getIntent() is not
        // updated.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A null intent or an absent or false flag leaves the prompt unchanged; this method never
        // hides it.
        if (intent != null) {
            boolean isOpenIM = intent.getBooleanExtra("isopenim", false);
            if (isOpenIM) {
                Log.i("hate", "mainactivty" + "离线/通知消息" + "进入主界面");
                msgPrompt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 重置通知栏ID
        ChatNotifications.Notifier.resetNotificationId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops location callbacks in case no successful fix removed them earlier.
        locationManager.removeUpdates(this);
        Log.v(logTag, "onDestroy");
        LogUtils.log("hate", "mainActivityonDestroy");

    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        // On success every location field is written to AppConfig before checkCityChange runs, so
        // the home fragment sees the new values; longitude and latitude are stored as strings.
        if (error == TencentLocation.ERROR_OK) {
            Log.d("hate", "定位成功!");
            Log.d("zxk", tencentLocation.getLongitude() + "");
            Log.d("zxk", tencentLocation.getLatitude() + "");
            Log.d("zxk", tencentLocation.getCityCode() + "");
            Log.d("zxk", tencentLocation.getCity() + "");
            AppConfig.locationCity = tencentLocation.getCity();
            AppConfig.locationCityCode = tencentLocation.getCityCode(); // 赋值全局城市信息
            AppConfig.lbsProvince = tencentLocation.getProvince();
            AppConfig.lbsCity = tencentLocation.getCity();
            AppConfig.lbsRegion = tencentLocation.getDistrict();
            AppConfig.lbsLongitude = String.valueOf(tencentLocation.getLongitude());
            AppConfig.lbsLatitude = String.valueOf(tencentLocation.getLatitude());
            // Updates are removed after the first fix, so only one location is recorded per
            // activity creation.
            locationManager.removeUpdates(this);
            homeFragment.checkCityChange();
        } else {
            // Failures leave updates running, so another attempt follows at the request interval.
            ToastUtils.showToastAsync("定位失败");
        }

    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    /**
     * EventBus calls this on the main thread for each posted EventMessage; type 37 shows the
     * prompt, 38 hides it, and other types are ignored.
     */
    public void onEventMainThread(EventMessage eventMessage) {
        if (37 == eventMessage.getType()) {
            msgPrompt.setVisibility(View.VISIBLE);
        }else if(38 == eventMessage.getType()){
            msgPrompt.setVisibility(View.GONE);
        }
    }
}
