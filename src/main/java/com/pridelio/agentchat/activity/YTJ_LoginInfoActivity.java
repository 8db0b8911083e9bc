/*
 * Shows the kiosk login info layout and does nothing beyond inflating activity_ytj__login_info.
 */
package com.pridelio.agentchat.activity;

import android.os.Bundle;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;

public class YTJ_LoginInfoActivity extends MyBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytj__login_info);
    }
}
