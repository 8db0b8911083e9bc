/*
 * Carries account, password, secret_key and token for the login endpoint; Loginbean returns the
 * same URL.
 */
package com.pridelio.agentchat.request.bean;

/**
 * @描述：自定义请求BeanLogin
 */
public class BeanLogin extends BaseBeanRequest {

    public String account;

    public String password;
    public String secret_key;
    public String token;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/login/";
    }
}
