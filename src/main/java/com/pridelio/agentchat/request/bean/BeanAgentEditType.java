/*
 * Carries broker_no, identity, store_code and user_type for the fixed edit-type endpoint that
 * getUrl returns.
 */
package com.pridelio.agentchat.request.bean;

public class BeanAgentEditType extends BaseBeanRequest {
    public String broker_no;
    public int identity;
    public String store_code;
    public String user_type;


    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/person/editType/";
    }

}
