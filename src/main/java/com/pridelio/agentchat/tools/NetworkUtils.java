/*
 * Reports whether the device currently has a usable network, using the application's
 * ConnectivityManager.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridelio.agentchat.app.MyApplication;

public class NetworkUtils {

    /**
     * 网络是否连接
     *
     * @return
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network the result is false; otherwise that network must be both
        // available and connected.
        return ni != null && ni.isAvailable() ? ni.isConnected() : false;
    }

}
