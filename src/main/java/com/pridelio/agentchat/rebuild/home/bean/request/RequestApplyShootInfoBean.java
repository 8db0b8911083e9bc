/*
 * A request bean whose ten public string fields carry the details of a shooting application (house
 * id, village, contact, date, time, picture, user type, phone). getUrl sends it to
 * ApiUrls.applyShootingUrl. Like its sibling beans, it subclasses BaseBeanRequest and supplies
 * only its endpoint.
 */
package com.pridelio.agentchat.rebuild.home.bean.request;

import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.request.bean.BaseBeanRequest;

public class RequestApplyShootInfoBean extends BaseBeanRequest {
    public String hid;
    public String village_name;
    public String linkman;
    public String is_key;
    public String reservation_owner;
    public String take_date;
    public String appointment_time;
    public String capture_pic;
    public String user_type;
    public String linkphone;

    @Override
    public String toString() {
        // Every field is printed between single quotes, so a null field appears as 'null' rather
        // than being left out.
        return "RequestApplyShootInfoBean{" +
                "hid='" + hid + '\'' +
                ", village_name='" + village_name + '\'' +
                ", linkman='" + linkman + '\'' +
                ", is_key='" + is_key + '\'' +
                ", reservation_owner='" + reservation_owner + '\'' +
                ", take_date='" + take_date + '\'' +
                ", appointment_time='" + appointment_time + '\'' +
                ", capture_pic='" + capture_pic + '\'' +
                ", user_type='" + user_type + '\'' +
                ", linkphone='" + linkphone + '\'' +
                '}';
    }

    /**
     * Tells the BaseBeanRequest machinery which endpoint these fields are sent to.
     */
    @Override
    public String getUrl() {
        return ApiUrls.applyShootingUrl;
    }
}
