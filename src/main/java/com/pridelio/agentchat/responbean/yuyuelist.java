/*
 * Public-field holder for one appointment; both times are text and state is an int.
 */
package com.pridelio.agentchat.responbean;

/**
 * 预约记录
 */
public class yuyuelist {
    public String project;
    public String customer;
    public String referral_ss;
    public String time;
    public String create_time;
    public int state;
}
