/*
 * Shows one web page in a WebView under a title bar with a back button. onCreate reads the "title"
 * and "url" extras, enables JavaScript and DOM storage, and installs two clients: the chrome
 * client fills the title from the page only when no title extra was given, and the view client
 * turns tel: links into a dialer intent and links ending in "back=1" into closing the page. Back,
 * from the button or the system key, first steps back through the page history and only leaves the
 * activity when there is no history left.
 */
package com.pridelio.agentchat.rebuild.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;

/**
 * H5页面：加载extra "url"，标题取extra "title"，没有时取页面标题
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends MyBaseActivity implements View.OnClickListener {
    protected WebView webView;
    private TextView titleView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        title = getIntent().getStringExtra("title");
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(title);
        findViewById(R.id.iv_back).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // title holds the extra, so page titles are shown only when the caller passed
                // none; each later page then replaces the text again.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                if (url.endsWith("back=1")) {
                    finish();
                    return true;
                }
                // Returning false lets the WebView load every other link itself inside this page.
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
