package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.RegistActivityTest;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.tools.DeviceIdUtils;
import com.pridelio.agentchat.tools.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SetPassActivityTest {

    @Test
    public void changePasswordThenBackToLogin() {
        String phone = "13712340051";
        RegistActivityTest.newAccount(phone, "abc123");
        String token = UserPrefs.getInstance(MyApplication.getInstance()).getToken();
        BackendServer server = TestApp.server();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.lin_set_passw).performClick();
        SetPassActivity screen = Robolectric.buildActivity(SetPassActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        String device = String.valueOf(DeviceIdUtils.getDeviceUuid(screen));
        TestApp.waitFor(() -> server.captchaText(device) != null);

        ((EditText) screen.findViewById(R.id.forg_verif_Imgcode)).setText(server.captchaText(device));
        screen.findViewById(R.id.btn_get_verify).performClick();
        TestApp.waitFor(() -> server.smsCode(phone) != null);
        TestApp.waitFor(() -> ((TextView) screen.findViewById(R.id.btn_get_verify)).getText().toString().endsWith("秒"));
        ((EditText) screen.findViewById(R.id.forg_verif_code)).setText(server.smsCode(phone));
        ((EditText) screen.findViewById(R.id.edit_new_pass)).setText("new456");
        EditText confirm = screen.findViewById(R.id.edit_affirm_new_pass);
        confirm.setText("new465");
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());

        confirm.setText("new456");
        screen.findViewById(R.id.btn_confirm).performClick();
        TestApp.waitFor(screen::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("new456", server.account(phone).get("password"));
        assertNull(UserPrefs.getInstance(screen).getToken());
        assertTrue(RegistActivityTest.http("/Linker/person/getCenter?token=" + token).contains("4006"));
    }
}
