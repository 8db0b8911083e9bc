package com.pridelio.agentchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.pridelio.agentchat.tools.DeviceIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassActivityTest {

    @Test
    public void resetPasswordThenBackToLogin() {
        String phone = "13712340041";
        RegistActivityTest.newAccount(phone, "abc123");
        BackendServer server = TestApp.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pass_btn).performClick();
        ForgetPassActivity screen = Robolectric.buildActivity(ForgetPassActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        String device = String.valueOf(DeviceIdUtils.getDeviceUuid(screen));
        TestApp.waitFor(() -> server.captchaText(device) != null);

        ((EditText) screen.findViewById(R.id.edit_mobile)).setText(phone);
        ((EditText) screen.findViewById(R.id.regist_Imgcode)).setText(server.captchaText(device));
        screen.findViewById(R.id.btn_get_verify).performClick();
        TestApp.waitFor(() -> server.smsCode(phone) != null);
        ((EditText) screen.findViewById(R.id.forg_verif_code)).setText(server.smsCode(phone));
        ((EditText) screen.findViewById(R.id.edit_new_pass)).setText("xyz789");
        EditText confirm = screen.findViewById(R.id.edit_affirm_new_pass);
        confirm.setText("xyz780");
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());

        confirm.setText("xyz789");
        screen.findViewById(R.id.btn_confirm).performClick();
        TestApp.waitFor(screen::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("xyz789", server.account(phone).get("password"));
    }
}
