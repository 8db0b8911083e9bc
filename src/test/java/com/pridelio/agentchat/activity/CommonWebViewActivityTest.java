/*
 * Tests the app's web screens in Robolectric, where no page really loads. Each screen is opened
 * with "url" and "title" extras, and its WebView shadow reports what it loaded. The chrome and
 * view clients the screen installed are called directly to play the page's part. The first test
 * follows one screen through a title change, a phone link, a plain link, a share link and a
 * closing link. The second checks that every web screen loads its url, and which ones take the
 * page's title.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.rebuild.home.TransparentWebActivity;
import com.pridelio.agentchat.rebuild.home.WebActivity;
import com.pridelio.agentchat.rebuild.housesource.HBDetailActivity;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    /**
     * Its hid value, 101, is what the share step expects the server to record.
     */
    private static final String PAGE = "http://h5.agent.example/Formal/Linker/APP/new_house_detail.html?hid=101";

    private static Activity open(Class<? extends Activity> screen, String url, String title) {
        // A null title is put as a null extra, so the screen must get its title elsewhere.
        Intent intent = new Intent().putExtra("url", url).putExtra("title", title);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static WebView page(Activity screen, int id) {
        return (WebView) screen.findViewById(id);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_name)).getText().toString();
    }

    @Test
    public void commonWebPageTakesItsTitleFromThePageAndFollowsItsLinks() {
        TestApp.login("13800000001", "123456");
        Activity screen = open(CommonWebViewActivity.class, PAGE, null);
        WebView page = page(screen, R.id.webview);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        // Plays the page reporting its title; the screen copies it into the title bar.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "海淀云璟");
        assertEquals("海淀云璟", title(screen));

        WebViewClient client = shadowOf(page).getWebViewClient();
        // True means the client handled the tel link itself, by starting a view intent instead of
        // loading it in the page.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:13900000011"));
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:13900000011", call.getDataString());
        // A plain http link is loaded into the same WebView.
        client.shouldOverrideUrlLoading(page, "http://h5.agent.example/more.html");
        assertEquals("http://h5.agent.example/more.html", shadowOf(page).getLastLoadedUrl());

        // Counted before the share link, so the one new row is found at index shares.
        int shares = TestApp.server().table("shares").size();
        // The part after # holds fields separated by &; the shared link is the page url before it,
        // and the title is the third field.
        client.shouldOverrideUrlLoading(page, PAGE + "#101&1&海淀云璟&认筹享98折&http://img.example/101.png&FXLJQ=11");
        assertEquals(PAGE, ShareAction.last.getTargetUrl());
        assertEquals("海淀云璟", ShareAction.last.getTitle());
        TestApp.waitFor(() -> TestApp.server().table("shares").size() == shares + 1);
        assertEquals("101", String.valueOf(TestApp.server().table("shares").get(shares).get("hid")));
        TestApp.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Sharing leaves the screen open; only a link with back=1 closes it.
        assertFalse(screen.isFinishing());

        client.shouldOverrideUrlLoading(page, "http://h5.agent.example/done.html?back=1");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void everyWebScreenLoadsTheUrlItIsGiven() {
        TestApp.login("13800000001", "123456");
        assertEquals(PAGE, shadowOf(page(open(MainWebViewActivity.class, PAGE, null), R.id.webview)).getLastLoadedUrl());
        assertEquals(PAGE, shadowOf(page(open(MainTwoWebViewActivity.class, PAGE, null), R.id.webview)).getLastLoadedUrl());
        Activity qrcode = open(SetWebViewActivity.class, PAGE, null);
        assertEquals(PAGE, shadowOf(page(qrcode, R.id.webview)).getLastLoadedUrl());
        // This screen sets its own title, since no title extra was given.
        assertEquals("我的二维码", title(qrcode));

        Activity web = open(WebActivity.class, ApiUrls.shootRecordUrl, "拍摄记录");
        WebView webPage = page(web, R.id.webview);
        assertEquals(ApiUrls.shootRecordUrl, shadowOf(webPage).getLastLoadedUrl());
        shadowOf(webPage).getWebChromeClient().onReceivedTitle(webPage, "page");
        // WebActivity keeps the title it was given even when the page reports another.
        assertEquals("拍摄记录", title(web));

        Activity banner = open(TransparentWebActivity.class, PAGE, null);
        WebView bannerPage = page(banner, R.id.webview);
        assertEquals(PAGE, shadowOf(bannerPage).getLastLoadedUrl());
        shadowOf(bannerPage).getWebChromeClient().onReceivedTitle(bannerPage, "海淀云璟");
        assertEquals("海淀云璟", title(banner));

        Activity progress = open(HBDetailActivity.class, PAGE, null);
        // This screen's WebView has a different id from the others.
        WebView progressPage = page(progress, R.id.pwv_webView);
        assertEquals(PAGE, shadowOf(progressPage).getLastLoadedUrl());
        shadowOf(progressPage).getWebChromeClient().onReceivedTitle(progressPage, "红包详情");
        assertEquals("红包详情", title(progress));
        // Here back=1 closes the screen even when it comes after #.
        shadowOf(progressPage).getWebViewClient().shouldOverrideUrlLoading(progressPage, PAGE + "#back=1");
        assertTrue(progress.isFinishing());
    }
}
