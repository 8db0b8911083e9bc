/*
 * Holds a house-listing response in memory: a status flag, info and errcode text, and a list of
 * Data rows, one per listed house. Nearly every String getter turns null or empty into "", so
 * views can show the values without null checks, while getStatus, getData and the int getters
 * return the raw field. Both classes are Serializable, so a whole response can be written by
 * SpObjectStore.putObject, which uses Java object streams.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class HouseBean implements Serializable {
    /**
     * Stays false until setStatus is called, since a boolean field defaults to false.
     */
    private boolean status;
    private String info;
    /**
     * errcode is text, not a number, so codes are compared as strings.
     */
    private String errcode ;
    /**
     * Null until setData runs, and getData passes that null through.
     */
    private List<Data> data;

    /**
     * Unlike the other setters it returns this, so it can begin a call chain.
     */
    public HouseBean setErrcode(String errcode) {
        this.errcode = errcode;
        return this ;
    }

    public String getErrcode() {
        // Null and "" both come back as "", so a caller cannot tell an unset code from an empty
        // one.
        return TextUtils.isEmpty(errcode)? "" : errcode ;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        // Same fallback as getErrcode: null and "" both read as "".
        return TextUtils.isEmpty(info)? "" : info ;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * No "" style fallback here, so callers must check for null before iterating.
     */
    public List<Data> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset info shows as null here even though getInfo gives "".
        return "HouseBean{" +
                "status=" + status +
                ", info='" + info + '\'' +
                ", errcode='" + errcode + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * One house row; it is Serializable too, since a serialized HouseBean carries its list of
     * Data.
     */
    public static class Data implements Serializable{
        private String hid ;
        private String activityId ;//活动ID
        private String agentId ;//所图分配到的经纪人的id
        private String cover_path;
        private String business_zone;
        private String price;
        private String name;
        private String xiangmu_intro;
        private String huxing;
        private String country;
        private String min_area;
        private String max_area;
        private String wuye_type;
        private String zhuangxiu_status;
        private String jianzhu_type;
        private String xiangmu_feature;//项目特色
        private String price_unit;
        private String youhui_msg; //获取本项目返利金（优惠）
        private String activity; //推荐即可获得本项目返利金！
        private String rebate_msg; // 返利金
        /**
         * hbTypeForConnection is text kept beside the int hbType; each has its own setter and
         * setting one does not change the other.
         */
        private String hbTypeForConnection;
        private String shareURI;
        /**
         * recommend, hasHB and hbType are ints, so a row that never got them reads 0.
         */
        private int recommend;
        private int hasHB;//是否有红包 1有 0 无
        private int hbType;//红包类型
        /**
         * custom_content and custom_title are the only fields that toString leaves out.
         */
        private String custom_content;

        private String custom_title;
        private String user_id;

        public void setHid(String hid) {
            this.hid = hid;
        }

        public String getHid() {
            // Every String getter in Data follows this pattern: null or "" comes back as "", and
            // any other text is returned as is; for example an unset hid reads "" rather than
            // null.
            return TextUtils.isEmpty(hid)? "" : hid ;
        }

        public void setCover_path(String cover_path) {
            this.cover_path = cover_path;
        }

        public String getCover_path() {
            return TextUtils.isEmpty(cover_path)? "" : cover_path ;
        }

        public void setBusiness_zone(String business_zone) {
            this.business_zone = business_zone;
        }

        public String getBusiness_zone() {
            return TextUtils.isEmpty(business_zone)? "" : business_zone ;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            // price and price_unit are separate strings; nothing here joins or parses them.
            return TextUtils.isEmpty(price)? "" : price ;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return TextUtils.isEmpty(name)? "" : name ;
        }

        public void setXiangmu_intro(String xiangmu_intro) {
            this.xiangmu_intro = xiangmu_intro;
        }

        public String getXiangmu_intro() {
            return TextUtils.isEmpty(xiangmu_intro)? "" : xiangmu_intro ;
        }

        public void setHuxing(String huxing) {
            this.huxing = huxing;
        }

        public String getHuxing() {
            return TextUtils.isEmpty(huxing)? "" : huxing ;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountry() {
            return TextUtils.isEmpty(country)? "" : country ;
        }

        public void setMin_area(String min_area) {
            this.min_area = min_area;
        }

        public String getMin_area() {
            // min_area and max_area are text, not numbers, so any range math needs parsing by the
            // caller.
            return TextUtils.isEmpty(min_area)? "" : min_area ;
        }

        public void setMax_area(String max_area) {
            this.max_area = max_area;
        }

        public String getMax_area() {
            return TextUtils.isEmpty(max_area)? "" : max_area ;
        }

        public void setWuye_type(String wuye_type) {
            this.wuye_type = wuye_type;
        }

        public String getWuye_type() {
            return TextUtils.isEmpty(wuye_type)? "" : wuye_type ;
        }

        public void setZhuangxiu_status(String zhuangxiu_status) {
            this.zhuangxiu_status = zhuangxiu_status;
        }

        public String getZhuangxiu_status() {
            return TextUtils.isEmpty(zhuangxiu_status)? "" : zhuangxiu_status ;
        }

        public void setJianzhu_type(String jianzhu_type) {
            this.jianzhu_type = jianzhu_type;
        }

        public String getJianzhu_type() {
            return TextUtils.isEmpty(jianzhu_type)? "" : jianzhu_type ;
        }

        public void setXiangmu_feature(String xiangmu_feature) {
            this.xiangmu_feature = xiangmu_feature;
        }

        public String getXiangmu_feature() {
            return TextUtils.isEmpty(xiangmu_feature)? "" : xiangmu_feature ;
        }

        public void setPrice_unit(String price_unit) {
            this.price_unit = price_unit;
        }

        public String getPrice_unit() {
            return TextUtils.isEmpty(price_unit)? "" : price_unit ;
        }

        public void setRecommend(int recommend) {
            this.recommend = recommend;
        }

        /**
         * Returns the raw int, which is 0 when the field was never set.
         */
        public int getRecommend() {
            return recommend;
        }

        public void setHasHB(int hasHB) {
            this.hasHB = hasHB;
        }

        public int getHasHB() {
            // Returns the raw value, with no check that it is 0 or 1.
            return hasHB;
        }

        public void setHbType(int hbType) {
            this.hbType = hbType;
        }

        public int getHbType() {
            return hbType;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getActivityId() {
            // activityId and agentId also fall back to "", so an unset id reads as "" and code
            // that tests for null never sees it.
            return TextUtils.isEmpty(activityId)? "" : activityId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public String getAgentId() {
            return TextUtils.isEmpty(agentId)? "" : agentId;
        }

        public void setYouhui_msg(String youhui_msg) {
            this.youhui_msg = youhui_msg;
        }

        public String getYouhui_msg() {
            return TextUtils.isEmpty(youhui_msg)? "" : youhui_msg ;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public String getActivity() {
            return TextUtils.isEmpty(activity)? "" : activity ;
        }

        public void setRebate_msg(String rebate_msg) {
            this.rebate_msg = rebate_msg;
        }

        public String getRebate_msg() {
            return TextUtils.isEmpty(rebate_msg)? "" : rebate_msg;
        }

        /**
         * Falls back to "" like the other text getters, although the int hbType beside it is
         * returned raw.
         */
        public String getHbTypeForConnection() {
            return TextUtils.isEmpty(hbTypeForConnection)? "" : hbTypeForConnection;
        }

        public void setHbTypeForConnection(String hbTypeForConnection) {
            this.hbTypeForConnection = hbTypeForConnection;
        }

        public String getCustom_content() {
            return TextUtils.isEmpty(custom_content)? "" : custom_content;
        }

        public void setCustom_content(String custom_content) {
            this.custom_content = custom_content;
        }

        /**
         * shareURI is returned as given; no URI parsing or checking happens here.
         */
        public String getShareURI() {
            return TextUtils.isEmpty(shareURI)? "" : shareURI;
        }

        public void setShareURI(String shareURI) {
            this.shareURI = shareURI;
        }

        public String getUser_id() {
            // user_id follows the same "" rule, so compare it with "" rather than null.
            return TextUtils.isEmpty(user_id)? "" : user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getCustom_title() {
            return TextUtils.isEmpty(custom_title)? "" : custom_title;
        }

        public void setCustom_title(String custom_title) {
            this.custom_title = custom_title;
        }

        @Override
        public String toString() {
            // Lists raw field values, so unset Strings print as null, not as the "" that the
            // getters give.
            return "Data{" +
                    "hid='" + hid + '\'' +
                    ", cover_path='" + cover_path + '\'' +
                    ", business_zone='" + business_zone + '\'' +
                    ", price='" + price + '\'' +
                    ", name='" + name + '\'' +
                    ", xiangmu_intro='" + xiangmu_intro + '\'' +
                    ", huxing='" + huxing + '\'' +
                    ", country='" + country + '\'' +
                    ", min_area='" + min_area + '\'' +
                    ", max_area='" + max_area + '\'' +
                    ", wuye_type='" + wuye_type + '\'' +
                    ", zhuangxiu_status='" + zhuangxiu_status + '\'' +
                    ", jianzhu_type='" + jianzhu_type + '\'' +
                    ", xiangmu_feature='" + xiangmu_feature + '\'' +
                    ", price_unit='" + price_unit + '\'' +
                    ", recommend=" + recommend +
                    ", hasHB=" + hasHB +
                    ", hbType=" + hbType +
                    ", activityId='" + activityId + '\'' +
                    ", agentId='" + agentId + '\'' +
                    ", youhui_msg='" + youhui_msg + '\'' +
                    ", activity='" + activity + '\'' +
                    ", rebate_msg='" + rebate_msg + '\'' +
                    ", hbTypeForConnection='" + hbTypeForConnection + '\'' +
                    ", shareURI='" + shareURI + '\'' +
                    ", user_id='" + user_id + '\'' +
                    '}';
        }
    }
}
