/*
 * Plain data holder for one company red-packet row. Every field is a String with a getter and
 * setter, and no method checks or converts values, so times, ids and the cover address stay
 * exactly as the server or caller set them. A row carrying the title marker documented below
 * stands for an empty list, not a real packet, so code that fills or shows the list has to test
 * for that title.
 */
package com.pridelio.agentchat.rebuild.center.ResponBean;

/**
 * Holds one entry of the company red-packet list.
 */
public class QiYeHoneBaoBean {

    /**
     * 红包标题，"暂无数据" 表示列表为空
     */
    private String title;
    /**
     * 领取时间
     */
    private String createTime;
    /**
     * 封面图片地址
     */
    private String cover;
    /**
     * 楼盘Id
     */
    private String loupanId;
    private String activityId;
    /**
     * 楼盘名称
     */
    private String name;
    /**
     * 项目简介
     */
    private String xiangmu_intro;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLoupanId() {
        return loupanId;
    }

    public void setLoupanId(String loupanId) {
        this.loupanId = loupanId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXiangmu_intro() {
        return xiangmu_intro;
    }

    public void setXiangmu_intro(String xiangmu_intro) {
        this.xiangmu_intro = xiangmu_intro;
    }
}
