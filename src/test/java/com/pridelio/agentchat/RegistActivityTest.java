/*
 * Robolectric tests for registration, SMS code requests and the broker edit form, all run against
 * the test backend. The captcha and setPassword helpers are also used by LoginActivityTest. The
 * captcha and SMS code are read straight from the backend by device id or phone number, so the
 * tests type the real answers. Every wait polls through TestApp.waitFor, because the screens get
 * their answers asynchronously.
 */
package com.pridelio.agentchat;

import static com.pridelio.agentchat.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.pridelio.agentchat.activity.Regist_data_verifytwoActivity;
import com.pridelio.agentchat.tools.DeviceIdUtils;
import com.pridelio.agentchat.tools.UserPrefs;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /** Waits for the captcha image the screen loads for this device (not one an earlier screen left); returns the device id. */
    public static String captcha(Activity screen) {
        // The captcha is stored under this device id, so the same id is later used to read its
        // text.
        String device = String.valueOf(DeviceIdUtils.getDeviceUuid(screen));
        // Both conditions must hold: the image is on screen and the backend has a captcha for the
        // device.
        TestApp.waitFor(() -> shown(screen.getWindow().getDecorView()) && TestApp.server().captchaText(device) != null);
        return device;
    }

    private static boolean shown(View view) {
        // Searches the view tree depth-first and stops at the first image loaded by Glide.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof GlideBitmapDrawable) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shown(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Captcha, SMS code, then a mismatched and a matching confirmation on a password form; waits until it closes. */
    public static void setPassword(Activity screen, int captchaId, String phone, String password) {
        BackendServer server = TestApp.server();
        type(screen, captchaId, server.captchaText(captcha(screen)));
        screen.findViewById(R.id.btn_get_verify).performClick();
        TestApp.waitFor(() -> server.smsCode(phone) != null);
        type(screen, R.id.forg_verif_code, server.smsCode(phone));
        type(screen, R.id.edit_new_pass, password);
        // Appending "0" makes the confirmation differ; the message that TestApp.submit returns
        // must be the mismatch message.
        type(screen, R.id.edit_affirm_new_pass, password + "0");
        assertEquals("密码输入不一致", TestApp.submit(screen, R.id.btn_confirm));
        type(screen, R.id.edit_affirm_new_pass, password);
        screen.findViewById(R.id.btn_confirm).performClick();
        // The form closes only after the backend accepts the new password.
        TestApp.waitFor(screen::isFinishing);
    }

    @Test
    public void registerThenLogInAndGoToStepTwo() {
        BackendServer server = TestApp.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.new_regist).performClick();
        // Reaches registration through the login screen's button, not by building it directly.
        RegistActivity screen = TestApp.next(login, RegistActivity.class);
        String device = captcha(screen);
        String phone = "13712340001";
        type(screen, R.id.regist_phone, phone);
        type(screen, R.id.regist_Imgcode, server.captchaText(device));
        TextView getCode = screen.findViewById(R.id.btn_get_verify);
        getCode.performClick();
        TestApp.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.verification_code, server.smsCode(phone));
        type(screen, R.id.regist_password, "abc123");
        screen.findViewById(R.id.regist_button).performClick();
        // Registering logs in at once: the step-two screen starts, a token is stored and the
        // identifier is built from the new account id.
        assertEquals(Regist_data_verifytwoActivity.class.getName(), TestApp.started(screen).getComponent().getClassName());
        UserPrefs prefs = UserPrefs.getInstance(screen);
        assertNotNull(prefs.getToken());
        assertTrue(prefs.isMobile());
        String identifier = "agent_" + server.account(phone).get("id");
        assertEquals(identifier, prefs.getIdentifier());
        TestApp.waitFor(() -> identifier.equals(TIMManager.getInstance().getLoginUser()));
    }

    @Test
    public void codeRequestRulesAndCountdown() throws InterruptedException {
        BackendServer server = TestApp.server();
        RegistActivity screen = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String device = captcha(screen);
        TextView getCode = screen.findViewById(R.id.btn_get_verify);
        String phone = "13712340002";
        type(screen, R.id.regist_phone, phone);
        // A three-character captcha is rejected on the device, so the toast is already there with
        // no wait.
        type(screen, R.id.regist_Imgcode, "AB2");
        getCode.performClick();
        assertEquals("请输入正确的图片验证码", ShadowToast.getTextOfLatestToast());
        // A four-character wrong captcha reaches the backend, and its error arrives
        // asynchronously.
        type(screen, R.id.regist_Imgcode, "0000");
        getCode.performClick();
        TestApp.waitFor(() -> "图片验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Waits until the backend holds a captcha for the device again before typing its text.
        TestApp.waitFor(() -> server.captchaText(device) != null);

        type(screen, R.id.regist_Imgcode, server.captchaText(device));
        getCode.performClick();
        TestApp.waitFor(() -> server.smsCode(phone) != null);
        // The button label ends in 秒 while the countdown runs.
        TestApp.waitFor(() -> getCode.getText().toString().endsWith("秒"));
        String code = server.smsCode(phone);
        // A click during the countdown must not send a new code. The sleep leaves time for a
        // request to land, and idling the main looper for 60 s runs the countdown to its end.
        getCode.performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(code, server.smsCode(phone));
        assertEquals("重新发送", getCode.getText().toString());
        // After the countdown, a click sends a code different from the first.
        getCode.performClick();
        TestApp.waitFor(() -> !code.equals(server.smsCode(phone)));
    }

    /** The broker-type edit form, started with the extras it reads, and without them. */
    @Test
    public void editFormFromItsExtras() {
        TestApp.newAccount("13712340021", "abc123");
        // Each row is identity, broker_no and store_code. Identity 2 fills bianma with the store
        // code and identity 3 fills gonghao with the broker number; the other extra is empty, so
        // their concatenation equals the shown value.
        for (String[] extras : new String[][] {{"2", "", "MD001"}, {"3", "ZY1021", ""}}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Regist_data_verifyActivity.class)
                    .putExtra("identity", extras[0]).putExtra("broker_no", extras[1]).putExtra("store_code", extras[2]);
            Regist_data_verifyActivity screen = Robolectric.buildActivity(Regist_data_verifyActivity.class, intent).setup().get();
            EditText field = screen.findViewById(extras[0].equals("2") ? R.id.bianma : R.id.gonghao);
            assertTrue(field.isShown());
            assertEquals(extras[1] + extras[2], field.getText().toString());
            screen.findViewById(R.id.btn_set_success).performClick();
            TestApp.waitFor(screen::isFinishing);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            Map<String, Object> account = TestApp.server().account("13712340021");
            assertEquals(extras[0], String.valueOf(account.get("identity")));
            // The backend stores the value under store_code for identity 2 and under broker_no
            // otherwise.
            assertEquals(extras[1] + extras[2], account.get(extras[0].equals("2") ? "store_code" : "broker_no"));
        }
        // With no extras, the test passes as long as setup does not throw.
        Robolectric.buildActivity(Regist_data_verifyActivity.class).setup();
    }
}
