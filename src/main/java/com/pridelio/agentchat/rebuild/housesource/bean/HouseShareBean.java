/*
 * Collects the values of a house share: the link parameters, plus the title, description and
 * picture that go with the share. Setters return this so a caller can chain them, after which
 * generateShareUrl joins baseUrl with six query parameters read through the getters. Getters map
 * null or empty to "", except the title and description, which fall back to fixed placeholder
 * texts. setShareDescribe runs two tag patterns over the text before storing it.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import android.text.TextUtils;

import com.pridelio.agentchat.rebuild.housesource.c.RegexUtils;

import java.io.Serializable;

public class HouseShareBean implements Serializable {

    /**
     * Prefix of the share link; when it is empty generateShareUrl returns "" whatever the other
     * fields hold.
     */
    private String baseUrl;
    private String hid;
    private String activityId;
    private String user_id;
    private String user_type;
    private String adcode;
    private String hbTypeForConnection;
    private String shareTitle;
    private String shareDescribe;
    private String sharePic;
    private String houseType;

    //--------getter and setter-------------

    public String getBaseUrl() {
        return TextUtils.isEmpty(baseUrl) ? "" : baseUrl;
    }

    /**
     * Returns this, as every setter here does, so calls chain: new
     * HouseShareBean().setBaseUrl(u).setHid(h).
     */
    public HouseShareBean setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getHid() {
        return TextUtils.isEmpty(hid) ? "" : hid;
    }

    public HouseShareBean setHid(String hid) {
        this.hid = hid;
        return this;
    }

    public String getActivityId() {
        return TextUtils.isEmpty(activityId) ? "" : activityId;
    }

    public HouseShareBean setActivityId(String activityId) {
        this.activityId = activityId;
        return this;
    }

    public String getUser_id() {
        return TextUtils.isEmpty(user_id) ? "" : user_id;
    }

    public HouseShareBean setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getUser_type() {
        return TextUtils.isEmpty(user_type) ? "" : user_type;
    }

    public HouseShareBean setUser_type(String user_type) {
        this.user_type = user_type;
        return this;
    }

    public String getAdcode() {
        return TextUtils.isEmpty(adcode) ? "" : adcode;
    }

    public HouseShareBean setAdcode(String adcode) {
        this.adcode = adcode;
        return this;
    }

    public String getHbTypeForConnection() {
        return TextUtils.isEmpty(hbTypeForConnection) ? "" : hbTypeForConnection;
    }

    public HouseShareBean setHbTypeForConnection(String hbTypeForConnection) {
        this.hbTypeForConnection = hbTypeForConnection;
        return this;
    }

    public String getShareTitle() {
        // Never returns empty: a null or empty title yields a fixed placeholder text, so a share
        // always has some title.
        return TextUtils.isEmpty(shareTitle) ? "暂无分享标题" : shareTitle;
    }

    public HouseShareBean setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
        return this;
    }

    public String getShareDescribe() {
        // Same rule as the title, with its own placeholder; if tag removal in setShareDescribe
        // leaves an empty string, the placeholder is returned too.
        return TextUtils.isEmpty(shareDescribe) ? "暂无分享描述" : shareDescribe;
    }

    public HouseShareBean setShareDescribe(String shareDescribe) {
        // Strip escaped and raw HTML tags from the description
        if (!TextUtils.isEmpty(shareDescribe)) {
            // Escaped tags go first: "&lt;b&gt;" holds no < or >, so only this pattern can match
            // it.
            shareDescribe = RegexUtils.replaceAll(shareDescribe, "&lt;(.*?)&gt;");
            // Then literal tags; [^>]* stops at the first >, so "<a><b>" is two separate matches.
            shareDescribe = RegexUtils.replaceAll(shareDescribe, "<([^>]*)>");
        }
        this.shareDescribe = shareDescribe;
        return this;
    }

    public String getSharePic() {
        return TextUtils.isEmpty(sharePic) ? "" : sharePic;
    }

    public HouseShareBean setSharePic(String sharePic) {
        this.sharePic = sharePic;
        return this;
    }

    public String getHouseType() {
        return TextUtils.isEmpty(houseType) ? "" : houseType;
    }

    public HouseShareBean setHouseType(String houseType) {
        this.houseType = houseType;
        return this;
    }

    //-------Tools--------

    public String generateShareUrl() {
        // Returns "" when baseUrl is empty; otherwise appends six parameters in fixed order, each
        // value exactly as its getter gives it. With baseUrl "B", hid "7" and the rest unset, the
        // result is "B?hid=7&activityId=&user_id=&user_type=&adcode=&hbTypeForConnection=", so
        // empty parameters are still written. Title, description, picture and houseType are not
        // part of the link.
        return TextUtils.isEmpty(getBaseUrl()) ? "" : new StringBuilder(getBaseUrl())
                .append("?hid=")
                .append(getHid())
                .append("&activityId=")
                .append(getActivityId())
                .append("&user_id=")
                .append(getUser_id())
                .append("&user_type=")
                .append(getUser_type())
                .append("&adcode=")
                .append(getAdcode())
                .append("&hbTypeForConnection=")
                .append(getHbTypeForConnection())
                .toString();
    }


    @Override
    public String toString() {
        // Prints raw fields, so an unset title shows null here, although getShareTitle would give
        // the placeholder.
        return "HouseShareBean{" +
                "baseUrl='" + baseUrl + '\'' +
                ", hid='" + hid + '\'' +
                ", activityId='" + activityId + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_type='" + user_type + '\'' +
                ", adcode='" + adcode + '\'' +
                ", hbTypeForConnection='" + hbTypeForConnection + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareDescribe='" + shareDescribe + '\'' +
                ", sharePic='" + sharePic + '\'' +
                ", houseType='" + houseType + '\'' +
                '}';
    }
}
