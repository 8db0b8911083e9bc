/*
 * A builder-configured picker shown as a retained DialogFragment. DateTimePickerBuilder collects
 * the fragment manager, listener, time flag and start date, and build hands them to a
 * DateTimePicker. show creates a PickerDialogFragment that reads those values through its picker
 * field. The positive button and onDismiss together ensure the listener hears onDateSelected or
 * onCancel, never both, for each showing.
 */
package com.pridelio.agentchat.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog, with an hour and minute picker below it when time is shown. Confirming reports
 * the picked moment (seconds zero; without time the initial time of day is kept), cancelling or
 * dismissing reports onCancel.
 */
public class DateTimePicker {

    private final FragmentManager fragmentManager;
    private final DateSelectListener listener;
    private final boolean showTime;
    private final Date initialDate;

    private DateTimePicker(DateTimePickerBuilder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        showTime = builder.showTime;
        initialDate = builder.initialDate;
    }

    public void show() {
        PickerDialogFragment fragment = new PickerDialogFragment();
        fragment.picker = this;
        // The picker is held in a plain field, not in arguments. Retaining the fragment keeps that
        // field across configuration changes; a recreated fragment would have a null picker.
        fragment.setRetainInstance(true);
        // The tag DateTimePicker is fixed, so each call to show adds another fragment under the
        // same tag.
        fragment.show(fragmentManager, "DateTimePicker");
    }

    public static class PickerDialogFragment extends DialogFragment {

        private DateTimePicker picker;
        /**
         * Set by the positive button so that the onDismiss that follows does not also report a
         * cancel.
         */
        private boolean selected;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // One Calendar, seeded with initialDate, fills the pickers and later builds the result
            // in the button handler.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(picker.initialDate);
            final DatePicker datePicker = new DatePicker(getActivity());
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Created and filled even when showTime is false, because the confirm handler always
            // reads hour and minute from it.
            final TimePicker timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(true);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));

            LinearLayout content = new LinearLayout(getActivity());
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(datePicker);
            if (picker.showTime) {
                content.addView(timePicker);
            }
            return new AlertDialog.Builder(getActivity())
                    .setView(content)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selected = true;
                            // The date comes from the DatePicker and the time from the TimePicker,
                            // whether or not it is shown. Seconds and milliseconds are zeroed, so
                            // confirming 9:05 gives exactly 9:05:00.000.
                            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getHour(), timePicker.getMinute(), 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            if (picker.listener != null) {
                                picker.listener.onDateSelected(calendar.getTime());
                            }
                        }
                    })
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Runs after every close, including after a confirm. The 取消 button has no listener of
            // its own but dismisses the dialog, and back does the same; both land here with
            // selected false and report onCancel.
            if (!selected && picker.listener != null) {
                picker.listener.onCancel();
            }
        }
    }

    public static class DateTimePickerBuilder {

        private final FragmentManager fragmentManager;
        private DateSelectListener listener;
        private boolean showTime;
        /**
         * Defaults to the moment the builder was created.
         */
        private Date initialDate = new Date();

        public DateTimePickerBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public DateTimePickerBuilder setListener(DateSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public DateTimePickerBuilder setShowTime(boolean showTime) {
            this.showTime = showTime;
            return this;
        }

        public DateTimePickerBuilder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public DateTimePicker build() {
            return new DateTimePicker(this);
        }
    }
}
