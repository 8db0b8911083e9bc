/*
 * Request bean that holds an agent id and a user type, with getUrl returning the phone
 * activity-list endpoint this request targets.
 */
package com.pridelio.agentchat.rebuild.center.RequestBean;

import com.pridelio.agentchat.request.bean.BaseBeanRequest;

public class RqGeRenHongBaoBean extends  BaseBeanRequest{

    /**
     * 个人端id
     */
    public String agentId;

    /**
     *个人端类型
     */
    public String user_type;

    @Override
    public String getUrl() {
        return "http://api.example/company/company/getHbData/getAgentActListForPhone.sys";
    }
}
