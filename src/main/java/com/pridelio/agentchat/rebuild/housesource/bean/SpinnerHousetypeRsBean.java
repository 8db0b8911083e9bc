/*
 * Supplies two fixed option lists for a room-type filter: getSecond gives seven options and
 * getNews six, each a display name paired with a code. Codes count up from "0" by one, so a code
 * equals its position in the list. Both getters rebuild and store the list on each call, so
 * anything passed to setSecond or setNew is replaced and never returned.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpinnerHousetypeRsBean implements Serializable {

    /**
     * Overwritten by each getSecond call, so a value from setSecond lasts only until then.
     */
    private List<Second> second;
    private List<News> news;


    public void setSecond(List<Second> second) {
        this.second = second;
    }

    // Fixed room-type options, rebuilt on every call
    public List<Second> getSecond() {
        // New list per call; callers may change the result without affecting later calls.
        second = new ArrayList<>();
        // Position 0, code "0"; likewise the entry at index 3 has code "3", so index and code
        // agree throughout.
        second.add(new Second("户型","0"));
        second.add(new Second("一室","1"));
        second.add(new Second("两室","2"));
        second.add(new Second("三室","3"));
        second.add(new Second("四室","4"));
        second.add(new Second("五室","5"));
        second.add(new Second("六室及以上","6"));
        return second;
    }

    /**
     * Named setNew, not setNews; its value is lost at the next getNews call.
     */
    public void setNew(List<News> news) {
        this.news = news;
    }

    // Fixed room-type options, rebuilt on every call
    public List<News> getNews() {
        // Also rebuilt per call, with six entries against seven in getSecond, so the two lists are
        // not interchangeable by index.
        news = new ArrayList<>();
        news.add(new News("户型","0"));
        news.add(new News("一居","1"));
        news.add(new News("二居","2"));
        news.add(new News("三居","3"));
        news.add(new News("四居","4"));
        // Last entry, code "5"; getSecond ends one step later, at "6".
        news.add(new News("五居及五居以上","5"));
        return news;
    }


    /**
     * One option: name is the display label, and adcode holds its code, a single digit here.
     */
    public static class Second implements Serializable {

        private String name;
        private String adcode;


        public Second(String name, String adcode) {
            this.name = name;
            this.adcode = adcode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAdcode() {
            return adcode;
        }

        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }

        @Override
        public String toString() {
            return "Second{" +
                    "name='" + name + '\'' +
                    ", adcode='" + adcode + '\'' +
                    '}';
        }
    }

    /**
     * Same shape as Second; used for the getNews list.
     */
    public static class News implements Serializable {

        private String name;
        private String adcode;

        public News(String name, String adcode) {
            this.name = name;
            this.adcode = adcode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAdcode() {
            return adcode;
        }

        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }

        @Override
        public String toString() {
            return "News{" +
                    "name='" + name + '\'' +
                    ", adcode='" + adcode + '\'' +
                    '}';
        }
    }


}
