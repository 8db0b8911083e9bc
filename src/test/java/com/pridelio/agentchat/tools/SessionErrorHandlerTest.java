package com.pridelio.agentchat.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.RegistActivityTest;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.activity.Regist_data_verifytwoActivity;
import com.pridelio.agentchat.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Session codes from the server (1002 no token, 4006 ended token, 4007 replaced token) lead back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorHandlerTest {

    @Test
    public void sessionCodesReturnToLogin() {
        String phone = "13712340071";
        RegistActivityTest.newAccount(phone, "abc123");
        String replaced = UserPrefs.getInstance(MyApplication.getInstance()).getToken();
        TestApp.login(phone, "abc123");
        for (String token : new String[] {null, "0123456789abcdef0123456789abcdef", replaced}) {
            if (token == null) {
                PreferenceUtils.removeKey("TOKEN");
            } else {
                PreferenceUtils.saveString("TOKEN", token);
            }
            PreferenceUtils.saveString("identifier", "agent");
            Regist_data_verifytwoActivity screen = Robolectric.buildActivity(Regist_data_verifytwoActivity.class).setup().get();
            screen.findViewById(R.id.btn_set_success).performClick();
            TestApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
            assertNull(PreferenceUtils.getString("TOKEN"));
            assertNull(PreferenceUtils.getString("identifier"));
        }
    }
}
