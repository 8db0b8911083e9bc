/*
 * Serializable holder pairing a time string with an int lesscount.
 */
package com.pridelio.agentchat.rebuild.home.bean.response;

import java.io.Serializable;

public class ResponseTimeSlotBean implements Serializable {
    public String time;
    public int lesscount;
}
