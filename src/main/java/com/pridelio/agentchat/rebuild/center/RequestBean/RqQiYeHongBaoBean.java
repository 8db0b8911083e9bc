/*
 * Request bean with only an agentId; getUrl returns the same endpoint string as
 * RqGeRenHongBaoBean.
 */
package com.pridelio.agentchat.rebuild.center.RequestBean;

import com.pridelio.agentchat.request.bean.BaseBeanRequest;

public class RqQiYeHongBaoBean extends  BaseBeanRequest {
    public String agentId;

    @Override
    public String getUrl() {
        return "http://api.example/company/company/getHbData/getAgentActListForPhone.sys";
    }
}
