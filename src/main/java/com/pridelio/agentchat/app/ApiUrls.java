/*
 * Central list of the server actions and H5 pages the app uses, kept as public static fields that
 * are not final, so any code can reassign an address while the app runs. The apply-shooting
 * address ends with a slash, so text appended to it forms a further path segment. The version
 * address already carries the query type=1, so further parameters must be joined with &.
 */
package com.pridelio.agentchat.app;

public class ApiUrls {
    public static String takeTimeUrl = "http://app.agent.example/Linker/street/applyTaketime";
    /**
     *
     * 拍摄申请
     */
    public static String applyShootingUrl = "http://app.agent.example/Linker/Street/applyShooting/";
    /**
     * 通用
     */
    public static String uploadUrl = "http://app.agent.example/Linker/Common/upload";
    public static String verifyCodeUrl = "http://app.agent.example/Linker/Common/getVerifyCode";
    public static String brokersUrl = "http://app.agent.example/Linker/SecondHouse/getBrokers";
    public static String qrcodeUrl = "http://app.agent.example/Linker/Street/qrcode";
    /**
     *
     * H5
     */
    public static String helpUrl = "http://h5.agent.example/Formal/Linker/APP/help.html";
    /**
     * From here on, the addresses point at static HTML pages on the h5 host rather than at server
     * actions, and none of them has a query string yet.
     */
    public static String ruleUrl = "http://h5.agent.example/Formal/Linker/APP/rule.html";
    public static String marketingDetailUrl = "http://h5.agent.example/Formal/Linker/APP/marketing_detail.html";
    //红包页面
    public static String hongbaoPayUrl = "http://h5.agent.example/Formal/Linker/APP/hongbao_pay.html";
    //营销列表
    public static String marketingListUrl = "http://h5.agent.example/Formal/Linker/APP/marketing_list.html";
    public static String shootRecordUrl = "http://h5.agent.example/Formal/Linker/APP/shootRecord.html";
    public static String shareShootUrl = "http://h5.agent.example/Formal/Linker/APP/share_shoot.html";
    public static String inviteListUrl = "http://h5.agent.example/Formal/Linker/APP/invite_list.html";
    public static String homepageUrl = "http://h5.agent.example/Formal/Linker/APP/homepage.html";
    public static String dataStatisticsUrl = "http://h5.agent.example/Formal/Linker/APP/dataStatistics.html";
    public static String newDynamicsUrl = "http://h5.agent.example/Formal/Linker/APP/new_dynamics.html";
    /**
     *
     * 更新APP
     */
    public static String versionUrl = "http://app.agent.example/Linker/App/getVersion?type=1";
}
