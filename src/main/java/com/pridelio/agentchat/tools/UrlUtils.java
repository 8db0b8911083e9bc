/*
 * Assembles request parameters and GET URLs. BrokerParams fills broker identity and location
 * fields from UserPrefs and AppConfig when it is constructed. CommonParams fills the token and
 * key, plus an optional user type, and lets callers chain addParam. buildUrl appends any map to a
 * URL as key=value pairs in the map's iteration order.
 */
package com.pridelio.agentchat.tools;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 通用参数组装辅助类
 */
public class UrlUtils {

    public static class BrokerParams {

        /**
         * A LinkedHashMap keeps insertion order, so the query string lists keys in the order they
         * were put here.
         */
        private LinkedHashMap<String, String> params;

        //  经纪人参数
        public BrokerParams() {
            params = new LinkedHashMap<>();
            fillBrokerParams();
        }

        private void fillBrokerParams() {
            params.put("productId", "4");
            params.put("browser", "APP" + "ZFJJR" + '-' + "andorid");
            params.put("brokerId", UserPrefs.getInstance(MyApplication.getInstance()).getAgentId());
            // The concatenation with "" turns a null identity into the text "null" rather than a
            // null value.
            params.put("brokerSource", UserPrefs.getInstance(MyApplication.getInstance()).getIdentity() + "");
            params.put("lbsProvince", AppConfig.lbsProvince);
            params.put("lbsCity",AppConfig.lbsCity);
            params.put("lbsRegion",AppConfig.lbsRegion);
            params.put("longitude", AppConfig.lbsLongitude);
            params.put("latitude", AppConfig.lbsLatitude);
            // The userIp entry carries the stored token value.
            params.put("userIp", UserPrefs.getInstance(MyApplication.getInstance()).getToken());
        }

        public Map<String, String> getParams() {
            return params;
        }

    }

    public static class CommonParams {

        private boolean withUserType = false;
        private LinkedHashMap<String, String> params;

        public CommonParams(boolean mWithUserType) {
            withUserType = mWithUserType;
            params = new LinkedHashMap<>();
            fillDefaults();
        }

        /**
         * A key that is already present, such as "token", is overwritten. The builder itself is
         * returned, so calls can be chained.
         */
        public CommonParams addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Returns the builder's own map instance, so later addParam calls show up in a map
         * obtained earlier.
         */
        public Map<String, String> getParams() {
            return params;
        }

        private void fillDefaults() {
            params.put("token", PreferenceUtils.getString("TOKEN"));
            params.put("secret_key", AppConfig.mapKey);

            // user_type is "1" when the stored mobile-login flag is true and "2" otherwise.
            if (withUserType) {
                if (UserPrefs.getInstance(MyApplication.getInstance()).isMobile() == false) {
                    params.put("user_type", "2");
                } else {
                    params.put("user_type", "1");
                }
            }
        }
    }

    /**
     * 拼接get请求的url，参数组装到url上
     *
     * @param url
     * @param params :这个用LinkedHashMap
     * @return
     */
    public static String buildUrl(@NonNull String url, @NonNull Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null) {
            new IllegalArgumentException();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(url + "?");
        for (String key : params.keySet()) {
            // Keys and values are appended as they are, so a null value becomes the text "null".
            builder.append(key + "=" + params.get(key) + "&");
        }
        // Drops the last character, which is the trailing "&". For "a" with {x=1, y=2}, the
        // builder holds "a?x=1&y=2&" and this returns "a?x=1&y=2". With an empty map, the "?" is
        // dropped instead and "a" comes back.
        url = builder.substring(0, builder.length() - 1);
        return url;
    }
}
