/*
 * Base for the app's screens. Each instance joins MyApplication.activityStack when created and
 * leaves it when destroyed, so finishAllActivities can reach it.
 */
package com.pridelio.agentchat.app;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

/**
 * 页面基类：登记到MyApplication的页面栈
 */
public class MyBaseActivity extends FragmentActivity {

    protected String logTag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeActivity(this);
        super.onDestroy();
    }
}
