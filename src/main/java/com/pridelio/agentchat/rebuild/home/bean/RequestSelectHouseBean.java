/*
 * Request parameters for the apply-list page: user_type, pageIndex and pageSize are public fields
 * the caller sets, and getUrl returns the fixed endpoint they are sent to.
 */
package com.pridelio.agentchat.rebuild.home.bean;

import com.pridelio.agentchat.request.bean.BaseBeanRequest;

/**
 * Parameters of the apply-list page (可申请拍摄的房源); SelectHouseActivity writes them into a GET URL.
 */
public class RequestSelectHouseBean extends BaseBeanRequest {
    public String user_type;
    public int pageIndex;
    public int pageSize;

    @Override
    public String getUrl() {
        return "http://app.agentapp.example/Linker/street/getApplylist";
    }
}
