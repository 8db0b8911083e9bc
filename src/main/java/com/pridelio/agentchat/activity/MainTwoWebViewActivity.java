/*
 * Shows a web page in a WebView with its own back button, and turns two URL markers into native
 * actions: a URL ending "#back=1" closes the screen, and one ending "FXLJQ=11" opens a share panel
 * whose details are packed into the URL fragment. initView parses that fragment and stores the
 * share id and flag text in fields. The share listener reads those fields later, when the panel
 * reports its outcome, and on success or cancel posts a BeanAddShare request. The server's "info"
 * text is then shown as a toast. initView must run after setContentView, because it looks up the
 * views it wires.
 */
package com.pridelio.agentchat.activity;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.request.bean.BeanAddShare;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MainTwoWebViewActivity extends MyBaseActivity implements View.OnClickListener{
    /**
     * Share id and flag text taken from the last share URL; they are kept in fields because the
     * share listener runs later and reads them from here.
     */
    private String shareHid;
    private String shareIsNewText;
    private WebView webView;
    private ImageButton backButton;
    /**
     * Page to open, taken from the "url" intent extra; it stays null if the extra is absent.
     */
    private String url;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_webview);
        if (getIntent().getStringExtra("url")!=null){
            url=getIntent().getStringExtra("url");
        }
        initView();
    }
    private void initView() {

        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            mode=2;
        } else {
            mode=1;
        }

        webView = (WebView) this.findViewById(R.id.webview);
        backButton=(ImageButton)this.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        // No cache, so every load, including a step back through history, fetches from the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // DOM storage lets the page use its local and session storage.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.endsWith("#back=1")){
                    finish();
                }else if(url.endsWith("FXLJQ=11")){
                    // For "page#12&1&Title&Desc&pic&FXLJQ=11" this gives target "page", hid "12",
                    // flag text "1", title "Title", description "Desc" and image "pic"; the marker
                    // is the sixth part and is not read. A URL with no '#', or with fewer than
                    // five '&' parts after it, throws ArrayIndexOutOfBoundsException.
                    String shareUrl=url.split("#")[0];
                    shareHid=url.split("#")[1].split("&")[0];
                    // Must be an integer string, because both reporting callbacks pass it to
                    // Integer.parseInt.
                    shareIsNewText=url.split("#")[1].split("&")[1];
                    String shareTitle=url.split("#")[1].split("&")[2];
                    String shareDes=url.split("#")[1].split("&")[3];
                    String imageUrl=url.split("#")[1].split("&")[4];
                    UMImage image;
                    if (imageUrl==null){
                        image = new UMImage(MainTwoWebViewActivity.this, BitmapFactory.decodeResource(getResources(),R.drawable.icon_));//本地文件
                    }else {
                        image = new UMImage(MainTwoWebViewActivity.this, imageUrl);//网络图片
                    }
                    // The share panel offers exactly these four targets, and shareListener
                    // receives the outcome.
                    SHARE_MEDIA[] displaylist=new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
                    new ShareAction(MainTwoWebViewActivity.this).setDisplayList(displaylist).withTitle(shareTitle).withText(shareDes).withTargetUrl(shareUrl).withMedia(image).setListenerList(shareListener).open();
                }else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);//设置js功能为打开
        // Loads the starting page; every later navigation goes through the client above.
        webView.loadUrl(url);
    }
    /**
     * Callbacks from the share panel: onResult and onCancel both report the share to the server
     * using the fields set when the panel opened, while onError only shows a toast.
     */
    UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            addShare(shareHid, Integer.parseInt(shareIsNewText));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(MainTwoWebViewActivity.this, "分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            BeanAddShare beanAddShare=new BeanAddShare();
            beanAddShare.hid=shareHid;
            beanAddShare.isNew=Integer.parseInt(shareIsNewText);
            MyApplication.getInstance().postBeanRequest(MainTwoWebViewActivity.this, beanAddShare, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    String s=(String)o;
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        if (jsonObject.getBoolean("status")){
                            ToastUtils.showToast(MainTwoWebViewActivity.this,jsonObject.getString("info"));
                        }else {
                            ToastUtils.showToast(MainTwoWebViewActivity.this,jsonObject.getString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    /**
     * Posts a BeanAddShare with the given id and flag through the application-wide request helper
     * and toasts the server's "info" message whatever "status" is. A reply that isn't JSON, or
     * that lacks those keys, is only logged.
     */
    public void addShare(String hid,int isNew){
        BeanAddShare beanAddShare=new BeanAddShare();
        beanAddShare.hid=hid;
        beanAddShare.isNew=isNew;
        MyApplication.getInstance().postBeanRequest(MainTwoWebViewActivity.this, beanAddShare, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                String s=(String)o;
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    if (jsonObject.getBoolean("status")){
                        ToastUtils.showToast(MainTwoWebViewActivity.this,jsonObject.getString("info"));
                    }else {
                        ToastUtils.showToast(MainTwoWebViewActivity.this,jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // The on-screen back button steps back through WebView history, uncached, while
                // there is any, and closes the screen once there is none.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                if (webView.canGoBack()) {
                    webView.goBack();
                }else {
                    finish();
                }
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                // Back is consumed only when an earlier history entry exists; otherwise the key
                // goes to the superclass's handling.
                if (webView.copyBackForwardList().getCurrentIndex() > 0) {
                    webView.goBack();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown and releases the WebView's resources; the view must
        // not be used after this.
        webView.destroy();//记得web view要销毁
    }
}
