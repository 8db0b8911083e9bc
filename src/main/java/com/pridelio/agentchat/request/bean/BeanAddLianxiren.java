/*
 * Request bean for one contact: name, mobile, comment, province, city, district, address, group_id
 * and id, paired with the fixed endpoint from getUrl.
 */
package com.pridelio.agentchat.request.bean;

public class BeanAddLianxiren extends BaseBeanRequest {

    public String address;
    public String city;
    public String comment;
    public String district;
    public int group_id;
    public int id;
    public String mobile;
    public String name;
    public String province;
    public String user_type;


    @Override
    public String toString() {
        return "BeanAddLianxiren{" +
                "name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", comment='" + comment + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", address='" + address + '\'' +
                ", group_id=" + group_id +
                ", id=" + id +
                ", user_type='" + user_type + '\'' +
                '}';
    }


    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Address/OperContacts";
    }
}
