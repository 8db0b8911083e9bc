/*
 * Has the same fields as BeanLogin but returns a different agent-login endpoint from getUrl.
 */
package com.pridelio.agentchat.request.bean;

public class BeanZhongLogin extends BaseBeanRequest {

    public String account;

    public String password;
    public String secret_key;
    public String token;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/agentLogin/";
    }
}
