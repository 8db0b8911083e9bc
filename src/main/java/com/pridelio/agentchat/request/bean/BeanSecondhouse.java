/*
 * One listing held as public fields, shared by the entry screens and posted whole to the fixed
 * address from getUrl. ParamsEncoder sends every primitive, so unset counts go as "0" and is_only
 * as "-1".
 */
package com.pridelio.agentchat.request.bean;

import java.io.Serializable;

/**
 * 录入的二手房源：IntohouseActivity 与其子页面（户型、地址、更多信息）之间经 Intent 和 EventBus 传递，
 * 保存时整体 POST
 */
public class BeanSecondhouse extends BaseBeanRequest implements Serializable {

    /**
     * BaseBeanRequest is not Serializable, so when this object is serialized, as for an Intent
     * extra, the inherited token and secret_key are not written and come back null.
     */
    public String province;
    public String city;
    public String area;
    public int adcode;
    public String village_name;
    /**
     * 总价（万）
     */
    public double sell_price;
    /**
     * 面积（m²）
     */
    public double build_area;
    public String title;
    public int user_type;

    public int room_count;
    public int hall_count;
    public int kitchen_count;
    public int toilet_count;

    public String detailed_address;
    public String house_no;
    /**
     * 周边地点名称及其坐标
     */
    public String map_title;
    public double latitude;
    public double longitude;

    /**
     * 房源标签
     */
    public String house_title;
    public String orientation;
    public String floor;
    public String renovation;
    public String housing_year;
    public String comment;
    /**
     * 户型图上传后的地址；filepaht 为其本地路径
     */
    public String type_img;
    public String filepaht;
    /**
     * 是否唯一住宅：-1 未选，0 否，1 是
     */
    public int is_only = -1;

    @Override
    public String getUrl() {
        return "http://api.example/Linker/SecondHouse/addSecondHouse";
    }
}
