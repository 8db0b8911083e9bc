/*
 * Immutable event payload: the int type fixed at construction tells subscribers which event this
 * is, and data is an untyped Object they cast to whatever that type carries.
 */
package com.pridelio.agentchat.rebuild.event;

/**
 * EventBus消息：type区分事件，data为携带的数据
 */
public class EventMessage {

    private int type;
    private Object data;

    public EventMessage(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
