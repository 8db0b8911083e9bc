/*
 * onDateSelected receives the confirmed moment, and onCancel runs when the dialog closes without a
 * confirm.
 */
package com.pridelio.agentchat.datetimepicker;

import java.util.Date;

/**
 * Told what a {@link DateTimePicker} ended with.
 */
public interface DateSelectListener {
    void onDateSelected(Date date);

    void onCancel();
}
