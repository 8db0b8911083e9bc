/*
 * Message object holding mMsg, SCTYPE and id; one of three constructors sets them, and the setters
 * can change them later.
 */
package com.pridelio.agentchat.request.bean;

public class EventBusBean {
    private String mMsg;
    private String SCTYPE;
    private String id;

    public EventBusBean(String SCTYPE, String msg,String id) {
        this.SCTYPE = SCTYPE;
        this.mMsg = msg;
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSCTYPE() {
        return SCTYPE;
    }

    public void setSCTYPE(String SCTYPE) {
        this.SCTYPE = SCTYPE;
    }

    public String getmMsg() {
        return mMsg;
    }

    public void setmMsg(String mMsg) {
        this.mMsg = mMsg;
    }

    /**
     * Leaves id null; the one-argument form below also leaves SCTYPE null, so new
     * EventBusBean("done") sets only mMsg.
     */
    public EventBusBean(String SCTYPE, String msg) {
        this.SCTYPE = SCTYPE;
        this.mMsg = msg;
    }
    public EventBusBean(String msg) {
        this.mMsg = msg;
    }
}
