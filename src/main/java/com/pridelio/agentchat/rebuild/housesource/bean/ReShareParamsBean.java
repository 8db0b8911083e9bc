/*
 * Holds a response made of a status flag, an info message and a single Data object of
 * share-related values. Unlike HouseSecondBean, no getter here has a fallback, so every String
 * getter and getData can return null and callers must check. Both classes are Serializable, so the
 * whole result can be passed along with Java serialization.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import java.io.Serializable;

public class ReShareParamsBean implements Serializable {

    /**
     * A boolean field defaults to false, so an unset response reads false.
     */
    private boolean status;
    private String info;
    private Data data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getInfo() {
        // Returns info unchanged; null stays null, unlike HouseSecondBean.getInfo, which turns it
        // into "".
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Data getData() {
        // A single object rather than a list as in HouseSecondBean; null until set.
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is printed through Data.toString, or as null when unset.
        return "ReShareParamsBean{" +
                "status=" + status +
                ", info='" + info + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Shares field names with part of HouseSecondBean.Data but has no empty-string fallback: every
     * getter returns the stored value, null included.
     */
    public static class Data implements Serializable{

        private String user_id;
        private String hbTypeForConnection;
        private String shareURI;
        private String hasHB;
        private String activityId;
        private String sumMoney;
        private String hbType;
        private String agentId;

        public String getUser_id() {
            // No null check: an unset field comes back null.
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

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getSumMoney() {
            return sumMoney;
        }

        public void setSumMoney(String sumMoney) {
            this.sumMoney = sumMoney;
        }

        public String getHbType() {
            return hbType;
        }

        public void setHbType(String hbType) {
            this.hbType = hbType;
        }

        public String getAgentId() {
            return agentId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        @Override
        public String toString() {
            // Prints all eight fields raw, in declaration order, so nulls show as null.
            return "Data{" +
                    "user_id='" + user_id + '\'' +
                    ", hbTypeForConnection=" + hbTypeForConnection +
                    ", shareURI='" + shareURI + '\'' +
                    ", hasHB=" + hasHB +
                    ", activityId='" + activityId + '\'' +
                    ", sumMoney='" + sumMoney + '\'' +
                    ", hbType=" + hbType +
                    ", agentId='" + agentId + '\'' +
                    '}';
        }
    }
}
