// Small working replacement of the Tencent IM SDK (in-process chat cloud), written from the project's calls.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<TIMElem>();
    private String sender;
    private boolean self;
    private TIMConversation conversation;
    private TIMMessageStatus status = TIMMessageStatus.Sending;

    public void addElement(TIMElem elem) {
        elements.add(elem);
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return new TIMUserProfile(sender);
    }

    public boolean isSelf() {
        return self;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMMessageStatus status() {
        return status;
    }

    void attach(TIMConversation conversation, String sender, boolean self, TIMMessageStatus status) {
        this.conversation = conversation;
        this.sender = sender;
        this.self = self;
        this.status = status;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }
}
