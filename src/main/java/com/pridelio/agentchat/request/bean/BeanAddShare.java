/*
 * Request bean that shares a house by hid; its constructor fills user_type from the stored
 * ISMOBILE flag.
 */
package com.pridelio.agentchat.request.bean;

import com.pridelio.agentchat.tools.PreferenceUtils;

/**
 * @描述：自定义请求BeanAddShare
 */
public class BeanAddShare extends BaseBeanRequest {

    public String hid;
    public int isNew;
    public String user_type;
    public BeanAddShare(){
        // ISMOBILE false gives user_type "2" and true gives "1"; a caller can still overwrite the
        // field after construction.
        if (!PreferenceUtils.getBoolean("ISMOBILE")){
            this.user_type = "2";
        }else {
            this.user_type = "1";
        }
    }



    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/House/addShareHouse/";//房源分享
    }
}
