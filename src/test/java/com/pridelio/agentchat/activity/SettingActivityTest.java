/*
 * Checks that every way of leaving a session clears the saved token and lands on the login screen.
 * The cases are a logout through a confirmation dialog, a password change, and three bad-token
 * cases raised from a registration step. Each test first creates or logs in an account through
 * TestApp, which leaves a token saved under "TOKEN" in PreferenceUtils. Where it matters, the
 * backend is then asked whether the old token still works.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.RegistActivityTest;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Settings: logout and change password; session codes from any screen lead back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Creates an account for the given phone with a fixed password, which leaves its token saved,
     * and then opens the settings screen under that session.
     */
    private SettingActivity settings(String phone) {
        TestApp.newAccount(phone, "abc123");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Calls the backend's profile endpoint with the given token. A reply containing 4006 (the
     * unknown-token code listed on the session test) is taken as proof that the server no longer
     * accepts the token.
     */
    private static boolean ended(String token) {
        return TestApp.http("/Linker/person/getCenter?token=" + token).contains("4006");
    }

    @Test
    public void logout() {
        SettingActivity screen = settings("13712340061");
        String token = PreferenceUtils.getString("TOKEN");
        screen.findViewById(R.id.tui_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // TestApp.started returns the intent the settings screen launched, which must name the
        // login screen.
        Intent next = TestApp.started(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(PreferenceUtils.getString("TOKEN"));
        assertNull(TIMManager.getInstance().getLoginUser());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertTrue(screen.isFinishing());
        // Polled with waitFor rather than asserted at once, because the server-side logout may
        // land after the screen has already finished.
        TestApp.waitFor(() -> ended(token));
    }

    @Test
    public void changePassword() {
        String phone = "13712340051";
        SettingActivity settings = settings(phone);
        String token = PreferenceUtils.getString("TOKEN");
        BackendServer server = TestApp.server();
        settings.findViewById(R.id.lin_set_passw).performClick();
        SetPassActivity screen = TestApp.next(settings, SetPassActivity.class);
        // Reuses the registration test's password helper, passing this screen's image-code field
        // id and the account's phone, to enter the new password.
        RegistActivityTest.setPassword(screen, R.id.forg_verif_Imgcode, phone, "new456");
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The backend account row must now hold the new password, and the old token must be gone
        // on both the device and the server.
        assertEquals("new456", server.account(phone).get("password"));
        assertNull(PreferenceUtils.getString("TOKEN"));
        assertTrue(ended(token));
    }

    /** 1002 no token, 4006 unknown token, 4007 token replaced by a later login; here from the registration step. */
    @Test
    public void sessionCodesReturnToLogin() {
        TestApp.newAccount("13712340071", "abc123");
        // Kept before logging in again, so that on the third pass it plays a token superseded by a
        // later login (4007).
        String replaced = PreferenceUtils.getString("TOKEN");
        TestApp.login("13712340071", "abc123");
        // A null entry means the key is removed entirely (1002). The 32-character hex string is a
        // token the server never issued (4006).
        for (String token : new String[] {null, "0123456789abcdef0123456789abcdef", replaced}) {
            if (token == null) {
                PreferenceUtils.removeKey("TOKEN");
            } else {
                PreferenceUtils.saveString("TOKEN", token);
            }
            // Each pass opens a fresh registration-step screen so that its click sends whichever
            // token was just stored. After the session error the screen must start login, finish
            // itself and clear the token, leaving the next pass to store its own.
            Regist_data_verifytwoActivity screen = Robolectric.buildActivity(Regist_data_verifytwoActivity.class).setup().get();
            screen.findViewById(R.id.btn_set_success).performClick();
            assertEquals(LoginActivity.class.getName(), TestApp.started(screen).getComponent().getClassName());
            assertTrue(screen.isFinishing());
            assertNull(PreferenceUtils.getString("TOKEN"));
        }
    }
}
