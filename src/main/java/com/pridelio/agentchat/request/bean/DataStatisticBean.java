/*
 * Records one user-behaviour statistics event as public Strings. It holds product, page and unit
 * codes, an action, location, browser, broker and housing ids, visit times and the client IP. It
 * does not extend the request base, so getUrl is a plain method with no @Override. toString gives
 * the full printed form.
 */
package com.pridelio.agentchat.request.bean;

public class DataStatisticBean {
    public String productId     ;//产品编号
    public String pageId        ;//页面编号
    public String unitId        ;//单元编号
    public String action        ;//用户行为
    public String lbsProvince   ;//lbs省
    public String lbsCity       ;//lbs市
    public String lbsRegion     ;//lbs区
    /**
     * Coordinates are Strings here, as in BeanDingWei, so no numeric range is enforced.
     */
    public String longitude     ;//经度
    public String latitude      ;//纬度
    public String browser       ;//客户端浏览器
    public String brokerId      ;//经纪人id
    public String housingId     ;//楼盘(房源)id
    public String brokerName    ;//经纪人姓名
    public String brokerSource  ;//经纪人来源
    public String fromUrlTime   ;//来源网址进入时间
    public String toUrlTime     ;//来源网址离开时间
    public String userIp        ;//用户客户端的IP

    @Override
    public String toString() {
        return "DataStatisticBean{" +
                "productId='" + productId + '\'' +
                ", pageId='" + pageId + '\'' +
                ", unitId='" + unitId + '\'' +
                ", action='" + action + '\'' +
                ", lbsProvince='" + lbsProvince + '\'' +
                ", lbsCity='" + lbsCity + '\'' +
                ", lbsRegion='" + lbsRegion + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", browser='" + browser + '\'' +
                ", brokerId='" + brokerId + '\'' +
                ", housingId='" + housingId + '\'' +
                ", brokerName='" + brokerName + '\'' +
                ", brokerSource='" + brokerSource + '\'' +
                ", fromUrlTime='" + fromUrlTime + '\'' +
                ", toUrlTime='" + toUrlTime + '\'' +
                ", userIp='" + userIp + '\'' +
                '}';
    }

    /**
     * On its own host, apart from the app endpoints used by the request beans.
     */
    public String getUrl() {
        return "https://stats.backend.example/dct/datacount/InsertDataCountForApp.sys";
    }

}
