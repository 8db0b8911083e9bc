/*
 * Robolectric tests that drive the login screen against the test backend that TestApp provides.
 * logIn builds a fresh screen for every attempt, types both fields and presses the login button.
 * The tests then check the toast, the started activity, the stored UserPrefs, and the IM login
 * that finishes later. Other tests cover the staff-number dialog, the first back press and the
 * password reset reached from this screen.
 */
package com.pridelio.agentchat;

import static com.pridelio.agentchat.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.UserPrefs;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity screen;

    private void logIn(String account, String password) {
        // Gets the backend before the screen is built, so the screen's requests go to it.
        TestApp.server();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.login_account, account);
        type(screen, R.id.login_password, password);
        screen.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void phoneLogin() {
        // Empty fields are checked in order: an empty account is reported before an empty
        // password.
        logIn("", "");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        logIn("13800000003", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network makes the screen stop before any request. The saved info is
        // put back because later logins in this test need it.
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn("13800000003", "654321");
        assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        logIn("13800000003", "000000");
        // A wrong password is reported only after the backend answers, so the test waits, and no
        // token is stored.
        TestApp.waitFor(() -> "账号/密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, UserPrefs.getInstance(screen).getToken());

        logIn("13800000003", "654321");
        assertEquals(MainActivity.class.getName(), TestApp.started(screen).getComponent().getClassName());
        UserPrefs prefs = UserPrefs.getInstance(screen);
        // A successful login stores a 32-character token together with the account, identifier,
        // signature, agent and identity values.
        assertEquals(32, prefs.getToken().length());
        assertEquals("13800000003", PreferenceUtils.getString("LOGIN_PHONE"));
        assertEquals("agent_1003", prefs.getIdentifier());
        assertFalse(prefs.getUserSign().isEmpty());
        assertEquals("1003", prefs.getAgentId());
        assertEquals("1", prefs.getIdentity());
        assertTrue(prefs.isMobile());
        assertTrue(screen.isFinishing());
        // The IM login completes after the screen has finished, so it is waited for separately.
        TestApp.waitFor(() -> "agent_1003".equals(TIMManager.getInstance().getLoginUser()));
    }

    @Test
    public void staffNumberLogin() {
        logIn("ZY0002", "123456");
        // For this account the dialog appears only after the backend answers. The prefs are
        // already saved before either button is pressed.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("友情提示", shadowOf(dialog).getTitle().toString());
        UserPrefs prefs = UserPrefs.getInstance(screen);
        assertEquals("1002", prefs.getAgentId());
        assertEquals("2", prefs.getIdentity());
        assertFalse(prefs.isMobile());
        assertTrue(prefs.isZhongyuan());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), TestApp.started(screen).getComponent().getClassName());
        TestApp.waitFor(() -> "agent_1002".equals(TIMManager.getInstance().getLoginUser()));

        // Clears the recorded dialog so the next wait cannot find the one from the first round.
        ShadowAlertDialog.reset();
        logIn("ZY0002", "123456");
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button opens registration instead of the main screen, and the login screen
        // closes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(RegistActivity.class.getName(), TestApp.started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** A second press within 2 s would end the process (System.exit), so only the first is pressed here. */
    @Test
    public void firstBackPressWarns() {
        // Empty fields only give a toast here; the call serves just to build a screen.
        logIn("", "");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgottenPassword() {
        String phone = "13712340041";
        // Creates an account with a known password so that the reset can be checked in the backend
        // data.
        TestApp.newAccount(phone, "abc123");
        BackendServer server = TestApp.server();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.forget_pass_btn).performClick();
        ForgetPassActivity forget = TestApp.next(screen, ForgetPassActivity.class);
        type(forget, R.id.edit_mobile, phone);
        // Reuses the registration password flow with the reset screen's captcha field.
        RegistActivityTest.setPassword(forget, R.id.regist_Imgcode, phone, "xyz789");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        assertEquals("xyz789", server.account(phone).get("password"));
    }
}
