/*
 * Holds app-wide mutable state in static fields that screens and services read and write. It also
 * provides backendUrl, which the Volley queue, both image loaders and HttpHelper run their URLs
 * through.
 */
package com.pridelio.agentchat.app;

/**
 * 全局配置与运行时数据
 */
public class AppConfig {

    public static String mapKey = "agentchat";
    public static String secretKey = "agentchat";
    public static String msgKey = "agentchat";

    /** 当前选择的城市 */
    public static String defaultCity = "北京市";
    public static String defaultCityCode = "110100";

    /** 定位结果：定位城市名与城市编码 */
    public static String locationCity;
    public static String locationCityCode;

    public static String lbsProvince;
    public static String lbsCity;
    public static String lbsRegion;
    public static String lbsLongitude;
    public static String lbsLatitude;

    /** 个人中心写入：经纪人id、身份、头像地址 */
    public static String agentId;
    public static int identity;
    public static String avatarUrl;
    /** 正在打开的单聊对方的IM账号 */
    public static String chatIdentifier;

    /** 后端地址：系统属性 agentchat.server（如 http://127.0.0.1:8080）设置时，后端请求改发到这里，保留路径和参数 */
    public static String backendUrl(String url) {
        String server = System.getProperty("agentchat.server");
        // Without the property, or for a null or non-http URL, the URL is returned unchanged.
        if (server == null || url == null || !url.startsWith("http")) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "/" : url.substring(path));
    }
}
