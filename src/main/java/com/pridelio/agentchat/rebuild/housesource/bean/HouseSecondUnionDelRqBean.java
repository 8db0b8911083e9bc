/*
 * Request for removing a share entry, identified by hid and id together with token and secret_key;
 * the caller assigns the public fields, which stay null otherwise, and getUrl returns the fixed
 * endpoint for this call.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import com.pridelio.agentchat.request.bean.BaseBeanRequest;

public class HouseSecondUnionDelRqBean extends BaseBeanRequest {

    public String token ;
    public String secret_key ;
    public String hid ;
    public String id ;

    @Override
    public String getUrl() {
        return "http://api.example/Linker/SecondHouse/shareDel";
    }

    @Override
    public String toString() {
        return "HouseSecondUnionRqBean{" +
                "token='" + token + '\'' +
                ", secret_key='" + secret_key + '\'' +
                ", hid='" + hid + '\'' +
                ",agent_id=" + id +
                '}';
    }
}
