/*
 * Each method forwards to android.util.Log only while the static showLog flag is true; the flag is
 * public and mutable, so setting it to false silences all four levels.
 */
package com.pridelio.agentchat.tools;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

    public static boolean showLog = true;

    public static void d(String tag, String msg) {
        if (showLog) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (showLog) Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (showLog) Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (showLog) Log.v(tag, msg);
    }
}
