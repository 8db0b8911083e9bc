/*
 * Holds a single name field; getUrl returns the same endpoint as BeanRegist.
 */
package com.pridelio.agentchat.request.bean;

/**
 * @描述：自定义请求BeanLianxiren
 */
public class BeanLianxiren extends BaseBeanRequest {

    public String name;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/hacker666";
    }
}
