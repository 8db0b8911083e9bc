/*
 * Holds only user_type; getUrl returns the same endpoint as Beanbrokerinfo.
 */
package com.pridelio.agentchat.request.bean;

public class BeanBrokerInfo_two extends BaseBeanRequest {
    public String user_type;


    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/person/getCenter/";
    }

}
