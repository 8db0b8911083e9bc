/*
 * Opens house detail pages from the house tab's lists through the helpers of
 * HouseSourceReFragmentTest and checks what each page does. A new-house detail shares from its
 * title button and records the share on the test server. An unconfirmed second-hand house hides
 * sharing and ignores share links, and its inner hb link opens HBDetailActivity, whose return
 * makes the detail load its own url again. A union link opens the co-selling agents screen, where
 * a broker is added, deleted and saved, and the saved result reloads the detail. Results travel
 * between these screens by hand through receiveResult.
 */
package com.pridelio.agentchat.rebuild.housesource;

import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.houseTab;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.openSecondHouses;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.rows;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.activity.AddagentActivity;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseShareBean;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HouseSourceDetailActivityTest {

    @After
    public void close() {
        // Every test here builds its main screen through houseTab, which records it, so that
        // closeAll can destroy it.
        HouseSourceReFragmentTest.closeAll();
    }

    /** Taps a house row of the list and opens the detail page it starts, as the page reports its title. */
    static HouseSourceDetailActivity detail(MainActivity main, View list, String row, String pageTitle) {
        tap(list, row);
        HouseSourceDetailActivity detail = TestApp.next(main, HouseSourceDetailActivity.class);
        WebView page = detail.findViewById(R.id.pwv_webView);
        // Robolectric's WebView renders nothing, so the title a loaded page would report is
        // delivered by hand through the chrome client.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, pageTitle);
        return detail;
    }

    @Test
    public void aNewHouseDetailIsSharedAndRecorded() {
        MainActivity main = houseTab("13800000001", "123456").get();
        HouseSourceDetailActivity detail = detail(main, main.findViewById(R.id.house_new_listview), "海淀云璟", "新房详情");
        WebView page = detail.findViewById(R.id.pwv_webView);
        // The tapped row opens the new-house page, and its url carries hid 101, the same id that
        // the share record holds below.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/new_house_detail.html?") && shadowOf(page).getLastLoadedUrl().contains("&hid=101&"));
        // The title bar shows the house name, not the title the page reported.
        assertEquals("海淀云璟", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());

        WebView home = main.findViewById(R.id.webview);
        // The home web view is set to a blank page, so the check at the end sees only a url that
        // was loaded after the share.
        home.loadUrl("about:blank");
        // Counting the shares before the click lets the wait notice the new record, whatever
        // earlier tests have added.
        int shared = TestApp.server().table("shares").size();
        // Cleared so the assertions read only the share made by this click.
        ShareAction.last = null;
        detail.findViewById(R.id.iv_title_right_search).performClick();
        TestApp.waitFor(() -> TestApp.server().table("shares").size() > shared);

        List<Map<String, Object>> shares = TestApp.server().table("shares");
        Map<String, Object> record = shares.get(shares.size() - 1);
        // The house id, the isNew flag and the user id of the newest share record are compared as
        // one string. For this new house the expected string is "101 1 1001".
        assertEquals("101 1 1001", record.get("hid") + " " + record.get("isNew") + " " + record.get("user_id"));
        assertEquals("海淀云璟火热认筹", ShareAction.last.getTitle());
        assertEquals("中关村核心，地铁直达", ShareAction.last.getText());
        // The target url is the link page with house, user, user type, city code and connection
        // type, and \w* accepts an activityId that is empty.
        assertTrue(ShareAction.last.getTargetUrl().matches(
                ".*/xinfanglianjieqi\\.html\\?hid=101&activityId=\\w*&user_id=1001&user_type=1&adcode=110100&hbTypeForConnection=1"));
        // After sharing, the home web view has loaded a url with a token in place of the blank
        // page.
        assertTrue(shadowOf(home).getLastLoadedUrl().contains("token="));
    }

    @Test
    public void anUnconfirmedHouseIsNotSharedAndAnInnerPageReloadsTheDetail() {
        MainActivity main = houseTab("13800000001", "123456").get();
        View list = openSecondHouses(main);
        HouseSourceDetailActivity detail = detail(main, list, "万柳书院精装两房", "二手房详情");
        WebView page = detail.findViewById(R.id.pwv_webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // A second-hand row opens the old-house page with hid 202.
        assertTrue(url.contains("/old_house_detail.html?") && url.contains("&hid=202&"));
        // The title bar holds only the estate name, which is shorter than the row's title.
        assertEquals("万柳书院", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
        // The share button is gone for this house, which its list row marks as awaiting
        // confirmation.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_title_right_search).getVisibility());
        ShareAction.last = null;
        // Neither a link carrying FXLJQ nor a share-page link may start a share for this
        // unconfirmed house, so ShareAction.last stays null.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://houses.example/old_house_detail.html?FXLJQ=11");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://houses.example/share.html#202&13800000001&万柳书院&精装两房&http://houses.example/202.jpg&FXLJQ=11");
        assertNull(ShareAction.last);

        page.loadUrl("http://houses.example/hb.html");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://houses.example/hb.html#ZXFX");
        // The #ZXFX link starts HBDetailActivity for a result, and that screen loads the whole
        // link as its url, as checked below.
        Intent inner = shadowOf(detail).getNextStartedActivityForResult().intent;
        HBDetailActivity hb = Robolectric.buildActivity(HBDetailActivity.class, inner).setup().get();
        assertEquals("http://houses.example/hb.html#ZXFX", shadowOf((WebView) hb.findViewById(R.id.pwv_webView)).getLastLoadedUrl());
        hb.findViewById(R.id.iv_back).performClick();
        assertTrue(hb.isFinishing());
        // Giving the hb screen's result back to the detail makes the detail load its own url
        // again, so its last loaded url is the first one once more.
        shadowOf(detail).receiveResult(inner, shadowOf(hb).getResultCode(), null);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void escapedTagsAreStrippedFromASharedDescription() {
        // The description arrives with escaped HTML tags. The setter drops the tags along with
        // their attributes and keeps only the text.
        assertEquals("精装两房", new HouseShareBean().setShareDescribe("&lt;strong style=\"color:red\"&gt;精装两房&lt;/strong&gt;").getShareDescribe());
    }

    @Test
    public void anAgentPickedFromTheBrokersIsAddedAndDeleted() {
        MainActivity main = houseTab("13800000001", "123456").get();
        ListView list = openSecondHouses(main);
        HouseSourceDetailActivity detail = detail(main, list, "万柳书院南北通透三房", "二手房详情");
        WebView page = detail.findViewById(R.id.pwv_webView);
        // A #union link with a house id starts the co-selling agents screen for a result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://houses.example/old_house_detail.html#union=201");
        Intent unionIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        HouseSourceUnionActivity union = Robolectric.buildActivity(HouseSourceUnionActivity.class, unionIntent).setup().get();
        TextView tip = union.findViewById(R.id.housesource_union_nodata_tip_tv);
        // The tip appears once the agents list for this house has come back empty.
        TestApp.waitFor(tip::isShown);
        assertEquals("暂未添加联卖经纪人点击“+”添加", tip.getText().toString());

        // On this screen the title bar's right icon is the add button, and it starts the broker
        // picker for a result.
        union.findViewById(R.id.iv_title_right_search).performClick();
        Intent pickIntent = shadowOf(union).getNextStartedActivityForResult().intent;
        AddagentActivity picker = Robolectric.buildActivity(AddagentActivity.class, pickIntent).setup().get();
        ListView brokers = picker.findViewById(R.id.addagent_lv);
        // Brokers arrive from the server, and each row reads name then phone.
        TestApp.waitFor(() -> rows(brokers).contains("孙经理 13900000021"));
        tap(brokers, "孙经理");
        // Picking a broker finishes the picker with a result, which is handed to the union screen
        // by hand.
        assertTrue(picker.isFinishing());
        shadowOf(union).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ListView agents = union.findViewById(R.id.housesource_union_listview);
        // The added agent is the only row, and it shows name, phone and the delete label.
        TestApp.waitFor(() -> rows(agents).equals("孙经理 13900000021 删除 \n"));
        assertEquals("添加成功!!!", ShadowToast.getTextOfLatestToast());

        tap(agents, "删除");
        // Deleting asks for confirmation, and the positive button carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(tip::isShown);
        assertEquals("删除成功!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("暂未添加联卖经纪人点击“+”添加", tip.getText().toString());

        // Saving finishes the union screen. Its result, given to the detail, must reload the page
        // exactly once.
        tap(union.findViewById(R.id.union_ok_rl), "保存");
        shadowOf(detail).receiveResult(unionIntent, shadowOf(union).getResultCode(), null);
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
