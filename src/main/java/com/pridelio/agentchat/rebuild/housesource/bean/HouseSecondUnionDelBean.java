/*
 * Status flag and server message of a shareDel or shareAdd call, read-only once Gson fills it.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

/**
 * Status and message of the shareDel and shareAdd responses.
 */
public class HouseSecondUnionDelBean {

    private boolean status;
    private String info;

    public boolean isStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
