package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YuyueActivityTest {

    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void submit(Activity add) {
        add.findViewById(R.id.btn_tijiao).performClick();
    }

    @Test
    public void addedAppointmentShowsInTheReloadedList() {
        TestApp.login("13800000003", "654321");
        YuyueActivity list = Robolectric.buildActivity(YuyueActivity.class).setup().get();
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.yuyue_nodata_tip_rl).getVisibility());

        list.findViewById(R.id.jiahao).performClick();
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        AddYuYueActivity add = Robolectric.buildActivity(AddYuYueActivity.class, next).setup().get();
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        add.findViewById(R.id.yuyue_project).performClick();
        pick(0);
        add.findViewById(R.id.yuji_time).performClick();
        TestApp.waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("DateTimePicker") != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> ((TextView) add.findViewById(R.id.text_time)).length() > 0);
        add.findViewById(R.id.tuijian_style).performClick();
        pick(4);
        ((EditText) add.findViewById(R.id.edit_name)).setText("刘女士");
        ((EditText) add.findViewById(R.id.edit_phone)).setText("13911112222");
        submit(add);
        TestApp.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(list).receiveResult(next, Activity.RESULT_OK, new Intent());
        TestApp.waitFor(() -> TestApp.texts(list).contains("刘女士"));
        assertEquals(1, ((ListView) list.findViewById(R.id.list_activity)).getAdapter().getCount());
        assertTrue(TestApp.texts(list).contains("待确认"));
    }
}
