/*
 * Two-level reply bean: the outer object holds the success flag and a nested Data with the new
 * listing's hid and village name.
 */
package com.pridelio.agentchat.responbean;

/**
 * 录入二手房的返回：status 成功与否，data 为新房源的 hid 与小区名
 */
public class SaveSecondhousebean {

    private boolean status;
    private Data data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A static nested class, so it can be built without an outer instance; its private fields with
     * setters let a JSON parser fill it.
     */
    public static class Data {

        private String hid;
        private String village_name;

        public String getHid() {
            return hid;
        }

        public void setHid(String hid) {
            this.hid = hid;
        }

        public String getVillage_name() {
            return village_name;
        }

        public void setVillage_name(String village_name) {
            this.village_name = village_name;
        }
    }
}
