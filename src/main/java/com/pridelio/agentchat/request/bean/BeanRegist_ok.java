/*
 * Carries mobile, password and verify_code for the register endpoint, with no confirm field.
 */
package com.pridelio.agentchat.request.bean;

/**
 * @描述：自定义请求BeanRegist_ok
 */
public class BeanRegist_ok extends BaseBeanRequest {

    public String mobile;
    public String password;
    public String verify_code;


    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/register/";
    }
}
