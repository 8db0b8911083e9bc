/*
 * Drives registration step 2, where a new account picks its identity. It can be personal, a store
 * member with a store code set through a slip switch, or store staff with a job number set through
 * a company choice. open creates the account and builds the screen, or with a null phone rebuilds
 * the screen for the account already logged in. submit clears old alerts and waits until the
 * screen finishes or shows an alert. next reads the screen's started activities one by one through
 * TestApp.started.
 */
package com.pridelio.agentchat.activity;

import static com.pridelio.agentchat.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Registration step 2, started as RegistActivity starts it, after the new account has logged in. */
@RunWith(RobolectricTestRunner.class)
public class Regist_data_verifytwoActivityTest {

    private Regist_data_verifytwoActivity screen;

    private void open(String phone) {
        // A null phone skips account creation, so one test can submit twice for the same account.
        if (phone != null) {
            TestApp.newAccount(phone, "abc123");
        }
        screen = Robolectric.buildActivity(Regist_data_verifytwoActivity.class).setup().get();
    }

    private void submit() {
        // Clearing first keeps an alert from an earlier submit from satisfying the wait below.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.btn_set_success).performClick();
        TestApp.waitFor(() -> screen.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private String next() {
        return TestApp.started(screen).getComponent().getClassName();
    }

    @Test
    public void personalThenNumbered() {
        open("13712340011");
        submit();
        assertEquals(Regist_ZiliaoEditActivity.class.getName(), next());
        // A personal submit starts step 3 and then the main screen, read in that order, and sets
        // identity to 1.
        assertEquals(MainActivity.class.getName(), next());
        assertEquals("1", String.valueOf(TestApp.server().account("13712340011").get("identity")));

        open(null);
        View slip = screen.findViewById(R.id.slipbutton);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point toggle the slip button, which reveals the store-code
        // field.
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(screen.findViewById(R.id.bianma).isShown());
        type(screen, R.id.bianma, "MD002");
        submit();
        assertEquals(Regist_ZiliaoEditActivity.class.getName(), next());
        Map<String, Object> account = TestApp.server().account("13712340011");
        // The second submit changes the same account's identity to 2 and records the store code.
        assertEquals("2", String.valueOf(account.get("identity")));
        assertEquals("MD002", account.get("store_code"));
    }

    @Test
    public void storeWithJobNumber() {
        open("13712340013");
        // Company option 1 reveals the job-number field.
        TestApp.choose(screen, R.id.hz_name, 1);
        assertTrue(screen.findViewById(R.id.gonghao).isShown());
        type(screen, R.id.gonghao, "ZY0002");
        submit();
        // A job number already in use produces an alert instead of finishing; its positive button
        // starts ShensuActivity.
        AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此工号已被使用，为了您的权益，请尽快进行申诉！", shadowOf(taken).getMessage().toString());
        taken.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ShensuActivity.class.getName(), next());

        open(null);
        TestApp.choose(screen, R.id.hz_name, 1);
        type(screen, R.id.gonghao, "ZY1013");
        submit();
        // A free job number continues to step 3 and saves identity 3 with broker_no.
        assertEquals(Regist_ZiliaoEditActivity.class.getName(), next());
        Map<String, Object> account = TestApp.server().account("13712340013");
        assertEquals("3", String.valueOf(account.get("identity")));
        assertEquals("ZY1013", account.get("broker_no"));
    }
}
