/*
 * Sends a DataStatisticBean as a Volley form request to the URL the bean carries. The bean is
 * encoded into form fields with ParamsEncoder when Volley asks for parameters, and the reply body
 * is decoded as UTF-8 text. Unlike the bean request, no stored token is added.
 */
package com.pridelio.agentchat.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.pridelio.agentchat.request.bean.DataStatisticBean;
import com.pridelio.agentchat.tools.ParamsEncoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class StatisticRequest extends StringRequest {

    private DataStatisticBean statisticBean;

    public StatisticRequest(int method, DataStatisticBean statisticBean,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, statisticBean.getUrl(), listener, errorListener);
        this.statisticBean = statisticBean;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        Map<String, String> param = new HashMap<String, String>();


        Map hashMap = ParamsEncoder.encode(statisticBean);

        Log.d("statistic", "getParams: " + hashMap.toString());

        return hashMap;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        String parsed;

        try {

            parsed = new String(response.data, "utf-8");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

            parsed = null;

        }

        // Cache metadata comes from the response headers, so Volley caching applies as the server
        // allows; the listener receives the raw text, unparsed.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

    }
}
