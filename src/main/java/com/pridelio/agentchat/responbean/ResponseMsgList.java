/*
 * Public-field holder for one message; push_time is kept as plain text.
 */
package com.pridelio.agentchat.responbean;

/**
 * 消息
 */
public class ResponseMsgList {
    public String title;
    public String push_time;
    public String summary;
}
