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
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.tools.UserPrefs;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        RegistActivityTest.newAccount("13712340061", "abc123");
        UserPrefs prefs = UserPrefs.getInstance(MyApplication.getInstance());
        String token = prefs.getToken();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.tui_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(prefs.getToken());
        assertNull(TIMManager.getInstance().getLoginUser());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertTrue(screen.isFinishing());
        TestApp.waitFor(() -> RegistActivityTest.http("/Linker/person/getCenter?token=" + token).contains("4006"));
    }
}
