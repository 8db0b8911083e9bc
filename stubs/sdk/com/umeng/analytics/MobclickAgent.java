// Stand-in for the Umeng analytics SDK: starting it does nothing, no usage data leaves the app.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channel) {
        }
    }
}
