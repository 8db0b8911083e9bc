/*
 * Request whose public fields token, secret_key, hid, user_type and isNew are set directly by the
 * caller; getUrl returns its fixed https endpoint, and no toString is overridden.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import com.pridelio.agentchat.request.bean.BaseBeanRequest;

public class ShareBackBean extends BaseBeanRequest {

    public String token;
    public String secret_key;
    public String hid;
    public String user_type;
    public String isNew;


    @Override
    public String getUrl() {
        return "https://api.example/Linker/House/addShareHouse/";
    }
}
