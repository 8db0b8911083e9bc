/*
 * Builds a DataStatisticBean and posts it as a StatisticRequest. The bean combines the broker and
 * location parameters from UrlUtils.BrokerParams with the caller's page, unit, action, housing id
 * and time range. The outcome is only logged under the tag statistic, and callers get no result.
 * trackClick and trackLoad are shorthands with a fixed action and no housing id.
 */
package com.pridelio.agentchat.app;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridelio.agentchat.network.StatisticRequest;
import com.pridelio.agentchat.network.VolleyErrorHelper;
import com.pridelio.agentchat.request.bean.DataStatisticBean;
import com.pridelio.agentchat.tools.UrlUtils;

import java.util.Map;

/**
 * 数据统计：页面、点击与房源行为记录发往统计接口
 */
public class StatisticTracker {

    public static void trackClick(String pageId, String unitId, Long startTime, long endTime) {
        trackHousingAction(pageId, unitId, "click", null, startTime, endTime);
    }

    public static void trackLoad(String pageId, String unitId, Long startTime, long endTime) {
        trackHousingAction(pageId, unitId, "load", null, startTime, endTime);
    }

    public static void trackHousingAction(String pageId, String unitId, String action, String housingId, Long startTime, long endTime) {
        // A new BrokerParams is created on every call. Keys missing from its map leave the
        // matching bean field null.
        Map<String, String> params = new UrlUtils.BrokerParams().getParams();
        DataStatisticBean bean = new DataStatisticBean();
        bean.productId = params.get("productId");
        bean.browser = params.get("browser");
        bean.brokerId = params.get("brokerId");
        bean.brokerSource = params.get("brokerSource");
        bean.lbsProvince = params.get("lbsProvince");
        bean.lbsCity = params.get("lbsCity");
        bean.lbsRegion = params.get("lbsRegion");
        bean.longitude = params.get("longitude");
        bean.latitude = params.get("latitude");
        bean.userIp = params.get("userIp");
        bean.pageId = pageId;
        bean.unitId = unitId;
        bean.action = action;
        bean.housingId = housingId;
        // startTime is a Long, so String.valueOf takes the Object overload and a null start is
        // sent as the text "null". endTime is a primitive and is always a number.
        bean.fromUrlTime = String.valueOf(startTime);
        bean.toUrlTime = String.valueOf(endTime);
        // Goes through addRequest directly rather than postBeanRequest. It gets the 15 s no-retry
        // policy but no session-code check.
        MyApplication.getInstance().addRequest(new StatisticRequest(Request.Method.POST, bean, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("statistic", "onResponse: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("statistic", "onErrorResponse: " + VolleyErrorHelper.getErrorMessage(error, MyApplication.getInstance()));
            }
        }));
    }
}
