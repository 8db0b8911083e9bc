/*
 * Sends sex as a String, where BeanAddBrokerinfo uses an int, together with user_type.
 */
package com.pridelio.agentchat.request.bean;

public class BeanSetSex extends BaseBeanRequest {

    public String sex;

    public String user_type;
    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/person/editSex";
    }

}
