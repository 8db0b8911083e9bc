/*
 * Stores trimmed strings in a private preference file named "SPDatas". Null keys are ignored, and
 * missing values read back as an empty string.
 */
package com.pridelio.agentchat.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.pridelio.agentchat.app.MyApplication;

/**
 * SharedPreferences 工具
 */
public class SpUtils {

    /**
     * Passed to getSharedPreferences on every call; while it is null, the getter uses
     * MyApplication's instance.
     */
    private static Application application;

    /**
     * 获取 SharedPreferences 对象
     *
     * @param application
     * @param spName
     * @return
     */
    public static SharedPreferences getSharedPreferences(Application application, String spName) {
        if (application == null) {
            // Assigning the parameter does not fill the static field, so this fallback runs again
            // on each call.
            application = MyApplication.getInstance();
        }
        return application.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * put String 数据
     *
     * @param key
     * @param value
     */
    public static void putString(String key, String value) {
        if (key != null) {
            SharedPreferences sp = getSharedPreferences(application, "SPDatas");
            // Leading and trailing whitespace is dropped before saving, and a null value throws
            // NullPointerException.
            sp.edit().putString(key, value.trim()).commit();
        }
    }

    /**
     * 获取 String
     *
     * @param key
     * @return
     */
    public static String getString(String key) {
        if (key == null) {
            return "";
        } else {
            SharedPreferences sp = getSharedPreferences(application, "SPDatas");
            // Returns "" both for a null key and for a missing key, so an absent entry cannot be
            // told apart from a stored empty one.
            return sp.getString(key, "");
        }
    }

    /**
     * 删除 String
     *
     * @param key
     */
    public static void removeString(String key) {
        if (key != null) {
            SharedPreferences sp = getSharedPreferences(application, "SPDatas");
            sp.edit().remove(key).commit();
        }
    }
}
