/*
 * Holds one city-list row. Latitude and longitude have getters but no setters, so they keep 0.0
 * unless written some other way.
 */
package com.pridelio.agentchat.sortlist;

/**
 * A city row of the city list. pinyin holds the city's adcode; sortLetter is its index letter.
 */
public class CityBean {

    private String name;
    private String pinyin;
    /**
     * Must be a non-empty string: the adapter reads its first char and the comparator compares it.
     */
    private String sortLetter;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
