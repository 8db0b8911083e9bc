// Small working replacement of the Tencent IM SDK (in-process chat cloud), written from the project's calls.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<TIMMessage>();
    private long unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    public synchronized void setReadMessage() {
        unread = 0;
    }

    /** Stores the message as Sending; the cloud answers on the main thread. Without a login it fails. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        final String self = TIMManager.getInstance().getLoginUser();
        msg.attach(this, self, true, TIMMessageStatus.Sending);
        synchronized (this) {
            messages.add(msg);
        }
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // This stub only checks that the same user is still logged in. The real SDK sends
                // through the IM cloud and can fail for other reasons.
                if (self == null || !self.equals(TIMManager.getInstance().getLoginUser())) {
                    msg.setStatus(TIMMessageStatus.SendFail);
                    callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                } else {
                    msg.setStatus(TIMMessageStatus.SendSucc);
                    callBack.onSuccess(msg);
                }
            }
        });
    }

    /** Up to count messages older than lastMsg (all when it is null), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callBack) {
        final List<TIMMessage> result = new ArrayList<TIMMessage>();
        synchronized (this) {
            int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    synchronized void receive(TIMMessage msg) {
        msg.attach(this, peer, false, TIMMessageStatus.SendSucc);
        messages.add(msg);
        unread++;
    }
}
