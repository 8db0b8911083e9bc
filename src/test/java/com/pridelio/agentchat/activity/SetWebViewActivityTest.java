/*
 * Drives a web-page screen and a settings home screen under Robolectric. The page is started with
 * a url extra. Its WebView's recorded client is then asked to handle two further links, and each
 * screen's visible texts are compared with what it should show.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetWebViewActivityTest {

    @Test
    public void webPageAndSettingHomeOpenWithTheirLayouts() {
        String url = "http://h5.agent.example/Formal/Linker/APP/card.html?user_id=1001";
        SetWebViewActivity page = Robolectric.buildActivity(SetWebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertTrue(TestApp.texts(page).contains("我的二维码"));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Calling the recorded client's shouldOverrideUrlLoading directly exercises the screen's
        // own link routing. An ordinary link is loaded into the same WebView. A link carrying the
        // back query parameter instead closes the screen, as the next two asserts show.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.agent.example/next.html");
        assertEquals("http://h5.agent.example/next.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.agent.example/done.html?back=1");
        assertTrue(page.isFinishing());

        SettingHomeActivity home = Robolectric.buildActivity(SettingHomeActivity.class).setup().get();
        assertEquals("设置首页\n", TestApp.texts(home));
    }
}
