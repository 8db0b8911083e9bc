/*
 * Request bean holding a broker's name, sex, ID number and image fields for the fixed endpoint
 * that getUrl returns.
 */
package com.pridelio.agentchat.request.bean;

public class BeanAddBrokerinfo extends BaseBeanRequest {

    public String avatar;
    public String id_image;
    public String id_number;
    public String name;
    public int sex;
    public String user_type;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Person/addBrokerInfo/";
    }

}
