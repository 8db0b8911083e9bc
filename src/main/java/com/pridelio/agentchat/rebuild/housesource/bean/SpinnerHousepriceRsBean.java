/*
 * Supplies two fixed option lists for a price filter: getSecond gives five options and getNews
 * five others, each a display name paired with a code. Both getters build a new list on every call
 * and store it in the field, so a list passed to setSecond or setNew is replaced and never
 * returned. The first option in each list has code "0".
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpinnerHousepriceRsBean implements Serializable {

    /**
     * Overwritten by each getSecond call; a value set through setSecond lasts only until then.
     */
    private List<Second> second;
    private List<News> news;


    public void setSecond(List<Second> second) {
        this.second = second;
    }

    // Fixed price options, rebuilt on every call
    public List<Second> getSecond() {
        // A fresh ArrayList on each call, so changes a caller makes to a returned list do not
        // reach the next call, and two calls never return the same instance.
        second = new ArrayList<>();
        second.add(new Second("价格","0"));
        // Codes are the label's bounds as "low-high" without units: this entry's code "0-500"
        // splits on '-' into 0 and 500.
        second.add(new Second("0-500万","0-500"));
        second.add(new Second("500万-1000万","500-1000"));
        second.add(new Second("1000万-2000万","1000-2000"));
        second.add(new Second("2000万-3000万","2000-3000"));
        return second;
    }

    /**
     * The setter is named setNew, not setNews; its value is lost at the next getNews call.
     */
    public void setNew(List<News> news) {
        this.news = news;
    }

    // Fixed price options, rebuilt on every call
    public List<News> getNews() {
        news = new ArrayList<>();
        // Code "0" is not a range and has no '-', so a caller splitting codes on '-' gets a single
        // part for it.
        news.add(new News("价格","0"));
        news.add(new News("0-5000元","0-5000"));
        news.add(new News("5000元-15000元","5000-15000"));
        news.add(new News("15000元-40000元","15000-40000"));
        news.add(new News("40000元-80000元","40000-80000"));
        return news;
    }


    /**
     * One option: name is the display label and adcode the code paired with it, such as
     * "500-1000".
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
