/*
 * A Robolectric test of DialogUtils.showDatePicker on a bare Activity, reading the confirmed date
 * through the callback.
 */
package com.pridelio.agentchat.tools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.rebuild.home.ui.calendar.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void datePickerOpenedWithoutADateConfirmsTheDayItShows() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda hand back its result.
        String[] picked = new String[1];
        // Confirming without changes returns the given date exactly, with month and day left
        // unpadded.
        DialogUtils.showDatePicker(screen, "2030-1-15", (dialog, date) -> picked[0] = date);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_datePicker_confirm).performClick();
        assertEquals("2030-1-15", picked[0]);

        // With an empty date the picker opens on a default day. After moving to the next month,
        // the expected value is read back from the CalendarView instead of being fixed.
        DialogUtils.showDatePicker(screen, "", (dialog, date) -> picked[0] = date);
        Dialog picker = ShadowDialog.getLatestDialog();
        CalendarView calendar = picker.findViewById(R.id.date_picker_calendarView);
        picker.findViewById(R.id.iv_date_picker_next_month).performClick();
        picker.findViewById(R.id.tv_datePicker_confirm).performClick();
        assertEquals(calendar.getSelectYear() + "-" + calendar.getSelectMonth() + "-" + calendar.getSelectDay(), picked[0]);
    }
}
