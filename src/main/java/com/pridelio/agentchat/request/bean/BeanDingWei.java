/*
 * Sends latitude and longitude as strings, with user_type held as an int, to the location
 * endpoint.
 */
package com.pridelio.agentchat.request.bean;

public class BeanDingWei extends BaseBeanRequest {
    public String latitude;
    public String longitude;
    public int user_type;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/setBrokerLocation/";
    }

}
