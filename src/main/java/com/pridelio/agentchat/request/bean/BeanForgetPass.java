/*
 * Holds mobile, verify_code, password and confirm for the forgotten-password endpoint; it has no
 * user_type field.
 */
package com.pridelio.agentchat.request.bean;

public class BeanForgetPass extends BaseBeanRequest {

    public String confirm;
    public String mobile;
    public String password;
    public String verify_code;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/forgotPasswd/";
    }
}
