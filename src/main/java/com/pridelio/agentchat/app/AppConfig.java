package com.pridelio.agentchat.app;

/**
 * 全局配置与运行时数据
 */
public class AppConfig {

    public static String mapKey = "agentchat";
    public static String secretKey = "agentchat";
    public static String mapSecret = "agentchat";

    /** 当前选择的城市 */
    public static String defaultCity = "北京市";
    public static String defaultCityCode = "110100";

    /** 定位结果：province 为定位城市名，city 为定位城市编码 */
    public static String province;
    public static String city;

    public static String lbsProvinceKey;
    public static String lbsCityKey;
    public static String lbsRegionKey;
    public static String lbsLongitudeKey;
    public static String lbsLatitudeKey;

    /** 个人中心写入：region 为经纪人id，zoneCode 为身份，longitude 为头像地址 */
    public static String region;
    public static int zoneCode;
    public static String longitude;
    public static String latitude;

    /** 后端地址：系统属性 agentchat.server（如 http://127.0.0.1:8080）设置时，后端请求改发到这里，保留路径和参数 */
    public static String backendUrl(String url) {
        String server = System.getProperty("agentchat.server");
        if (server == null || url == null || !url.startsWith("http")) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "/" : url.substring(path));
    }
}
