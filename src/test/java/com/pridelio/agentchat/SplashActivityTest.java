/*
 * Drives the splash screen with Robolectric and checks where it sends the user. With no saved
 * login it opens the login screen. With a saved login it opens the main screen, which then logs
 * into IM. Started from a chat notification, it opens the main screen carrying the chat to open.
 * Each test sets up the backend state first, then starts the splash and lets its delay run.
 */
package com.pridelio.agentchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Kept in a field so a test can check, after the helper returns, that the splash started
     * nothing more.
     */
    private SplashActivity splash;

    private Intent startAfterSplash(Intent intent) {
        splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Runs the main looper two seconds ahead so the splash's delayed step fires; the next
        // started intent is read only after that.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensLogin() {
        TestApp.server();
        Intent next = startAfterSplash(null);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    @Test
    public void withTokenOpensMainAndLogsIntoIm() {
        TestApp.login("13800000001", "123456");
        Intent next = startAfterSplash(null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        TestApp.waitFor(() -> TIMManager.getInstance().getLoginUser() != null);
        assertEquals("agent_1001", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void offlineChatNotificationOpensMainOnceWithTheChat() {
        TestApp.login("13800000001", "123456");
        // Ends the IM session after the app login, so the splash meets a saved login with no live
        // IM user, as when a notification is opened offline.
        TIMManager.getInstance().logout();
        Intent next = startAfterSplash(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("IMOpen", true).putExtra("identifier", "agent_1002"));
        assertEquals("agent_1002", next.getStringExtra("identifier"));
        assertTrue(next.getBooleanExtra("isopenim", false));
        // Null here means the splash started the main screen once, and not again after the IM
        // login completes.
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestApp.waitFor(() -> TIMManager.getInstance().getLoginUser() != null);
    }
}
