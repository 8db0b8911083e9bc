/*
 * Public-field holder pairing a new-house project's hid with its name.
 */
package com.pridelio.agentchat.responbean;

/**
 * 新房项目
 */
public class ResponNewHouse {
    public String hid;
    public String name;
}
