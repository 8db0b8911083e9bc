/*
 * Displays a web page in a WebView held in the des_webview container. Like the two-webview screen,
 * it intercepts marker URLs: "#back=1" closes the activity and "FXLJQ=11" opens a share panel
 * built from fields in the URL fragment. The parsed id and flag are stored on the activity so that
 * shareListener can send them to the server after the panel closes. Unlike that screen, it
 * overrides no back handling and lets the WebView use its default cache mode.
 */
package com.pridelio.agentchat.activity;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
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
public class MainWebViewActivity extends MyBaseActivity {
    private String shareHid;
    private String shareIsNewText;
    private WebView webView;
    private String url;
    private int mode;
    /**
     * Parent layout of the WebView; onDestroy detaches the WebView from it.
     */
    private LinearLayout desContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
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

        desContainer=(LinearLayout) this.findViewById(R.id.des_webview);
        webView = (WebView) this.findViewById(R.id.webview);
        // Default cache mode: valid cached copies are used, so revisiting a page can skip the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.endsWith("#back=1")){
                    finish();
                }else if(url.endsWith("FXLJQ=11")){
                    // Fragment parts split on '&' map by position: "item#7&0&Hi&Text&img&FXLJQ=11"
                    // gives target "item", hid "7", flag text "0", title "Hi", text "Text" and
                    // image "img". A URL without '#', or with fewer than five parts, throws
                    // ArrayIndexOutOfBoundsException.
                    String shareUrl=url.split("#")[0];
                    shareHid=url.split("#")[1].split("&")[0];
                    shareIsNewText=url.split("#")[1].split("&")[1];
                    String shareTitle=url.split("#")[1].split("&")[2];
                    String shareDes=url.split("#")[1].split("&")[3];
                    String imageUrl=url.split("#")[1].split("&")[4];
                    UMImage image;
                    if (imageUrl==null){
                        image = new UMImage(MainWebViewActivity.this, BitmapFactory.decodeResource(getResources(),R.drawable.icon_));//本地文件
                    }else {
                        image = new UMImage(MainWebViewActivity.this, imageUrl);//网络图片
                    }
                    SHARE_MEDIA[] displaylist=new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
                    // Opens the share panel with the four targets; the outcome arrives in
                    // shareListener.
                    new ShareAction(MainWebViewActivity.this).setDisplayList(displaylist).withTitle(shareTitle).withText(shareDes).withTargetUrl(shareUrl).withMedia(image).setListenerList(shareListener).open();
                }else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);//设置js功能为打开
        webView.loadUrl(url);
    }
    /**
     * onResult and onCancel both post the stored id and flag to the server; onError shows only a
     * failure toast.
     */
    UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            addShare(shareHid, Integer.parseInt(shareIsNewText));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(MainWebViewActivity.this, "分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            BeanAddShare beanAddShare=new BeanAddShare();
            beanAddShare.hid=shareHid;
            // Throws NumberFormatException if the flag text taken from the URL is not an integer.
            beanAddShare.isNew=Integer.parseInt(shareIsNewText);
            MyApplication.getInstance().postBeanRequest(MainWebViewActivity.this, beanAddShare, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    String s=(String)o;
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        if (jsonObject.getBoolean("status")){
                            ToastUtils.showToast(MainWebViewActivity.this,jsonObject.getString("info"));
                        }else {
                            ToastUtils.showToast(MainWebViewActivity.this,jsonObject.getString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    /**
     * Sends the same reporting request as onCancel, using the id and flag passed in; the server's
     * info text is toasted for either status.
     */
    public void addShare(String hid,int isNew){
        BeanAddShare beanAddShare=new BeanAddShare();
        beanAddShare.hid=hid;
        beanAddShare.isNew=isNew;
        MyApplication.getInstance().postBeanRequest(MainWebViewActivity.this, beanAddShare, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                String s=(String)o;
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    if (jsonObject.getBoolean("status")){
                        ToastUtils.showToast(MainWebViewActivity.this,jsonObject.getString("info"));
                    }else {
                        ToastUtils.showToast(MainWebViewActivity.this,jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached from its container before destroy, so the destroyed WebView is no longer part
        // of the view hierarchy.
        desContainer.removeView(webView);
        webView.destroy();//记得web view要销毁
    }
}
