/*
 * Keeps one process-wide map from IM identifier to a contact's display name: setDisplayName fills
 * it, getDisplayName reads it, and logout empties it. Every access goes through a synchronized
 * method on the single instance, so threads that write and read names see one consistent map.
 */
package com.pridelio.agentchat.im;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 微聊联系人的显示名：联系人列表载入或聊天页打开时记下对方的名字，通知栏按IM账号取名字
 */
public class ImManager {

    private static ImManager instance;

    private final Map<String, String> displayNames = new HashMap<String, String>();

    public static synchronized ImManager getInstance() {
        if (instance == null) {
            instance = new ImManager();
        }
        return instance;
    }

    /**
     * An empty identifier or name is ignored, so a blank name never wipes a known one. A repeated
     * identifier overwrites the earlier name.
     */
    public synchronized void setDisplayName(String identifier, String name) {
        if (!TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(name)) {
            displayNames.put(identifier, name);
        }
    }

    /** The remembered name, or the IM identifier itself when none is known. */
    public synchronized String getDisplayName(String identifier) {
        String name = displayNames.get(identifier);
        return name != null ? name : identifier;
    }

    /** Forgets the names of the signed-out account. */
    public synchronized void logout() {
        displayNames.clear();
    }
}
