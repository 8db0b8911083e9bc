/*
 * Process-wide SDK settings held in mutable statics; appId and retryCount stay at -1 until set,
 * and SdkInitializer sets appId to 0 and port to 8000.
 */
package com.pridelio.agentchat.app;

public class SdkConfig {
    public static long appId = -1;
    public static int retryCount = -1;
    public static String countryCode = "86";
    public static int platformCode = 2052;
    public static int serverPort = 8000;
    public static String apiVersion = "1.0";


    public static void setAppId(long appid) {
        appId = appid;
    }

    public static void setServerPort(int serverPort) {
        SdkConfig.serverPort = serverPort;
    }
}
