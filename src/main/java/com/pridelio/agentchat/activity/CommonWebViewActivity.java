/*
 * Shows the page named by the "url" intent extra in an embedded WebView with JavaScript and DOM
 * storage turned on, and keeps the header text in step with the page's own title. Every link the
 * page follows is intercepted: tel links go to an ACTION_VIEW intent, URLs ending in back=1 close
 * the screen, URLs with the share suffix open a share panel built from the URL's parts, and all
 * others load in the same WebView. When the panel reports a result or a cancel, the saved hid and
 * isNew are posted through share and the server's info text is toasted. Leaving by the header back
 * button or by system back reports the time since onCreate together with the current title.
 */
package com.pridelio.agentchat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.EventReporter;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.housesource.bean.ShareBackBean;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class CommonWebViewActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * shareHid and shareIsNew are written when a share URL is intercepted and read later by
     * shareListener, so they carry state from the WebViewClient to the share callbacks.
     */
    private String url, title, shareHid, shareIsNew;
    private WebView webView;
    private LinearLayout contentLayout;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Set at the end of onCreate and passed to EventReporter on each exit path.
     */
    private Long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        // The url extra must be read before initWebView, which passes it straight to
        // loadUrl.
        if (getIntent().getStringExtra("url") != null){
            url = getIntent().getStringExtra("url");
        }
        initView();
        initWebView();
        startTime = System.currentTimeMillis();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleView.setText(title);
    }

    /**
     * Called from onReceivedTitle; empty or null titles are skipped, so the header keeps its
     * earlier text.
     */
    public void setTitle2(String title) {
            /*WebView返回的标题*/
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private void initWebView() {
        contentLayout = (LinearLayout) findViewById(R.id.des_webview);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置 缓存模式
        // 开启DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                setTitle2(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Returning true on every branch means the WebView never follows a link by itself, so
            // ordinary links are loaded explicitly in the final branch.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.endsWith("back=1")) {
                    finish();
                } else if (url.endsWith("FXLJQ=11")) {
                    //分享
                    String shareUrl = url.split("#")[0];
                    shareHid = url.split("#")[1].split("&")[0];
                    shareIsNew = url.split("#")[1].split("&")[1];
                    String shareTitle = url.split("#")[1].split("&")[2];
                    String shareContent = url.split("#")[1].split("&")[3];
                    String shareImage = url.split("#")[1].split("&")[4];

                    UMImage image;
                    // An empty image part falls back to the bundled drawable, so the panel always
                    // has an image.
                    if (!TextUtils.isEmpty(shareImage)){
                        image = new UMImage(CommonWebViewActivity.this, shareImage);
                    } else {
                        image = new UMImage(CommonWebViewActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_));
                    }

                    // Limits the share panel to these four targets.
                    SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                            {
                                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                            };

                    new ShareAction(CommonWebViewActivity.this)
                            .setDisplayList(displaylist)
                            .withTitle(shareTitle)
                            .withText(shareContent)
                            .withTargetUrl(shareUrl)
                            .withMedia(image)
                            .setListenerList(shareListener)
                            .open();
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * Builds a ShareBackBean with user_type "1" when the ISMOBILE preference is true and "2"
     * otherwise; both status branches toast the server's info, and a non-JSON reply is only
     * logged.
     */
    public void share(String hid, int isNew) {
        ShareBackBean params = new ShareBackBean();
        params.hid = hid;
        params.isNew = String.valueOf(isNew);
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            params.user_type = "2";
        } else {
            params.user_type = "1";
        }
        MyApplication.getInstance().postBeanRequest(this, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                JSONObject responseInfo;
                try {
                    responseInfo = new JSONObject(response);
                    if (responseInfo.getBoolean("status")) {
                        ToastUtils.showToast(CommonWebViewActivity.this, responseInfo.getString("info"));
                    } else {
                        ToastUtils.showToast(CommonWebViewActivity.this, responseInfo.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Result and cancel both report the share, while an error does nothing; shareIsNew must be
     * integer text for Integer.parseInt to succeed.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            share(shareHid, Integer.parseInt(shareIsNew));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            share(shareHid, Integer.parseInt(shareIsNew));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only with no earlier entry does the key fall
        // to the default handling, which ends in onBackPressed and its event report.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (webView.copyBackForwardList().getCurrentIndex() > 0) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy is called on it.
        contentLayout.removeView(webView);
        webView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // Reads the header text after finish, which still holds the last page title.
                EventReporter.reportEvent(startTime, titleView.getText().toString());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventReporter.reportEvent(startTime, titleView.getText().toString());
    }
}
