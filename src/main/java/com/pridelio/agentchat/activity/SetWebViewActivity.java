/*
 * Shows the page named by the "url" intent extra in a WebView under a fixed title, keeping link
 * navigation inside that WebView. A link whose URL ends in "?back=1" closes the screen instead of
 * loading. onDestroy detaches the WebView from its container and destroys it.
 */
package com.pridelio.agentchat.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;

/**
 * Silences the lint warning about enabling JavaScript for the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SetWebViewActivity extends MyBaseActivity implements View.OnClickListener {
    private WebView webView;
    private ImageView backButton;
    private LinearLayout webContainer;
    private TextView titleView;
    /**
     * Stays null when the intent carries no "url" extra.
     */
    private String url;

    /**
     * All three callbacks are empty, so share results, errors and cancels have no effect.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_webview);

        if (getIntent().getStringExtra("url") != null) {
            url = getIntent().getStringExtra("url");
        }

        initView();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText("我的二维码");

        backButton.setOnClickListener(this);

        webContainer = (LinearLayout) findViewById(R.id.des_webview);

        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A plain suffix match, so "?back=1&x=2" does not match and is loaded like any
                // other link.
                if (url.endsWith("?back=1")) {
                    // 以 "?back=1" 结尾的链接关闭当前页面
                    finish();
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView the app has handled the URL; the else branch
                // has already loaded it into the same view.
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(url);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the WebView from its container before destroying it, so the layout no longer
        // holds a destroyed view.
        webContainer.removeView(webView);
        webView.destroy();
    }
}
