/*
 * Holds only user_type; BeanBrokerInfo_two returns the same endpoint.
 */
package com.pridelio.agentchat.request.bean;

public class Beanbrokerinfo extends BaseBeanRequest {

    public String user_type;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/person/getCenter/";
    }

}
