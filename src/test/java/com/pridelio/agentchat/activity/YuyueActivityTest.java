/*
 * Books an appointment through the add screen and checks that the list reloads with it. The
 * submissions follow the order in which the form validates its fields. The list starts the add
 * screen for a result, and handing that result back is what triggers the reload. A second test
 * points the server property at a path that fails, and checks that the loading dialog still
 * closes.
 */
package com.pridelio.agentchat.activity;

import static com.pridelio.agentchat.TestApp.choose;
import static com.pridelio.agentchat.TestApp.submit;
import static com.pridelio.agentchat.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class YuyueActivityTest {

    /**
     * Opens the date and time picker and waits for its fragment under the DateTimePicker tag. It
     * then accepts the default value with the positive button and waits until the chosen time
     * appears in text_time, so later submits see a time.
     */
    private static void pickTime(AddYuYueActivity add) {
        add.findViewById(R.id.yuji_time).performClick();
        TestApp.waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("DateTimePicker") != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> ((TextView) add.findViewById(R.id.text_time)).length() > 0);
    }

    /** The empty list, then a booking with the message each missing field gives, then the reloaded list. */
    @Test
    public void addedAppointmentShowsInTheReloadedList() {
        TestApp.login("13800000003", "654321");
        YuyueActivity list = Robolectric.buildActivity(YuyueActivity.class).setup().get();
        // The list loads behind a dialog. Once the dialog has closed, the empty-state tip must be
        // showing for an account with no bookings yet.
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.yuyue_nodata_tip_rl).getVisibility());

        list.findViewById(R.id.jiahao).performClick();
        // Taken from the for-result record, so the same intent can be used later to hand the
        // result back to the list.
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        AddYuYueActivity add = Robolectric.buildActivity(AddYuYueActivity.class, next).setup().get();
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请选择项目", submit(add, R.id.btn_tijiao));
        choose(add, R.id.yuyue_project, 0);
        assertEquals("请填写姓名", submit(add, R.id.btn_tijiao));
        type(add, R.id.edit_name, "刘女士");
        // Empty, ten digits, a number starting with 12, and twelve digits all give the same
        // message. Each phone is the assertion label, so a failing case names itself.
        for (String phone : new String[]{"", "1391111222", "12911112222", "139111122223"}) {
            type(add, R.id.edit_phone, phone);
            assertEquals(phone, "请填写正确的手机号码", submit(add, R.id.btn_tijiao));
        }
        type(add, R.id.edit_phone, "13911112222");
        assertEquals("请填写预计到达时间", submit(add, R.id.btn_tijiao));
        pickTime(add);
        assertEquals("请选择推荐类型", submit(add, R.id.btn_tijiao));
        choose(add, R.id.tuijian_style, 4);
        submit(add, R.id.btn_tijiao);
        TestApp.waitFor(add::isFinishing);
        // A successful booking closes the add screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Delivering RESULT_OK for the recorded request makes the list fetch again, and only after
        // that does the new name appear as a single row marked as awaiting confirmation.
        shadowOf(list).receiveResult(next, Activity.RESULT_OK, new Intent());
        TestApp.waitFor(() -> TestApp.texts(list).contains("刘女士"));
        assertEquals(1, ((ListView) list.findViewById(R.id.list_activity)).getAdapter().getCount());
        assertTrue(TestApp.texts(list).contains("待确认"));
    }

    /** The project list can't be had: its spinner closes, so the form stays usable. */
    @Test
    public void failedProjectListClosesTheSpinner() {
        TestApp.login("13800000003", "654321");
        String server = TestApp.server().url();
        // Setting agentchat.server to a missing path under the test server makes the add screen's
        // project-list request fail. The finally block restores the value so later tests reach the
        // server again.
        System.setProperty("agentchat.server", server + "/gone");
        try {
            Robolectric.buildActivity(AddYuYueActivity.class).setup();
            // The test passes once the loading dialog closes despite the failure; it makes no
            // other assertion.
            TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("agentchat.server", server);
        }
    }
}
