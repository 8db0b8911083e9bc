/*
 * Keeps one process-wide wrapper over the SharedPreferences file im_simple_data and reads typed
 * values from it. init must be called with a Context before getInstance, which otherwise throws
 * RuntimeException; later init calls are ignored.
 */
package com.pridelio.agentchat.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 封装sharepreference
 */

public class PrefsStore {

    private static PrefsStore instance;

    /**
     * Static, yet assigned in the constructor, which init runs at most once.
     */
    private static SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("im_simple_data", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two concurrent first calls cannot both create an instance.
     */
    public synchronized static void init(Context context) {
        if (instance == null)
            instance = new PrefsStore(context);
    }

    public static PrefsStore  getInstance() {
        if (instance == null)
            throw new RuntimeException("class should init!");
        return instance;
    }




    public Object get(String key, Object defaultValue) {
        // 按默认值的类型读取
        String type = defaultValue.getClass().getSimpleName();
        if ("Integer".equals(type))
            return prefs.getInt(key, (Integer) defaultValue);
        else if ("Boolean".equals(type))
            return prefs.getBoolean(key, (Boolean) defaultValue);
        else if ("String".equals(type))
            return prefs.getString(key, (String) defaultValue);
        else if ("Float".equals(type))
            return prefs.getFloat(key, (Float) defaultValue);
        else if ("Long".equals(type))
            return prefs.getLong(key, (Long) defaultValue);
        // Any other default type, such as Double or a Set, falls through to null without reading
        // the file.
        return null;
    }

}
