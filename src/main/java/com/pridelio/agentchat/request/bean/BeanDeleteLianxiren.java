/*
 * Names one contact by its int id, with user_type, for the delete-contact endpoint.
 */
package com.pridelio.agentchat.request.bean;

public class BeanDeleteLianxiren extends BaseBeanRequest {

    public int id;
    public String user_type;


    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Address/delContact/";
    }
}
