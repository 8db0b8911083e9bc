/*
 * Carries search request parameters as public fields, and getUrl returns postUrl, so the caller
 * sets the endpoint on each request before sending it.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import com.pridelio.agentchat.request.bean.BaseBeanRequest;

public class HouseSearchRqBean extends BaseBeanRequest {
    public String token;
    public String user_type;
    public String keyword;
    public String adcode;
    public String secret_key;
    public String postUrl;
    public String village_name;

    @Override
    public String getUrl() {

        return postUrl;
    }
}
