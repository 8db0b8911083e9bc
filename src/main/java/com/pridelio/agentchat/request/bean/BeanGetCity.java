/*
 * Holds only a String user_type, paired with the open-city endpoint from getUrl.
 */
package com.pridelio.agentchat.request.bean;

/**
 * @描述：自定义请求BeanGetCity
 */
public class BeanGetCity extends BaseBeanRequest {

    public String user_type;


    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Area/getOpenCity";
    }

}
