/*
 * Reuses all of WebActivity's page setup and only clears the WebView background to transparent.
 */
package com.pridelio.agentchat.rebuild.home;

import android.graphics.Color;
import android.os.Bundle;

/**
 * 轮播图点开的H5页面：页面背景透明，标题取页面标题
 */
public class TransparentWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which is where webView is assigned; before that call it
        // is still null.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
