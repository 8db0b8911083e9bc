/*
 * Holds only user_type, for the real-name lookup endpoint.
 */
package com.pridelio.agentchat.request.bean;

public class BeanGetRealname extends BaseBeanRequest {
    public String user_type;


    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Person/realName/";
    }

}
