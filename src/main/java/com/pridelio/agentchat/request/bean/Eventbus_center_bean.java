/*
 * Carries one message string that is fixed at construction and read back through getmMsg.
 */
package com.pridelio.agentchat.request.bean;

/**
 * 刷新个人中心的事件
 */
public class Eventbus_center_bean {
    private String mMsg;

    public Eventbus_center_bean(String msg) {
        this.mMsg = msg;
    }

    public String getmMsg() {
        return mMsg;
    }
}
