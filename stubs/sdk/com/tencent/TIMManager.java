// Small working replacement of the Tencent IM SDK (in-process chat cloud), written from the project's calls.
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each user's conversations in memory for the life of the process. Callbacks and listeners
 * run on the main thread. A message from another user enters through {@link #deliver}, a kick
 * from another device through {@link #forceOffline}.
 */
public class TIMManager {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_APP_ID = 6017;
    static final int ERR_INVALID_USER_SIG = 70001;

    private static final TIMManager instance = new TIMManager();

    private final Map<String, List<TIMConversation>> conversationsByUser = new HashMap<String, List<TIMConversation>>();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private TIMUserStatusListener userStatusListener;
    private TIMOfflinePushSettings offlinePushSettings;
    private String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    /** The identifier and user sig must be non-empty and the user's app id the one given here. */
    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack callBack) {
        final int code;
        final String desc;
        // Any non-empty user sig is accepted here, and only the app id is compared, while the real
        // SDK fails the login when the server rejects the sig.
        if (user == null || TextUtils.isEmpty(user.getIdentifier()) || TextUtils.isEmpty(userSig)) {
            code = ERR_INVALID_USER_SIG;
            desc = "identifier or user sig is empty";
        } else if (!String.valueOf(sdkAppId).equals(user.getAppIdAt3rd())) {
            code = ERR_INVALID_APP_ID;
            desc = "sdk app id " + sdkAppId + " does not match the user's " + user.getAppIdAt3rd();
        } else {
            code = 0;
            desc = null;
            synchronized (this) {
                loginUser = user.getIdentifier();
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(code, desc);
                }
            }
        });
    }

    public synchronized void logout() {
        loginUser = null;
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    /**
     * Only kept in memory in this stub, and no server is told, whereas the real SDK hands these
     * settings to the IM service.
     */
    public synchronized void configOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public synchronized TIMOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public synchronized void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public synchronized long getConversationCount() {
        return conversations().size();
    }

    public synchronized TIMConversation getConversationByIndex(long index) {
        return conversations().get((int) index);
    }

    /** Without a login the conversation is not kept, and sending in it fails. */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        for (TIMConversation conversation : conversations()) {
            if (conversation.getType() == type && conversation.getPeer().equals(peer)) {
                return conversation;
            }
        }
        TIMConversation conversation = new TIMConversation(type, peer);
        if (loginUser != null) {
            conversations().add(conversation);
        }
        return conversation;
    }

    /**
     * A text from user fromIdentifier to the logged-in user: stored in their C2C conversation,
     * counted unread, then handed to the message listeners on the main thread.
     */
    public void deliver(String fromIdentifier, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        final TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        synchronized (this) {
            if (loginUser == null) {
                throw new IllegalStateException("no IM user is logged in");
            }
            getConversation(TIMConversationType.C2C, fromIdentifier).receive(msg);
        }
        post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> msgs = Collections.singletonList(msg);
                for (TIMMessageListener listener : messageListeners) {
                    if (listener.onNewMessages(msgs)) {
                        break;
                    }
                }
            }
        });
    }

    /** Another device logs in as this user: the session ends and the status listener is told. Returns false without a login. */
    public boolean forceOffline() {
        final TIMUserStatusListener listener;
        synchronized (this) {
            if (loginUser == null) {
                return false;
            }
            loginUser = null;
            listener = userStatusListener;
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onForceOffline();
                }
            });
        }
        return true;
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private List<TIMConversation> conversations() {
        if (loginUser == null) {
            return new ArrayList<TIMConversation>();
        }
        List<TIMConversation> list = conversationsByUser.get(loginUser);
        if (list == null) {
            list = new ArrayList<TIMConversation>();
            conversationsByUser.put(loginUser, list);
        }
        return list;
    }
}
