/*
 * Holds a house search response: a status flag, info text and a list of Data rows, each one
 * matching listing. Unlike HouseBean, every getter here returns the raw field, so unset values
 * come back as null, and fields such as recommend, hasHB and hbType are kept as Strings. Code that
 * moves values between the two row types has to convert those fields and handle null.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import java.io.Serializable;
import java.util.List;

public class HouseSearchBean implements Serializable {
    private boolean status;
    private String info;
    private List<Data> data;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * No fallback: returns null if info was never set, where HouseBean.getInfo would give "".
     */
    public String getInfo() {
        return info;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * May be null, so callers must check before iterating.
     */
    public List<Data> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints data through List.toString, which calls each row's toString below.
        return "HouseSearchBean{" +
                "status=" + status +
                ", info='" + info + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Serializable like the outer class, so a HouseSearchBean with rows can be serialized.
     */
    public static class Data implements Serializable {
        /**
         * All sixteen row fields are Strings and start as null.
         */
        private String user_id;
        private String cover_path;
        private String custom_title;
        private String hid;
        private String alias;
        /**
         * num and village_name are stored as text; nothing here parses num.
         */
        private String num;
        private String village_name;
        private String name;
        /**
         * recommend, hasHB and hbType are Strings here but ints in HouseBean.Data, so a "1" here
         * equals 1 there only after Integer.parseInt.
         */
        private String recommend;
        private String custom_content;
        private String hbTypeForConnection;
        private String shareURI;
        private String hasHB;
        private String hbType;
        /**
         * activityId and agentId share names with fields in HouseBean.Data, but here they stay
         * null when unset instead of "".
         */
        private String activityId;
        private String agentId;

        public void setVillage_name(String village_name) {
            this.village_name = village_name;
        }

        public String getVillage_name() {
            // Returns null for a row without village_name, so check before binding it to a view.
            return village_name;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getNum() {
            return num;
        }

        /**
         * hid is returned raw, so a comparison with a HouseBean row's hid, which is never null,
         * must handle null on this side.
         */
        public String getHid() {
            return hid;
        }

        public void setHid(String hid) {
            this.hid = hid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRecommend() {
            return recommend;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public String getCustom_content() {
            return custom_content;
        }

        public void setCustom_content(String custom_content) {
            this.custom_content = custom_content;
        }

        public String getCustom_title() {
            return custom_title;
        }

        public void setCustom_title(String custom_title) {
            this.custom_title = custom_title;
        }

        public String getCover_path() {
            return cover_path;
        }

        public void setCover_path(String cover_path) {
            this.cover_path = cover_path;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getHbTypeForConnection() {
            return hbTypeForConnection;
        }

        public void setHbTypeForConnection(String hbTypeForConnection) {
            this.hbTypeForConnection = hbTypeForConnection;
        }

        /**
         * shareURI is returned as given, null included.
         */
        public String getShareURI() {
            return shareURI;
        }

        public void setShareURI(String shareURI) {
            this.shareURI = shareURI;
        }

        public String getHasHB() {
            return hasHB;
        }

        public void setHasHB(String hasHB) {
            this.hasHB = hasHB;
        }

        public String getHbType() {
            return hbType;
        }

        public void setHbType(String hbType) {
            this.hbType = hbType;
        }

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getAgentId() {
            return agentId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        @Override
        public String toString() {
            // Prints all sixteen fields, nulls included.
            return "Data{" +
                    "village_name='" + village_name + '\'' +
                    ", alias='" + alias + '\'' +
                    ", num='" + num + '\'' +
                    ", hid='" + hid + '\'' +
                    ", name='" + name + '\'' +
                    ", recommend='" + recommend + '\'' +
                    ", custom_content='" + custom_content + '\'' +
                    ", custom_title='" + custom_title + '\'' +
                    ", cover_path='" + cover_path + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", hbTypeForConnection='" + hbTypeForConnection + '\'' +
                    ", shareURI='" + shareURI + '\'' +
                    ", hasHB='" + hasHB + '\'' +
                    ", hbType='" + hbType + '\'' +
                    ", activityId='" + activityId + '\'' +
                    ", agentId='" + agentId + '\'' +
                    '}';
        }
    }
}
