/*
 * Request for fetching the share list of one house, keyed by hid and sent with token and
 * secret_key; the caller sets the public fields and getUrl returns the fixed endpoint for the list
 * call.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import com.pridelio.agentchat.request.bean.BaseBeanRequest;

public class HouseSecondUnionRqBean extends BaseBeanRequest {

    public String token;
    public String secret_key;
    public String hid;

    @Override
    public String getUrl() {
        return "http://api.example/Linker/SecondHouse/getShareList";
    }

    @Override
    public String toString() {
        return "HouseSecondUnionRqBean{" +
                "token='" + token + '\'' +
                ", secret_key='" + secret_key + '\'' +
                ", hid='" + hid + '\'' +
                '}';
    }
}
