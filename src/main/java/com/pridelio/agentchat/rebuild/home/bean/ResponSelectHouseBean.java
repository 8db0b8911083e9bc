/*
 * Read-only response model with getters only, so Gson fills the private fields by reflection, and
 * a field missing from the response stays null or false. When status is true, data holds one Data
 * per house.
 */
package com.pridelio.agentchat.rebuild.home.bean;

import java.util.List;

/**
 * Apply-list page, parsed with Gson: status, info (shown when status is false) and the house rows.
 */
public class ResponSelectHouseBean {

    private boolean status;
    private String info;
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * One house row. Room count, hall count, area and adcode are all kept as strings exactly as
     * sent, so callers parse them if they need numbers.
     */
    public static class Data {

        private String hid;
        private String village_name;
        private String house_no;
        private String room_count;
        private String hall_count;
        private String really_area;
        private String adcode;

        public String getHid() {
            return hid;
        }

        public String getVillage_name() {
            return village_name;
        }

        public String getHouse_no() {
            return house_no;
        }

        public String getRoom_count() {
            return room_count;
        }

        public String getHall_count() {
            return hall_count;
        }

        public String getReally_area() {
            return really_area;
        }

        public String getAdcode() {
            return adcode;
        }
    }
}
