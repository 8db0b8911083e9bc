package com.pridelio.agentchat.request.bean;

/**
 * Same URL as BeanLogin but sends only account and password.
 */
public class Loginbean extends BaseBeanRequest {

    public String account;

    public String password;

/**
 * @描述 ：获取请求链接
 * @param ：无
 * @return ：请求的链接
 */
    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/login/";
    }
}
