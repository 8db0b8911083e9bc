/*
 * Holds the district list of the getArea response. data is null when the response carries no data
 * field.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import java.util.List;

/**
 * getArea response: the districts of a city for the area spinner. Callers put a "区域" entry with
 * adcode "0" (no filter) at the head of the list.
 */
public class SpinnerAreaRsBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Same shape as SpinnerHousetypeRsBean.Second: a display name plus the adcode used as the
     * selected value.
     */
    public static class Data {

        private String name;
        private String adcode;

        public String getName() {
            return name;
        }

        /**
         * The setters let callers build the head entry themselves. NiceSpinner shows each entry by
         * getName, so name is the visible text and adcode the value behind it.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getAdcode() {
            return adcode;
        }

        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }
    }
}
