/*
 * Logs in, opens the street-scape menu and clicks each entry, checking which activity it starts.
 * Three entries open WebActivity with a url that names their page, the user type and the token
 * saved by the login, and the shown page text must begin with that page's title. The invite entry
 * opens the QR screen, and its share button shares a page url without a token. The click helper
 * wraps TestApp.click with the class check and returns the intent, so the next screen can be built
 * from it.
 */
package com.pridelio.agentchat.rebuild.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreetScapeActivityTest {

    /**
     * Clicks the view with the given id, asserts that the started intent targets the expected
     * class, and returns that intent for building the next screen.
     */
    private static Intent click(StreetScapeActivity menu, int id, Class<?> expected) {
        Intent next = TestApp.click(menu, id);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void menuOpensEveryPartAndTheInviteQrShares() {
        TestApp.login("13800000001", "123456");
        // This token is saved by the login above, and each menu web url must carry it.
        String token = PreferenceUtils.getString("TOKEN");
        StreetScapeActivity menu = Robolectric.buildActivity(StreetScapeActivity.class).setup().get();

        click(menu, R.id.tv_apply_shoot, HomePhotoActivity.class);
        // Each row holds a view id as text, parsed back below, then the page the url must name,
        // then the title the page text must start with.
        String[][] pages = {
                {"" + R.id.tv_shoot_records, "shootRecord.html", "拍摄记录"},
                {"" + R.id.tv_share_invitation_shoot, "share_shoot.html", "分享邀拍"},
                {"" + R.id.tv_invitation_name_list, "invite_list.html", "邀拍名单"}};
        for (String[] page : pages) {
            Intent web = click(menu, Integer.parseInt(page[0]), WebActivity.class);
            assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains(page[1] + "?user_type=1&token=" + token));
            WebActivity shown = Robolectric.buildActivity(WebActivity.class, web).setup().get();
            assertTrue(TestApp.texts(shown).startsWith(page[2]));
        }

        Intent qr = click(menu, R.id.tv_scan_invitation, ShareQrcodeActivity.class);
        ShareQrcodeActivity invite = Robolectric.buildActivity(ShareQrcodeActivity.class, qr).setup().get();
        ImageView code = invite.findViewById(R.id.iv_share_qcrode);
        // The QR image is set some time after the screen is built, so the share click waits until
        // the image has a drawable.
        TestApp.waitFor(() -> code.getDrawable() != null);
        invite.findViewById(R.id.btn_share).performClick();
        // Unlike the menu's web pages, the shared url carries the user type but no token.
        assertEquals("http://h5.agent.example/Formal/Linker/APP/share_shoot.html?user_type=1", ShareAction.last.getTargetUrl());
    }
}
