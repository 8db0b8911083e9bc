/*
 * init stores the context, writes app id 0 and port 8000 into SdkConfig, then caches the shared
 * SdkClient instance and its version string in static fields. It is synchronized per object and
 * always returns true.
 */
package com.pridelio.agentchat.app;

import android.content.Context;

public class SdkInitializer {
    public static SdkClient sdkInstance;
    private static final String TAG = SdkInitializer.class.getSimpleName();
    public static String sdkVersion = null;
    static int platform = 2052;
    static String versionName = "1.0";
    static int countryCode = 86;
    static boolean initialized = false;
    Context context = null;

    public synchronized boolean init(Context context) {
        this.context = context;
        initSdk();
        return true;
    }


    private void initSdk() {
        // service app id
        SdkConfig.setAppId(0L);
        SdkConfig.setServerPort(8000);
        sdkInstance = SdkClient.getInstance();
        sdkVersion = sdkInstance.getSdkVersion();
    }
}
