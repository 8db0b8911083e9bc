/*
 * Exercises the home tab inside MainActivity: the permission request, the web page and its query
 * string, the banner carousel and its cached copy, the menu and entry buttons, and which links the
 * page's WebViewClient hands to another screen. It also covers a reload event after the view is
 * rebuilt and the offer to switch city. start logs in and finds the HomeFragment under the tag
 * "mainFragment", and next pops MainActivity's started intents one per call. City values live in
 * static AppConfig fields, so they are reset before and after every test.
 */
package com.pridelio.agentchat.rebuild.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.activity.CommonWebViewActivity;
import com.pridelio.agentchat.activity.MymessageActivity;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.home.ui.CarouselView;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.SpUtils;
import com.pridelio.agentchat.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity main;
    private HomeFragment home;

    @Before
    @After
    public void defaultCity() {
        AppConfig.defaultCity = "北京市";
        AppConfig.defaultCityCode = "110100";
        AppConfig.locationCity = null;
        AppConfig.locationCityCode = null;
    }

    private View start() {
        TestApp.login("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment");
        return home.getView();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeTabAsksPermissionsAndShowsBannersAndItsPage() {
        View view = start();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        WebView page = (WebView) view.findViewById(R.id.webview);
        // The page URL is the homepage url with the stored token, a fixed secret_key and the
        // user_type. The exact match also fixes the order of the parameters.
        assertEquals(ApiUrls.homepageUrl + "?token=" + PreferenceUtils.getString("TOKEN") + "&secret_key=agentchat&user_type=1",
                shadowOf(page).getLastLoadedUrl());

        CarouselView banners = (CarouselView) view.findViewById(R.id.home_carouselView);
        // The carousel fills once the banner answer arrives, and the same list is then stored as
        // JSON under HOME_BANNER_LIST_JSON.
        TestApp.waitFor(() -> banners.getAdapter().getCount() == 2);
        assertTrue(SpUtils.getString("HOME_BANNER_LIST_JSON").contains("经纪人成长计划"));
        banners.getChildAt(0).performClick();
        Intent banner = next();
        assertEquals(TransparentWebActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("http://h5.agent.example/Formal/Linker/APP/new_house_detail.html?hid=101", banner.getStringExtra("url"));

        // With no active network, a freshly built MainActivity must still show both banners, which
        // the test expects to come from the stored JSON.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        View offlineHome = offline.getSupportFragmentManager().findFragmentByTag("mainFragment").getView();
        assertEquals(2, ((CarouselView) offlineHome.findViewById(R.id.home_carouselView)).getAdapter().getCount());
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        View view = start();
        PopupWindow menu = TestApp.homeMenu(main);
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.saoma).performClick();
        // Choosing an entry must close the menu before the scan screen starts.
        assertFalse(menu.isShowing());
        assertEquals("您点击了扫一扫", ShadowToast.getTextOfLatestToast());
        assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());

        view.findViewById(R.id.title_msg).performClick();
        assertEquals(MymessageActivity.class.getName(), next().getComponent().getClassName());
        view.findViewById(R.id.ll_home_street_shoot_rootView).performClick();
        assertEquals(StreetScapeActivity.class.getName(), next().getComponent().getClassName());

        // Both web entries share one query made of the token, the secret_key and adcode 110100,
        // the defaultCityCode set in defaultCity; the statistics page adds user_type.
        String query = "?token=" + PreferenceUtils.getString("TOKEN") + "&secret_key=agentchat&adcode=110100";
        view.findViewById(R.id.ll_home_news_rootView).performClick();
        Intent news = next();
        assertEquals(WebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(ApiUrls.newDynamicsUrl + query, news.getStringExtra("url"));
        assertEquals("新动态", news.getStringExtra("title"));
        view.findViewById(R.id.ll_home_data_statistics_rootView).performClick();
        Intent data = next();
        assertEquals(ApiUrls.dataStatisticsUrl + query + "&user_type=1", data.getStringExtra("url"));
        assertEquals("数据统计", data.getStringExtra("title"));
    }

    @Test
    public void onlyLinksTaggedZXFXLeaveTheHomePage() {
        WebView page = (WebView) start().findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The empty loop drains every intent recorded during start, so next() below returns only
        // what shouldOverrideUrlLoading itself starts.
        while (next() != null) {
        }
        // A link ending in the #ZXFX fragment is taken over and opened with its full URL in
        // CommonWebViewActivity.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://h5.agent.example/news.html?id=7#ZXFX"));
        Intent detail = next();
        assertEquals(CommonWebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://h5.agent.example/news.html?id=7#ZXFX", detail.getStringExtra("url"));

        // Other links, including one with ZXFX in its path, are loaded in the same WebView and
        // start no activity, although shouldOverrideUrlLoading still returns true for them.
        for (String link : new String[]{"http://h5.agent.example/list.html", "http://h5.agent.example/ZXFX.html?a=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(page, link));
            assertEquals(link, shadowOf(page).getLastLoadedUrl());
            assertNull(next());
        }
    }

    @Test
    public void aHomeViewMadeAgainStillReloadsOnItsEvent() {
        start();
        // Detaching and then attaching the fragment rebuilds its view, so the WebView read
        // afterwards belongs to the new view.
        main.getSupportFragmentManager().beginTransaction().detach(home).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().beginTransaction().attach(home).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        WebView page = (WebView) home.getView().findViewById(R.id.webview);
        // Loading about:blank first means the assertion passes only if posting event 39 makes the
        // new WebView load the homepage again.
        page.loadUrl("about:blank");
        EventBus.getDefault().post(new EventMessage(39, null));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(ApiUrls.homepageUrl));
    }

    @Test
    public void onlyALocatedCityOtherThanTheChosenOneOffersTheSwitch() {
        View view = start();
        TextView city = (TextView) view.findViewById(R.id.iv_back);
        // The number of dialogs shown so far is kept so the next two calls can be checked to add
        // none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppConfig.locationCity = null;
        home.checkCityChange();
        AppConfig.locationCity = "北京市";
        // Neither a missing location nor a location equal to the chosen 北京市 may show a dialog or
        // change the label.
        home.checkCityChange();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("北京", city.getText().toString());

        AppConfig.locationCity = "上海市";
        AppConfig.locationCityCode = "310100";
        home.checkCityChange();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A located city that differs from the chosen one must show a dialog naming it, without
        // its last character.
        assertEquals("您当前所在城市为上海,是否切换?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The test expects confirming to close the dialog while leaving defaultCityCode at 110100
        // and the label at 北京.
        assertEquals("110100", AppConfig.defaultCityCode);
        assertEquals("北京", city.getText().toString());
    }
}
