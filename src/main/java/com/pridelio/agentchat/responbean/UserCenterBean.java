/*
 * Holds one personal-center record as private fields with plain getters and setters, all text
 * except identity. Nothing here checks or converts a value, so a field that is never set stays
 * null, or 0 for identity.
 */
package com.pridelio.agentchat.responbean;

/**
 * 个人中心信息（getCenter 返回的 data）
 */
public class UserCenterBean {

    private String id;
    private String name;
    private String qrcode;
    private String sex;
    private String avatar;
    private String area_name;
    private String store_name;
    /**
     * 认证状态，"2" 为已认证
     */
    private String status;
    private String img;
    /**
     * 身份，1 为个人
     */
    private int identity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * A null or empty avatar can be passed to AvatarLoader.load, which then leaves the image view
     * unchanged.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }
}
