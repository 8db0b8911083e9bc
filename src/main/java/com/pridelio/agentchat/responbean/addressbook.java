/*
 * One contact-book row. Server fields are public, while smscount is private with a getter and
 * setter and starts at 0 until set. group_id stays text, so compare it with "1" or "2" as strings.
 */
package com.pridelio.agentchat.responbean;

/**
 * 通讯录一行（联系人 group_id "1" 或经纪人 group_id "2"）；smscount 为本地统计的未读消息数
 */
public class addressbook {

    public String id;
    public String name;
    public String mobile;
    public String area;
    public String address;
    public String comment;
    public String identifier;
    public String group_id;
    private long smscount;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdentifier() {
        return identifier;
    }

    public long getSmscount() {
        return smscount;
    }

    public void setSmscount(long smscount) {
        this.smscount = smscount;
    }
}
