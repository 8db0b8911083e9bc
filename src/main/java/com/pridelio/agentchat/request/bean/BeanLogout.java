/*
 * Sends secret_key, token and a String user_type to the logout endpoint.
 */
package com.pridelio.agentchat.request.bean;

public class BeanLogout extends BaseBeanRequest {

    public String secret_key;
    public String token;
    public String user_type;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/logout/";
    }
}
