/*
 * Reads and writes the app's default SharedPreferences through the application instance, and
 * commits each change synchronously. Strings are stored Base64-encoded and decoded again on read,
 * while booleans are stored as they are. clearAll wipes the whole default file.
 */
package com.pridelio.agentchat.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pridelio.agentchat.app.MyApplication;

import org.apache.commons.codec.binary.Base64;

/**
 * Preference使用管理
 * <p/>
 * (1) Preference的使用默认放在/data/data/[package_name]/shared_prefs路径下的xml文件。如果是模拟器，你的root权限，用DDMS的File explorer你能找到这个文件夹；
 * (2) Preference支持Int，Boolean，Float，Long，String以及String Set的数据类型；
 */

public class PreferenceUtils {

    /*保存Base64字符串*/
    public static void saveString(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        // value must not be null. Its bytes use the platform default charset, and getString
        // decodes them with the same charset.
        editor.putString(key, new String(Base64.encodeBase64((value.getBytes()))));
        editor.commit();
    }

    /*获取字符串，并解码*/
    public static String getString(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        // A missing key returns null; otherwise the stored text is Base64-decoded back into the
        // original string.
        return sp.getString(key, null) != null ? new String(Base64.decodeBase64(sp.getString(key, null).getBytes())) : null;
    }

    /*保存布尔值*/
    public static void saveBoolean(String key, Boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /*获取布尔值*/
    public static boolean getBoolean(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        // A key that was never saved reads as false.
        return sp.getBoolean(key, false);
    }

    public static boolean getBooleanThenRemove(String key, Boolean removeFlag) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        Boolean flag = sp.getBoolean(key, false);
        // The value is read before the key is removed, so the caller still gets it; a null
        // removeFlag throws when it is unboxed.
        if (removeFlag) {
            removeKey(key);
        }
        return flag;
    }

    /*删除键值*/
    public static void removeKey(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }
    /*删除所有*/

    public static void clearAll() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the default preferences, both the Base64 strings and the booleans.
        editor.clear();
        editor.commit();
    }
}
