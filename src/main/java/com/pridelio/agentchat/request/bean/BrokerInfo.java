/*
 * Holds broker profile values: account, name, image, store, star level, area, QR code fields and
 * share intro. It does not extend the request base and has no getUrl. Each field is private and is
 * reached only through its own getter and setter. These store and return values without checks or
 * conversion.
 */
package com.pridelio.agentchat.request.bean;

public class BrokerInfo {

    private String account;
    private String broker_name;
    private String broker_image;
    private String store_name;
    /**
     * This is an int, so it reads 0 until set, while every String field reads null.
     */
    private int star_level;
    private String area_name;
    /**
     * qrcode, pano_qrcode and their _url partners are four separate fields; setting one never
     * updates another.
     */
    private String qrcode;
    private String pano_qrcode_url;
    private String pano_qrcode;
    private String qrcode_url;
    private String share_intro;

    public String getShare_intro() {
        return share_intro;
    }

    public void setShare_intro(String share_intro) {
        this.share_intro = share_intro;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }
    public void setQrcode_url(String qrcode_url) {
        this.qrcode_url = qrcode_url;
    }

    public String getPano_qrcode() {
        return pano_qrcode;
    }

    public void setPano_qrcode(String pano_qrcode) {
        this.pano_qrcode = pano_qrcode;
    }

    public String getPano_qrcode_url() {
        return pano_qrcode_url;
    }

    public void setPano_qrcode_url(String pano_qrcode_url) {
        this.pano_qrcode_url = pano_qrcode_url;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setAccount(String account) {
        this.account = account;
    }
    public String getAccount() {
        return account;
    }

    public void setBroker_name(String broker_name) {
        this.broker_name = broker_name;
    }
    public String getBroker_name() {
        return broker_name;
    }

    public void setBroker_image(String broker_image) {
        this.broker_image = broker_image;
    }
    public String getBroker_image() {
        return broker_image;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }
    public String getStore_name() {
        return store_name;
    }

    public void setStar_level(int star_level) {
        this.star_level = star_level;
    }
    public int getStar_level() {
        return star_level;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }
    public String getArea_name() {
        return area_name;
    }

}
