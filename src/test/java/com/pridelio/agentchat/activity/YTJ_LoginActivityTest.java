/*
 * Covers confirming a kiosk login from a scanned code. An unknown code is refused without a
 * record, a known code adds one row to the backend's kioskLogins table, and cancel or back close
 * the screen without adding one. The second test checks that the home menu's kiosk entry only
 * shows a toast and starts nothing, and that the info screen opens.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YTJ_LoginActivityTest {

    /**
     * Opens the confirmation screen the way a scan would, passing the code under the
     * SAOMIAO_MESSAGE extra.
     */
    private static YTJ_LoginActivity scanned(String code) {
        Intent intent = new Intent().putExtra("SAOMIAO_MESSAGE", code);
        return Robolectric.buildActivity(YTJ_LoginActivity.class, intent).setup().get();
    }

    /**
     * Counts kiosk login rows on the backend, so each step can compare against the count taken at
     * the start.
     */
    private static int logins() {
        return TestApp.server().table("kioskLogins").size();
    }

    @Test
    public void confirmShowsMessageThenCancelOrBackClose() {
        TestApp.login("13800000001", "123456");
        int before = logins();
        YTJ_LoginActivity unknown = scanned("KIOSK-9999");
        unknown.findViewById(R.id.yit_login_btn).performClick();
        // An unknown code still ends the screen, but with the invalid-code toast and an unchanged
        // row count.
        TestApp.waitFor(unknown::isFinishing);
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
        assertEquals(before, logins());

        YTJ_LoginActivity kiosk = scanned("KIOSK-0002");
        String texts = TestApp.texts(kiosk);
        // The full text is the assertion message, so a failure shows what the screen actually
        // listed.
        assertTrue(texts, texts.startsWith("一体机登陆\n") && texts.contains("确认登陆\n取消登陆\n"));
        kiosk.findViewById(R.id.yit_login_btn).performClick();
        TestApp.waitFor(kiosk::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // After success the confirmation block is hidden while the button stays visible, even
        // though the screen is finishing.
        assertEquals(View.GONE, kiosk.findViewById(R.id.lin_denglu_gone).getVisibility());
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.yit_login_btn).getVisibility());
        assertEquals(before + 1, logins());
        assertEquals("KIOSK-0002", TestApp.server().table("kioskLogins").get(before).get("qrCodeId"));

        // Cancel and back are each tried on a fresh screen for the same known code. Neither may
        // reach the server, as the unchanged count after the loop shows.
        for (int button : new int[] {R.id.ytj_login_cancel, R.id.iv_back}) {
            YTJ_LoginActivity screen = scanned("KIOSK-0002");
            screen.findViewById(button).performClick();
            assertTrue(screen.isFinishing());
        }
        assertEquals(before + 1, logins());
    }

    @Test
    public void homeMenuKioskEntryToastsAndInfoScreenOpens() {
        TestApp.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupWindow menu = TestApp.homeMenu(main);
        menu.getContentView().findViewById(R.id.yitiji_login).performClick();
        assertFalse(menu.isShowing());
        assertEquals("您点击了一体机登录管理", ShadowToast.getTextOfLatestToast());
        // The menu entry closes the popup and shows a toast, but starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        YTJ_LoginInfoActivity info = Robolectric.buildActivity(YTJ_LoginInfoActivity.class).setup().get();
        assertTrue(TestApp.texts(info).contains("一体机登陆信息"));
    }
}
