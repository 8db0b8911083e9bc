/*
 * Holds a parsed second-hand house listing response: a status flag, a message, a few
 * response-level values and a list of Data items, one per house. Every String getter, in both the
 * outer class and Data, turns null or empty into "" through TextUtils.isEmpty, so callers can use
 * the result without a null check. getData and getIs_zy return exactly what is stored. Both
 * classes are Serializable, so an instance can be written with Java serialization, for example as
 * an Intent extra.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class HouseSecondBean implements Serializable {

    /**
     * Success flag of the response; a boolean field defaults to false, so it reads false until
     * set.
     */
    private boolean status;
    /**
     * Message text of the response; may be null, which getInfo hides behind "".
     */
    private String info;
    /**
     * Stored as an int, not a String, so it has no empty case: it reads 0 until set and getIs_zy
     * returns it unchanged.
     */
    private int is_zy;
    /**
     * Kept as text, so callers compare Strings; the getter returns "" for the not-set case.
     */
    private String is_open;
    private String house_approval;
    /**
     * One Data per listing; null until set, and getData passes null on, so check before iterating.
     */
    private List<Data> data;


    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getInfo() {
        // TextUtils.isEmpty is true for both null and a zero-length string, so either gives "": a
        // null info and an empty info look the same to callers.
        return TextUtils.isEmpty(info) ? "" : info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<Data> getData() {
        // No fallback here, unlike the String getters: the caller gets the stored list reference
        // itself, null included, and changes made through it show up in this bean.
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public int getIs_zy() {
        return is_zy;
    }

    public void setIs_zy(int is_zy) {
        this.is_zy = is_zy;
    }

    public String getIs_open() {
        return TextUtils.isEmpty(is_open) ? "" : is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getHouse_approval() {
        // Same rule as the other String getters: null or empty comes back as "", never null.
        return TextUtils.isEmpty(house_approval) ? "" : house_approval;
    }

    public void setHouse_approval(String house_approval) {
        this.house_approval = house_approval;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getters, so unset Strings appear as null here while the
        // getters would give ""; each list element is printed through Data.toString.
        return "HouseSecondBean{" +
                "status=" + status +
                ", info='" + info + '\'' +
                ", data=" + data +
                ", is_zy=" + is_zy +
                ", is_open='" + is_open + '\'' +
                ", house_approval='" + house_approval + '\'' +
                '}';
    }

    /**
     * One listing inside the response. All 23 fields are Strings, counts, area and price included,
     * so any numeric use needs parsing by the caller, and each getter maps null or empty to "".
     */
    public static class Data implements Serializable {

        private String hid;
        /**
         * Room count as text; a blank value reads as "" from the getter, and Integer.parseInt("")
         * throws NumberFormatException, so check before parsing.
         */
        private String room_count;
        private String user_id;
        private String agentId;
        private String hall_count;
        private String store_code;
        private String village_name;
        private String build_area;
        /**
         * Price as text; nothing in this class parses or validates it.
         */
        private String sell_price;
        private String state;
        private String is_share;
        private String hbType;
        private String activityId;
        private String orientation;
        private String house_description;
        private String type_img;
        private String house_photo;
        /**
         * A String, not a boolean, so any check has to compare text; unset reads as "".
         */
        private String hasHB;
        private String sumMoney;
        /**
         * The same name appears in HouseShareBean, where generateShareUrl sends it as a query
         * parameter; nothing in this class copies it across.
         */
        private String hbTypeForConnection;
        private String shareURI;
        private String house_title;
        private String title;

        /**
         * Written on one line but behaves like every other getter here: a null or empty hid gives
         * "".
         */
        public String getHid() { return TextUtils.isEmpty(hid)?"":hid; }

        public void setHid(String hid) {
            this.hid = hid;
        }

        public String getRoom_count() {
            return TextUtils.isEmpty(room_count)?"":room_count;
        }

        public void setRoom_count(String room_count) {
            this.room_count = room_count;
        }

        public String getUser_id() {
            return TextUtils.isEmpty(user_id)?"":user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getAgentId() {
            return TextUtils.isEmpty(agentId) ?"":agentId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public String getHall_count() {
            return TextUtils.isEmpty(hall_count) ?"":hall_count;
        }

        public void setHall_count(String hall_count) {
            this.hall_count = hall_count;
        }

        public String getStore_code() {
            return TextUtils.isEmpty(store_code) ?"":store_code;
        }

        public void setStore_code(String store_code) {
            this.store_code = store_code;
        }

        public String getVillage_name() {
            return TextUtils.isEmpty(village_name) ? "" : village_name ;
        }

        public void setVillage_name(String village_name) {
            this.village_name = village_name;
        }

        public String getBuild_area() {
            return TextUtils.isEmpty(build_area)?"":build_area;
        }

        public void setBuild_area(String build_area) {
            this.build_area = build_area;
        }

        public String getSell_price() {
            return TextUtils.isEmpty(sell_price)?"":sell_price;
        }

        public void setSell_price(String sell_price) {
            this.sell_price = sell_price;
        }

        public String getState() {
            return TextUtils.isEmpty(state)?"":state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getIs_share() {
            return TextUtils.isEmpty(is_share)?"":is_share;
        }

        public void setIs_share(String is_share) {
            this.is_share = is_share;
        }

        public String getHbType() {
            return TextUtils.isEmpty(hbType)?"":hbType;
        }

        public void setHbType(String hbType) {
            this.hbType = hbType;
        }

        public String getActivityId() {
            return TextUtils.isEmpty(activityId) ? "" : activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getOrientation() {
            return TextUtils.isEmpty(orientation) ? "" : orientation;
        }

        public void setOrientation(String orientation) {
            this.orientation = orientation;
        }

        public String getHouse_description() {
            return TextUtils.isEmpty(house_description) ? "" : house_description ;
        }

        public void setHouse_description(String house_description) {
            this.house_description = house_description;
        }

        public String getType_img() {
            return TextUtils.isEmpty(type_img) ? "":type_img;
        }

        public void setType_img(String type_img) {
            this.type_img = type_img;
        }

        public String getHouse_photo() {
            return TextUtils.isEmpty(house_photo) ? "" : house_photo ;
        }

        public void setHouse_photo(String house_photo) {
            this.house_photo = house_photo;
        }

        public String getHasHB() {
            return TextUtils.isEmpty(hasHB) ? "" : hasHB ;
        }

        public void setHasHB(String hasHB) {
            this.hasHB = hasHB;
        }

        public String getSumMoney() {
            return TextUtils.isEmpty(sumMoney) ? "" : sumMoney;
        }

        public void setSumMoney(String sumMoney) {
            this.sumMoney = sumMoney;
        }

        public String getHbTypeForConnection() {
            return TextUtils.isEmpty(hbTypeForConnection) ? "" : hbTypeForConnection;
        }

        public void setHbTypeForConnection(String hbTypeForConnection) {
            this.hbTypeForConnection = hbTypeForConnection;
        }

        /**
         * As with every field here, an unset value comes back as "", so callers test for an empty
         * link, not for null.
         */
        public String getShareURI() {
            return TextUtils.isEmpty(shareURI)?"":shareURI;
        }

        public void setShareURI(String shareURI) {
            this.shareURI = shareURI;
        }

        public String getHouse_title() {
            return TextUtils.isEmpty(house_title)?"":house_title;
        }

        public void setHouse_title(String house_title) {
            this.house_title = house_title;
        }

        public String getTitle() {
            return TextUtils.isEmpty(title)?"":title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            // Reads the fields directly rather than through the getters, so unset values print as
            // null.
            return "Data{" +
                    "hid='" + hid + '\'' +
                    ", room_count='" + room_count + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", agentId='" + agentId + '\'' +
                    ", hall_count='" + hall_count + '\'' +
                    ", store_code='" + store_code + '\'' +
                    ", village_name='" + village_name + '\'' +
                    ", build_area='" + build_area + '\'' +
                    ", sell_price='" + sell_price + '\'' +
                    ", state='" + state + '\'' +
                    ", is_share='" + is_share + '\'' +
                    ", hbType='" + hbType + '\'' +
                    ", activityId='" + activityId + '\'' +
                    ", orientation='" + orientation + '\'' +
                    ", house_description='" + house_description + '\'' +
                    ", type_img='" + type_img + '\'' +
                    ", house_photo='" + house_photo + '\'' +
                    ", hasHB='" + hasHB + '\'' +
                    ", sumMoney='" + sumMoney + '\'' +
                    ", hbTypeForConnection='" + hbTypeForConnection + '\'' +
                    ", shareURI='" + shareURI + '\'' +
                    ", house_title='" + house_title + '\'' +
                    '}';
        }
    }
}
