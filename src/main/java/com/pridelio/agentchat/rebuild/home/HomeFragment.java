/*
 * Shows the home screen: a WebView loads a home page whose URL is built from the stored token, the
 * map key and a user type, above a banner carousel and shortcut tiles that open other web pages or
 * activities. onCreateView finds the views, requests runtime permissions, configures the WebView,
 * registers an instant-messaging listener, loads banners and the home URL, then subscribes to
 * EventBus. Banners come from a GET request when online and from JSON cached in SpUtils when
 * offline. City changes reload banners, relabel the city button and post an EventBus message of
 * type 40. onResume and onPause start and stop carousel auto-scroll, and onDestroy undoes the
 * registrations and destroys the WebView.
 */
package com.pridelio.agentchat.rebuild.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.permission.AndPermission;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.activity.ChooseCityActivity;
import com.pridelio.agentchat.activity.CommonWebViewActivity;
import com.pridelio.agentchat.activity.MymessageActivity;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.rebuild.ActivityNavigator;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.home.ui.CarouselView;
import com.pridelio.agentchat.request.bean.BeanAddShare;
import com.pridelio.agentchat.responbean.ResponseBean;
import com.pridelio.agentchat.tools.ChatNotifications;
import com.pridelio.agentchat.tools.HomeMenuPopup;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.LogUtils;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.SpUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UrlUtils;
import com.pridelio.agentchat.tools.UserPrefs;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private ImageView msgButton;
    private ImageView rightButton;
    private TextView titleView;
    private CarouselView carouselView;
    private List<CarouselView.BannerInfo> bannerList;
    private TextView cityButton;
    /**
     * Set at the end of onCreateView and passed as the start time of most click-tracking calls
     * below.
     */
    private Long pageStartTime;
    /**
     * Both share fields are read by shareListener; shareIsNew goes through Integer.parseInt, so it
     * must hold a decimal integer string when a share result arrives, or NumberFormatException is
     * thrown.
     */
    private String shareHid;
    private String shareIsNew;

    /**
     * On success the share is recorded through submitShare; on cancel the same BeanAddShare
     * request is built and posted inline; on error only a toast is shown.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            submitShare(shareHid, Integer.parseInt(shareIsNew));

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(getActivity(), "分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            BeanAddShare beanAddShare = new BeanAddShare();
            beanAddShare.hid = shareHid;
            beanAddShare.isNew = Integer.parseInt(shareIsNew);
            MyApplication.getInstance().postBeanRequest(getActivity(), beanAddShare, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // getBoolean throws JSONException when "status" is missing or not a
                        // boolean; the catch below only prints it, so the user sees nothing.
                        if (jsonObject.getBoolean("status")) {
                            ToastUtils.showToast(getActivity(), jsonObject.getString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start and end are both the current time, so this load event is recorded with a duration
        // of zero.
        StatisticTracker.trackLoad("ZH_IO_P05001", "ZH_IO_L05001", System.currentTimeMillis(), System.currentTimeMillis());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the root layout's XML layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.activity_re_homepage, null);
        findViews(view);
        requestPermissions();
        // Must run before loadHomeUrl, because it sets userType; otherwise the first URL would
        // carry user_type=0.
        initWebView();
        registerMessageListener();
        loadBanners();
        loadHomeUrl();
        // A view made again before onDestroy finds the fragment registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pageStartTime = System.currentTimeMillis();
        return view;
    }

    /**
     * greenrobot EventBus delivers events to methods with this name on the main thread. Only type
     * 39 is handled: it rebuilds the home URL from the current token and reloads it. Other types
     * are ignored.
     */
    public void onEventMainThread(EventMessage eventMessage) {
        int type = eventMessage.getType();
        switch (type) {
            case 39:
                loadHomeUrl();
                break;
        }
    }

    private void requestPermissions() {
        // Asks for all seven permissions with request code 100 each time the view is created; the
        // results come back through onRequestPermissionsResult, which hands them to AndPermission.
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatNotifications.Notifier.resetNotificationId();

        // carouselView is assigned in findViews, so it is null only if this runs before
        // onCreateView has completed.
        if (carouselView != null) {
            carouselView.startAutoScroll();
        }
    }

    /**
     * Posts a share record (hid plus isNew) through MyApplication.postBeanRequest. The response is
     * parsed as JSON, and the server's "info" text is shown only when "status" is true. Malformed
     * JSON is printed and otherwise ignored.
     */
    public void submitShare(String hid, int isNew) {
        BeanAddShare beanAddShare = new BeanAddShare();
        beanAddShare.hid = hid;
        beanAddShare.isNew = isNew;
        MyApplication.getInstance().postBeanRequest(getActivity(), beanAddShare, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("status")) {
                        ToastUtils.showToast(getActivity(), jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void registerMessageListener() {
        // Added once, however often the view is made again.
        TIMManager.getInstance().removeMessageListener(messageListener);
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    private TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> timMessages) {
            // Only the first message of a batch raises a notification: a batch of three messages
            // gives one notification, for messages.get(0). The loop below only logs the type of
            // every element.
            if (timMessages != null && timMessages.size() > 0) {
                TIMMessage message = timMessages.get(0);
                ChatNotifications.Notifier.notify(message, getActivity());
            }
            for (TIMMessage timMessage : timMessages) {
                for (int i = 0; i < timMessage.getElementCount(); i++) {
                    Log.d("zxk", "new msg:" + timMessage.getElement(i).getType());
                }
            }
            return false;
        }
    };

    /**
     * 1 when the ISMOBILE preference is true, otherwise 2. Sent as user_type in the home and
     * data-statistics URLs, and 0 until initWebView runs.
     */
    private int userType;

    private void initWebView() {
        // The label drops a trailing 市 from AppConfig.defaultCity; a null or empty city gives an
        // empty label.
        cityButton.setText(formatCityName(AppConfig.defaultCity));
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            userType = 2;
        } else {
            userType = 1;
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //use the cache if it exists, otherwise load from the web
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // Returning true tells the WebView the app has handled every navigation. The else
            // branch must therefore load the URL itself, or tapping an ordinary link would do
            // nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.log("hate", "jumpUrl:" + url);
                // links tagged #ZXFX open in a separate web page
                if (url.endsWith("#ZXFX")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    ActivityNavigator.start(getContext(), CommonWebViewActivity.class, bundle);
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // These settings are applied before loadHomeUrl makes the first load, so the home page
        // runs with JavaScript and DOM storage enabled.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
    }

    private void loadHomeUrl() {
        String mapKey = AppConfig.mapKey;
        String token = PreferenceUtils.getString("TOKEN");
        // For example, token "abc" and userType 2 give
        // homepageUrl?token=abc&secret_key=<mapKey>&user_type=2. Values are appended as they are.
        String webUrl = ApiUrls.homepageUrl + "?token=" + token + "&secret_key=" + mapKey + "&user_type=" + userType;
        Log.i("hate", "webUrl===>" + ApiUrls.homepageUrl);
        webView.loadUrl(webUrl);
    }

    private void findViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title_name);
        rightButton = (ImageView) view.findViewById(R.id.title_right);
        webView = (WebView) view.findViewById(R.id.webview);
        // The view with id iv_back serves as the city button; all clicks below go to onClick,
        // which switches on the view id.
        cityButton = (TextView) view.findViewById(R.id.iv_back);
        cityButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        msgButton = (ImageView) view.findViewById(R.id.title_msg);
        titleView.setText("首页");

        view.findViewById(R.id.ll_home_street_shoot_rootView)
                .setOnClickListener(this);
        view.findViewById(R.id.ll_home_news_rootView)
                .setOnClickListener(this);
        view.findViewById(R.id.ll_home_data_statistics_rootView)
                .setOnClickListener(this);

        msgButton.setOnClickListener(this);

        carouselView = (CarouselView) view.findViewById(R.id.home_carouselView);
        // Each banner image is loaded with Glide, centre-cropped, showing default_banner until it
        // arrives; DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
        carouselView.setPicInitListener(new CarouselView.PicInitListener() {
            @Override
            public void onPicInit(ImageView imageView, String imageUrl, int position) {
                Glide.with(getContext())
                        .load(imageUrl)
                        .centerCrop().placeholder(R.drawable.default_banner)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        });

        carouselView.setOnCarouselClickListener(new CarouselView.OnCarouselClickListener() {
            @Override
            public void onCarouselClick(CarouselView.BannerInfo bannerInfo, int position) {
                // A banner with no URL does nothing when tapped; any other banner opens
                // TransparentWebActivity with the URL and records the click.
                if (bannerInfo != null) {
                    String newUrl = bannerInfo.url;
                    if (!TextUtils.isEmpty(newUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", newUrl);
                        ActivityNavigator.start(getContext(), TransparentWebActivity.class, bundle);
                        StatisticTracker.trackClick("ZH_IO_P05001", "ZH_IO_C05002", pageStartTime, System.currentTimeMillis());
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent(getActivity(), ChooseCityActivity.class);
                intent.putExtra("type", 3);
                // Request code 1001 is the one onActivityResult checks for the city picker's
                // reply.
                startActivityForResult(intent, 1001);
                StatisticTracker.trackClick("ZH_IO_P05001", "ZH_IO_C05001", pageStartTime, System.currentTimeMillis());
                break;
            case R.id.title_right:
                new HomeMenuPopup(getActivity()).toggle(rightButton);
                StatisticTracker.trackClick("ZH_IO_P05001", "ZH_IO_C05008", pageStartTime, System.currentTimeMillis());
                break;
            case R.id.title_msg:
                startActivity(new Intent(getContext(), MymessageActivity.class));
                break;
            case R.id.ll_home_street_shoot_rootView:
                ActivityNavigator.start(getContext(), StreetScapeActivity.class, null);
                StatisticTracker.trackClick("ZH_IO_P05001", "ZH_IO_C05004", System.currentTimeMillis(), System.currentTimeMillis());
                break;
            case R.id.ll_home_news_rootView: {
                Bundle bundle = new Bundle();
                // The news page gets the token, map key and the current city's adcode; the
                // data-statistics page below gets the same plus user_type.
                bundle.putString("url", ApiUrls.newDynamicsUrl + "?token=" + PreferenceUtils.getString("TOKEN")
                        + "&secret_key=" + AppConfig.mapKey + "&adcode=" + AppConfig.defaultCityCode);
                bundle.putString("title", getString(R.string.tip_home_function_news));

                ActivityNavigator.start(getContext(), WebActivity.class, bundle);
                StatisticTracker.trackClick("ZH_IO_P05001", "ZH_IO_C05005", pageStartTime, System.currentTimeMillis());

            }
            break;
            case R.id.ll_home_data_statistics_rootView: {
                Bundle bundle = new Bundle();
                bundle.putString("url", ApiUrls.dataStatisticsUrl + "?token=" + PreferenceUtils.getString("TOKEN")
                        + "&secret_key=" + AppConfig.mapKey + "&adcode=" + AppConfig.defaultCityCode + "&user_type=" + userType);
                bundle.putString("title", getString(R.string.tip_home_function_data));

                ActivityNavigator.start(getContext(), WebActivity.class, bundle);
                StatisticTracker.trackClick("ZH_IO_P05001", "ZH_IO_C05003", pageStartTime, System.currentTimeMillis());
            }
            break;
        }
    }

    /**
     * Kept in a field so the button handlers created with it can dismiss it.
     */
    private Dialog cityDialog;

    /**
     * Three cases. If a located city exists and differs from the default, a dialog asks whether to
     * switch. If no location is known, the banners and label are refreshed for the current
     * default. If the two cities are equal, nothing happens.
     */
    public void checkCityChange() {
        if (AppConfig.locationCity != null) {
            if (!AppConfig.locationCity.equals(AppConfig.defaultCity)) {
                String cityName = AppConfig.locationCity;
                if (cityName.endsWith("市")) {
                    cityName = cityName.substring(0, cityName.length() - 1);
                }
                // cityDialog is assigned before show(), so it is already set when either button
                // runs. The button labelled 取消 is the positive one and only dismisses; switching
                // is on the negative button.
                cityDialog = new AlertDialog.Builder(getContext())
                        .setTitle("提醒")
                        .setMessage("您当前所在城市为" + cityName + ",是否切换?").setCancelable(true)
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cityDialog.dismiss();
                            }
                        }).setNegativeButton("切换", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Switching copies both the city name and its code, because
                                // loadBanners and the news URLs read defaultCityCode while the
                                // label reads defaultCity.
                                AppConfig.defaultCity = AppConfig.locationCity;
                                AppConfig.defaultCityCode = AppConfig.locationCityCode;
                                loadBanners();
                                cityButton.setText(formatCityName(AppConfig.defaultCity));
                                EventBus.getDefault().post(new EventMessage(40, null));
                            }
                        })
                        .create();
                cityDialog.show();
            }
        } else {
            loadBanners();
            cityButton.setText(formatCityName(AppConfig.defaultCity));
        }
    }

    /**
     * Null or empty input gives "". Otherwise one trailing 市 is removed: "X市" becomes "X", and "X"
     * stays unchanged.
     */
    private String formatCityName(String cityName) {

        if (TextUtils.isEmpty(cityName)) {
            cityName = "";
        } else {
            if (cityName.endsWith("市")) {
                cityName = cityName.substring(0, cityName.length() - 1);
            }
        }
        return cityName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies from the city picker that carry an Intent are handled. The refresh reads
        // AppConfig.defaultCity and, through loadBanners, AppConfig.defaultCityCode.
        if (requestCode == 1001 && data != null) {
            Bundle extras = data.getExtras();
            double lng = extras.getDouble("lng");
            double lat = extras.getDouble("lat");
            String cityName = extras.getString("cityName");
            String cityCode = extras.getString("adcode");
            if (!"".equals(AppConfig.defaultCity) || AppConfig.defaultCity != null) {
                loadBanners();
                cityButton.setText(formatCityName(AppConfig.defaultCity));
                // The type 40 event tells other subscribers that the city changed; this fragment
                // itself handles only type 39.
                EventBus.getDefault().post(new EventMessage(40, null));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the carousel scrolls only while the fragment is in the
        // foreground.
        if (carouselView != null) {
            carouselView.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the IM SDK from calling into this fragment after it is gone.
        // The WebView must not be used after destroy().
        TIMManager.getInstance().removeMessageListener(messageListener);
        webView.destroy();
        if (carouselView != null) {
            carouselView.stopAutoScroll();
        }
        // Registration happens in onCreateView and is undone only here, which is why onCreateView
        // checks isRegistered first.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Offline, the JSON cached from the last good response is parsed and shown. If there is no
     * cache or parsing fails, whatever bannerList last held in memory is passed to the carousel.
     * Online, a GET request carries the common params and the current adcode.
     */
    private void loadBanners() {
        if (!NetworkUtils.isNetworkConnected()) {
            try {
                String json = SpUtils.getString("HOME_BANNER_LIST_JSON");
                if (TextUtils.isEmpty(json)) {
                    carouselView.setBanners(bannerList);
                } else {
                    bannerList = JsonUtils.parseArray(json, CarouselView.BannerInfo.class);
                    carouselView.setBanners(bannerList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                carouselView.setBanners(bannerList);
            }
        } else {
            String loadBannerUrl;
            // The two branches differ only in the boolean handed to CommonParams, taken from
            // UserPrefs isMobile.
            if (UserPrefs.getInstance(getContext()).isMobile()) {
                loadBannerUrl = UrlUtils.buildUrl("http://app.example/Linker/Index/getCarouselImg", new UrlUtils.CommonParams(true).addParam("adcode", AppConfig.defaultCityCode).getParams());
            } else {
                loadBannerUrl = UrlUtils.buildUrl("http://app.example/Linker/Index/getCarouselImg", new UrlUtils.CommonParams(false).addParam("adcode", AppConfig.defaultCityCode).getParams());
            }
            Log.i("hate", loadBannerUrl);
            MyApplication.getInstance().sendGetRequest(getActivity(), loadBannerUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        ResponseBean data = JsonUtils.parseObject(s, ResponseBean.class);
                        // Any exception in this block is printed and leaves the carousel as it
                        // was.
                        if (data.status) {
                            bannerList = JsonUtils.parseArray(data.data, CarouselView.BannerInfo.class);
                            Log.i("banner", "banner:" + bannerList.size());
                            Log.i("banner", "banner:" + bannerList.get(0).url);
                            carouselView.setBanners(bannerList);
                            if (bannerList != null) {
                                // The raw data string is cached only after it has parsed, so a
                                // later offline load reads JSON that parsed at least once.
                                SpUtils.putString("HOME_BANNER_LIST_JSON", data.data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
