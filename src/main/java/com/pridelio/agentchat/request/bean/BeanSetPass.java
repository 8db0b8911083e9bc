/*
 * Holds verify_code, password and confirm for the modify-password endpoint; unlike BeanForgetPass
 * it has no mobile field.
 */
package com.pridelio.agentchat.request.bean;

public class BeanSetPass extends BaseBeanRequest {

    public String confirm;
    public String password;
    public String verify_code;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/modifyPasswd/";
    }
}
