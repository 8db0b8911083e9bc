/*
 * Only the success flag of the addShareHouse response; it stays false when absent.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

/**
 * Status of the addShareHouse response.
 */
public class ShareBackRsBean {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
