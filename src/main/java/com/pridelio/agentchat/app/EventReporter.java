/*
 * Records a click with its start time and the current time, only for the marketing-management page
 * title; pageTitle must not be null.
 */
package com.pridelio.agentchat.app;

public class EventReporter {

    public static void reportEvent(Long startTime, String pageTitle) {

        if (pageTitle.equals("营销管理")) {
            // 营销管理入口的点击统计
            StatisticTracker.trackClick("ZH_IO_P11003", "ZH_IO_C11010",
                    startTime, System.currentTimeMillis());
        }
    }
}
