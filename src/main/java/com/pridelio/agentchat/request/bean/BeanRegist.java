/*
 * Holds only a mobile field; getUrl matches the endpoint of BeanLianxiren.
 */
package com.pridelio.agentchat.request.bean;

/**
 * @描述：自定义请求BeanRegist
 */
public class BeanRegist extends BaseBeanRequest {

    public String mobile;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/hacker666";
    }
}
