/*
 * Shows the signed-in agent's profile (name, certification badge, address line, avatar and whether
 * the QR-code icon is visible) and opens the related screens when its entries are tapped.
 * onCreateView binds the views and picks userType from the ISMOBILE preference, and only then
 * loads the profile. loadUserCenter posts a request when online and caches the returned data and
 * info, or rebuilds the screen from the cached JSON when offline. showUserCenter copies the
 * profile into fields that onClick later puts into intents. The fragment also posts a notification
 * for incoming IM messages, and on a forced offline it clears local state and returns to login.
 */
package com.pridelio.agentchat.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMUserStatusListener;
import com.umeng.socialize.utils.Log;
import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.activity.CommonWebViewActivity;
import com.pridelio.agentchat.activity.EditphotoActivity;
import com.pridelio.agentchat.activity.IntentionActivity;
import com.pridelio.agentchat.activity.MyQcrodeActivity;
import com.pridelio.agentchat.activity.MymessageActivity;
import com.pridelio.agentchat.activity.SettingActivity;
import com.pridelio.agentchat.activity.YuyueActivity;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.rebuild.ActivityNavigator;
import com.pridelio.agentchat.rebuild.center.MyRedPacketActivity;
import com.pridelio.agentchat.rebuild.home.StreetScapeActivity;
import com.pridelio.agentchat.rebuild.home.ui.CircleImageView;
import com.pridelio.agentchat.request.bean.Beanbrokerinfo;
import com.pridelio.agentchat.request.bean.Eventbus_center_bean;
import com.pridelio.agentchat.responbean.UserCenterBean;
import com.pridelio.agentchat.tools.CacheManager;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.SpUtils;
import com.pridelio.agentchat.tools.ChatNotifications;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UserPrefs;
import com.pridelio.agentchat.im.ImManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心界面
 */
public class Center_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Field values come from the last profile shown by showUserCenter and stay null until one has
     * been shown.
     */
    private ImageView qrcodeImage, backImage;
    private TextView yuyueButton, settingText, messageText;
    private TextView titleName, titleRight, nameText, sceneryText, promotionText, redPacketText, addressText,intentionText;
    private CircleImageView avatarView;
    private String qrcodeUrl, imgUrl, userName, avatarUrl, areaName, sex, storeName, status, userType;
    /**
     * Set when the view is built and passed as the start time to every click statistic, so each
     * duration is measured from view creation, not from the previous click.
     */
    private Long startTime;
    /**
     * Either 1 or 2 after showUserCenter runs; AppConfig.identity keeps the unnarrowed server
     * value.
     */
    private int identity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_center, null);
        // initViews must run before loadUserCenter, because it finds the views the response fills
        // and sets userType, which the request sends.
        initViews(view);
        // On first display this runs here and again in onResume, so two profile requests are
        // posted.
        loadUserCenter();
        initTitle();
        registerMessageListener();
        registerUserStatusListener();
        startTime = System.currentTimeMillis();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onEventMainThread receives the refresh events.
        EventBus.getDefault().register(this);
    }

    private void initViews(View view) {
        titleName = (TextView) view.findViewById(R.id.title_name);
        promotionText = (TextView) view.findViewById(R.id.yingxiao);
        sceneryText = (TextView) view.findViewById(R.id.jiejing);
        redPacketText = (TextView) view.findViewById(R.id.hongbao);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        addressText = (TextView) view.findViewById(R.id.address);
        messageText = (TextView) view.findViewById(R.id.my_message);
        settingText = (TextView) view.findViewById(R.id.xitong_setting);
        titleRight = (TextView) view.findViewById(R.id.title_right);
        yuyueButton = (TextView) view.findViewById(R.id.yuyue);
        qrcodeImage = (ImageView) view.findViewById(R.id.iv_qrcode);
        avatarView = (CircleImageView) view.findViewById(R.id.touxiang);
        backImage = (ImageView) view.findViewById(R.id.iv_back);
        intentionText = (TextView) view.findViewById(R.id.my_intention);


        qrcodeImage.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        yuyueButton.setOnClickListener(this);
        promotionText.setOnClickListener(this);
        redPacketText.setOnClickListener(this);
        sceneryText.setOnClickListener(this);
        messageText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        intentionText.setOnClickListener(this);

        // A false or absent ISMOBILE flag gives userType "2", and true gives "1". The value is
        // sent as user_type in the profile request and in the marketing URL.
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            userType = "2";
        } else {
            userType = "1";
        }

    }

    private void initTitle() {
        titleName.setText("个人中心");
        backImage.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qrcode: // 二维码
                // qrcodeUrl stays null until a profile has been shown, so a tap before any
                // successful load only shows the toast.
                if (qrcodeUrl != null) {
                    Intent intent = new Intent(getActivity(), MyQcrodeActivity.class);
                    intent.putExtra("qrcode", qrcodeUrl);
                    intent.putExtra("erlianjie", imgUrl);
                    intent.putExtra("name", userName);
                    intent.putExtra("touxiang", avatarUrl);
                    // Matches the address line set in showUserCenter: identity 1 passes "个人", and
                    // any other value passes the area name followed by the store name.
                    if (identity == 1) {
                        intent.putExtra("address", "个人");
                    } else {
                        intent.putExtra("address", areaName + storeName);
                    }
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(), "还没有生成二维码");
                }
                // Recorded on every tap, whether or not the QR screen was opened.
                StatisticTracker.trackClick("ZH_IO_P11001", "ZH_IO_C11001", startTime, System.currentTimeMillis());
                break;
            case R.id.touxiang: // 编辑头像、昵称、性别
                // The statistic is recorded only when the edit screen actually opens.
                if (NetworkUtils.isNetworkConnected()) {
                    Intent intent = new Intent(getActivity(), EditphotoActivity.class);
                    intent.putExtra("touxiang", avatarUrl);
                    intent.putExtra("SEX", sex);
                    intent.putExtra("NAME", userName);
                    startActivity(intent);
                    StatisticTracker.trackClick("ZH_IO_P11001", "ZH_IO_C11002", startTime, System.currentTimeMillis());
                } else {
                    ToastUtils.showToastAsync("暂无网络");
                }
                break;
            case R.id.yingxiao: // 营销助手
                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                // The query string is built from the saved TOKEN, AppConfig.mapKey and userType.
                // For example, with userType "1" it ends in "&user_type=1".
                intent.putExtra("url", ApiUrls.marketingListUrl + "?token=" + PreferenceUtils.getString("TOKEN") + "&secret_key=" + AppConfig.mapKey + "&user_type=" + userType + "");
                startActivity(intent);
                StatisticTracker.trackClick("ZH_IO_P11001", "ZH_IO_C11003", startTime, System.currentTimeMillis());
                break;
            case R.id.jiejing: // 街景空镜
                ActivityNavigator.start(getActivity(), StreetScapeActivity.class, null);
                StatisticTracker.trackClick("ZH_IO_P11001", "ZH_IO_C11004", startTime, System.currentTimeMillis());
                break;
            case R.id.hongbao: // 红包
                ActivityNavigator.start(getActivity(), MyRedPacketActivity.class, null);
                StatisticTracker.trackClick("ZH_IO_P11001", "ZH_IO_C11005", startTime, System.currentTimeMillis());
                break;
            case R.id.my_message: // 我的消息
                startActivity(new Intent(getActivity(), MymessageActivity.class));
                StatisticTracker.trackClick("ZH_IO_P11001", "ZH_IO_C11006", startTime, System.currentTimeMillis());
                break;
            case R.id.yuyue: //  预约
                startActivity(new Intent(getActivity(), YuyueActivity.class));
                StatisticTracker.trackClick("ZH_IO_P11001", "ZH_IO_C11007", startTime, System.currentTimeMillis());
                break;
            // Unlike the other entries, this one records no click statistic.
            case R.id.my_intention: //  我的意向
                startActivity(new Intent(getActivity(), IntentionActivity.class));
                break;
            case R.id.xitong_setting: // 系统设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                StatisticTracker.trackClick("ZH_IO_P11001", "ZH_IO_C11008", startTime, System.currentTimeMillis());
                break;
        }
    }

    /**
     * Also called from onResume and from the refresh event, so every call shows a loading dialog
     * and posts a new request when online.
     */
    public void loadUserCenter() {
        if (NetworkUtils.isNetworkConnected()) {
            // Every path through the response handler dismisses this dialog: status true, status
            // false and a JSON parse failure.
            DialogUtils.showLoadingDialog(getActivity(), "加载中");
            Log.d("zxk", "调取getcenter时间" + System.currentTimeMillis() + "");
            Beanbrokerinfo beanbrokerinfo = new Beanbrokerinfo();
            beanbrokerinfo.user_type = userType;
            MyApplication.getInstance().postBeanRequest(getActivity(),
                    beanbrokerinfo, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            // 解析数据
                            try {
                                JSONObject obj = new JSONObject(response);
                                // When status is false, only the dialog is dismissed, and the
                                // screen and cache keep their previous contents.
                                if (obj.getBoolean("status")) {
                                    DialogUtils.dismissLoadingDialog();
                                    UserCenterBean pm = null;
                                    // If parsing the data fails, pm stays null and the cache
                                    // writes below are skipped. The info flag is still applied to
                                    // the QR icon.
                                    try {
                                        pm = JsonUtils.parseObject(obj.getString("data"), UserCenterBean.class);
                                        //把个人中心信息存入本地
                                        UserPrefs.getInstance(MyApplication.getInstance()).saveUserCenterJson(obj.getString("data"));

                                        UserPrefs.getInstance(MyApplication.getInstance()).saveUserCenterInfoState(obj.getString("info"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A screen closed while loading only keeps the cached copy.
                                    if (pm != null && isAdded()) {
                                        showUserCenter(pm);
                                    }
                                    // A missing "info" key throws a JSONException, which is caught
                                    // below after the dialog has already been dismissed.
                                    String info = obj.getString("info");
                                    // Values other than "1" or "0" leave the icon as it was.
                                    if (info.equals("1")) { //二维码显示
                                        qrcodeImage.setVisibility(View.VISIBLE);
                                    } else if (info.equals("0")) { //二维码隐藏
                                        qrcodeImage.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    DialogUtils.dismissLoadingDialog();
                                }

                            } catch (JSONException e) {
                                DialogUtils.dismissLoadingDialog();
                                e.printStackTrace();
                            }

                        }
                    });
        } else {
            // Offline path: the screen is rebuilt from the JSON saved under USER_CENTER_JSON, and
            // the empty-cache case only shows a toast.
            try {
                if (TextUtils.isEmpty(SpUtils.getString("USER_CENTER_JSON"))) {
                    ToastUtils.showToastAsync("获取数据失败!");
                } else {
                    UserCenterBean pm = JsonUtils.parseObject(SpUtils.getString("USER_CENTER_JSON"), UserCenterBean.class);
                    // A null cached state makes equals throw, and the catch below then skips
                    // showUserCenter.
                    String infoState = UserPrefs.getInstance(MyApplication.getInstance()).getUserCenterInfoState();
                    // In the cached state, "1" shows the icon and "0" hides it. Other values leave
                    // it unchanged.
                    if (infoState.equals("1")) { //显示二维码
                        qrcodeImage.setVisibility(View.VISIBLE);
                    } else if (infoState.equals("0")) {
                        qrcodeImage.setVisibility(View.INVISIBLE);
                    }
                    showUserCenter(pm);
                }
            } catch (Exception e) {
                // Any failure while reading or parsing the cache is swallowed, so the screen keeps
                // whatever it showed before.
                e.printStackTrace();
            }

        }

    }

    /**
     * This copies the profile into fields used by onClick. It also writes process-wide values into
     * AppConfig: agentId gets the id, identity gets the raw identity, and avatarUrl gets the avatar
     * URL.
     */
    private void showUserCenter(UserCenterBean pm) {
        userName = pm.getName();
        qrcodeUrl = pm.getQrcode();
        sex = pm.getSex();
        avatarUrl = pm.getAvatar();
        areaName = pm.getArea_name();
        storeName = pm.getStore_name();
        // Other screens can read this id through AppConfig after the profile has been shown once.
        AppConfig.agentId = pm.getId();
        status = pm.getStatus();
        imgUrl = pm.getImg();

        identity = pm.getIdentity(); //1  个人
        AppConfig.identity = identity;

        AppConfig.avatarUrl = avatarUrl;
        // AppConfig.identity keeps the server value, while identity is narrowed to 1 or 2. For example, a
        // server identity of 3 leaves AppConfig.identity at 3, identity at 2, and shows area plus store.
        if (identity == 1) {
            identity = 1;
            addressText.setText("个人");
        } else {
            identity = 2;
            addressText.setText(areaName + storeName);
        }
        // Status "2" draws the certification drawable to the right of the name. Any other status
        // sets only the text.
        if (status.equals("2")) {
            Drawable drawable = getResources().getDrawable(R.drawable.renzheng);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
            nameText.setCompoundDrawables(null, null, drawable, null);//画在右边
            nameText.setText(userName);
        } else {
            nameText.setText(userName);
        }
        // A null avatar URL skips loading, so the view keeps the image it already had.
        if (avatarUrl != null) {
            Glide.with(getContext()).load(avatarUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarView);
        }
    }

    //EventBus接收刷新个人中心数据事件
    public void onEventMainThread(Eventbus_center_bean message) {
        // The payload is only checked for null; any non-null message triggers a full reload.
        if (message.getmMsg() != null) {
            loadUserCenter();
        }
    }

    /**
     * Only the first message of each batch is passed to the notifier; every element of every
     * message is then logged by type. The listener always returns false.
     */
    private TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            if (msgs != null && msgs.size() > 0) {
                ChatNotifications.Notifier.notify(msgs.get(0), getActivity());
            }
            for (TIMMessage msg : msgs) {
                for (int i = 0; i < msg.getElementCount(); ++i) {
                    Log.d("zxk", "new msg:" + msg.getElement(i).getType());
                }
            }
            return false;
        }
    };

    /**
     * Added on each onCreateView and removed in onDestroy.
     */
    private void registerMessageListener() {
        //给TIMManager设置消息监听
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    private void registerUserStatusListener() {
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                //被其他终端踢下线
                Log.d("zxk", "onForceOffline");
                // The dialog cannot be cancelled, so the only way out is the button that logs out.
                new AlertDialog.Builder(getActivity())
                        .setTitle("提醒")
                        .setMessage("您的账号在其他设备登陆，您被迫下线")
                        .setCancelable(false)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logs out of the IM session, clears the cache and all preferences
                                // (including TOKEN and ISMOBILE), logs out through ImManager, and
                                // then opens the login screen.
                                TIMManager.getInstance().logout();
                                CacheManager.clearCache(getActivity());
                                PreferenceUtils.clearAll();
                                ImManager.getInstance().logout();
                                //启动登录界面
                                Intent intent = new Intent(MyApplication.getInstance().currentActivity,
                                        LoginActivity.class);
                                // CLEAR_TOP removes any activities above an existing LoginActivity
                                // in the task when the login screen is started.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        })
                        .create()
                        .show();

            }

            @Override
            public void onUserSigExpired() {
                //用户签名过期
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the notification id before reloading, so the profile is refreshed every time the
        // fragment returns to the foreground.
        ChatNotifications.Notifier.resetNotificationId();
        loadUserCenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The status listener set in registerUserStatusListener is not removed here; only the
        // message listener is.
        TIMManager.getInstance().removeMessageListener(messageListener);
    }
}
