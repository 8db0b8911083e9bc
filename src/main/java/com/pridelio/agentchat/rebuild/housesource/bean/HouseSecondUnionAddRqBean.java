/*
 * Request for adding a share entry for one house and agent: the caller assigns the public fields
 * directly, since there are no setters. getUrl overrides the base class to return this request's
 * fixed address.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import com.pridelio.agentchat.request.bean.BaseBeanRequest;

/**
 * 描述：Use this to publish union request.
 * <p>
 */

public class HouseSecondUnionAddRqBean extends BaseBeanRequest {

    /**
     * Public with no setters or checks: any field left unassigned stays null.
     */
    public String token ;
    public String secret_key ;
    public String user_type ;
    public String hid ;
    public String agent_id ;
    public String agent_name ;
    public String agent_phone ;


    @Override
    public String getUrl() {
        return "http://api.example/Linker/SecondHouse/shareAdd";
    }

    @Override
    public String toString() {
        // Prints every field, token and secret_key included, in declaration order.
        return "HouseSecondUnionAddRqBean{" +
                "token='" + token + '\'' +
                ", secret_key='" + secret_key + '\'' +
                ", user_type='" + user_type + '\'' +
                ", hid='" + hid + '\'' +
                ", agent_id='" + agent_id + '\'' +
                ", agent_name='" + agent_name + '\'' +
                ", agent_phone='" + agent_phone + '\'' +
                '}';
    }
}
