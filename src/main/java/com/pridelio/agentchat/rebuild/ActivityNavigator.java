/*
 * Starts the activity class cls from context, copying the bundle's extras into the intent; a null
 * bundle starts it with no extras.
 */
package com.pridelio.agentchat.rebuild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class ActivityNavigator {

    public static void start(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
