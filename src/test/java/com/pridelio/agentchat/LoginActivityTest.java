package com.pridelio.agentchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pridelio.agentchat.tools.UserPrefs;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity screen;

    private void logIn(String account, String password) {
        TestApp.server();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
    }

    private Intent next() {
        TestApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void phoneLogin() {
        logIn("", "");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        logIn("13800000003", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn("13800000003", "654321");
        assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        logIn("13800000003", "000000");
        TestApp.waitFor(() -> "账号/密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, UserPrefs.getInstance(screen).getToken());

        logIn("13800000003", "654321");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        UserPrefs prefs = UserPrefs.getInstance(screen);
        assertEquals(32, prefs.getToken().length());
        assertEquals("agent_1003", prefs.getIdentifier());
        assertFalse(prefs.getUserSign().isEmpty());
        assertEquals("1003", prefs.getAgentId());
        assertEquals("1", prefs.getIdentity());
        assertTrue(prefs.isMobile());
        assertTrue(screen.isFinishing());
        TestApp.waitFor(() -> "agent_1003".equals(TIMManager.getInstance().getLoginUser()));
    }

    @Test
    public void staffNumberLoginThenContinue() {
        logIn("ZY0002", "123456");
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("友情提示", shadowOf(dialog).getTitle().toString());
        UserPrefs prefs = UserPrefs.getInstance(screen);
        assertEquals("1002", prefs.getAgentId());
        assertEquals("2", prefs.getIdentity());
        assertFalse(prefs.isMobile());
        assertTrue(prefs.isZhongyuan());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        TestApp.waitFor(() -> "agent_1002".equals(TIMManager.getInstance().getLoginUser()));
    }

    @Test
    public void staffNumberLoginThenRegister() {
        logIn("ZY0002", "123456");
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(RegistActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backTwiceQuits() {
        TestApp.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
