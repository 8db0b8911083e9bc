/*
 * Public-field holder for a city's name and its adcode, kept as text.
 */
package com.pridelio.agentchat.responbean;

/**
 * 开通城市
 */
public class Area {
    public String name;
    public String adcode;
}
