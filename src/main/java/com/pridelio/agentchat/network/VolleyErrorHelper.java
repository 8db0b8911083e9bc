/*
 * Turns a Volley failure into a message for the user, and also shows a toast for timeouts and
 * missing connections. The checks run in order and the first match wins: timeout, then server or
 * auth failure, then network failure, else a generic message. For 401, 404 and 422 replies, the
 * server's own JSON error text is preferred.
 */
package com.pridelio.agentchat.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.tools.ToastUtils;

import java.util.Map;

public class VolleyErrorHelper {

    public static String getErrorMessage(Object error, Context context) {

        // error must not be null, because toString is called on it before any check.
        Log.i("statistic", "statisticError" + error.toString());

        String errorMsg;

        if (error instanceof TimeoutError) {

            //connect timeout

            ToastUtils.showToast(context, "连接超时");

            errorMsg = context.getResources().getString(R.string.generic_server_down);

        } else if (isServerError(error)) {

            errorMsg = getServerErrorMessage(error, context);

        } else if (isNetworkError(error)) {

            ToastUtils.showToast(context, "没有网络连接");

            errorMsg = context.getResources().getString(R.string.no_internet);
        } else {

            errorMsg = context.getResources().getString(R.string.generic_error);

        }

        return errorMsg;

    }


    private static boolean isNetworkError(Object error) {

        return (error instanceof NetworkError || error instanceof NoConnectionError);
    }

    private static boolean isServerError(Object error) {

        return (error instanceof ServerError || error instanceof AuthFailureError);

    }


    private static String getServerErrorMessage(Object error, Context context) {

        // The cast holds because only ServerError or AuthFailureError reach here, and both are
        // Volley errors.
        NetworkResponse networkResponse = ((VolleyError) error).networkResponse;

        String errorMsg = "";

        if (networkResponse != null) {

            switch (networkResponse.statusCode) {

                case 401:
                case 404:

                case 422:

                    //server might return error like this
                    // { "error": "Some error occured" }
                    try {

                        // Decoded with the platform default charset; for a body {"error":"Not
                        // found"}, the message becomes Not found.
                        String result = new String(networkResponse.data);

                        Gson gson = new Gson();

                        Map<String, String> errorHashMap = gson.fromJson(result, new TypeToken<Map<String, String>>() {

                        }.getType());

                        if (errorHashMap != null && errorHashMap.containsKey("error")) {

                            errorMsg = errorHashMap.get("error");

                        } else {

                            // Without an error key, or when parsing below throws because the JSON
                            // is not a string map, the Volley message is used, and it can be null.
                            errorMsg = ((VolleyError) error).getMessage();

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        errorMsg = ((VolleyError) error).getMessage();

                    }

                    break;

                default:

                    // Any other status, such as 500, gets the generic server-down text.
                    errorMsg = context.getResources().getString(R.string.generic_server_down);

            }

        } else {

            // An AuthFailureError may carry no response at all; in that case the generic error
            // text is returned.
            errorMsg = context.getResources().getString(R.string.generic_error);
        }

        return errorMsg;

    }

}
