/*
 * Calls only the base onCreate; it sets no layout and wires no views.
 */
package com.pridelio.agentchat.rebuild.home;

import android.os.Bundle;

import com.pridelio.agentchat.app.MyBaseActivity;

public class TimeSlotActivity extends MyBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
