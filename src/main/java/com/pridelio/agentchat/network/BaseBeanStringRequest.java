/*
 * Sends a BaseBeanRequest as a Volley form request and returns the body as text. The constructor
 * takes the URL from the bean and, when a TOKEN preference exists, writes that token and a fixed
 * secret key into the bean. getParams then turns the bean into form fields through ParamsEncoder
 * when the request is sent.
 */
package com.pridelio.agentchat.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.pridelio.agentchat.request.bean.BaseBeanRequest;
import com.pridelio.agentchat.tools.ParamsEncoder;
import com.pridelio.agentchat.tools.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BaseBeanStringRequest extends StringRequest {
    public BaseBeanRequest request;

    public BaseBeanStringRequest(int method, BaseBeanRequest request,
                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, request.getUrl(), listener, errorListener);
        Log.d("url",request.getUrl());
        // When no token is stored, the bean keeps whatever token and key it already had.
        String token = PreferenceUtils.getString("TOKEN");
        if (token != null) {
            request.setToken(token);
            request.setSecret_key("a");
            this.request = request;
        } else {
            this.request = request;
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        Map<String, String> param = new HashMap<String, String>();


        Map hashMap = ParamsEncoder.encode(request);

        Log.d("hate", "getParams: " + hashMap.toString());

        return hashMap;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        String parsed;

        try {

            // The body is always decoded as UTF-8, whatever charset the headers name; every Java
            // platform must support UTF-8, so the null fallback is not expected in practice.
            parsed = new String(response.data, "utf-8");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

            parsed = null;

        }

        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

    }
}
