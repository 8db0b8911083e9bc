/*
 * A WebView that adds its own horizontal ProgressBar as a 3dp-high child at its top-left and
 * installs its own chrome and view clients, so callers configure it only through the four listener
 * setters. The chrome client moves the bar with load progress and forwards titles. The view client
 * tests each link against the markers in a fixed order and hands the first match to its listener,
 * letting the WebView load the link normally when nothing matches or that listener is unset.
 * Calling setWebChromeClient or setWebViewClient on this view drops that behaviour.
 */
package com.pridelio.agentchat.rebuild.home.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.pridelio.agentchat.tools.DensityUtils;

/**
 * WebView with a thin loading bar along its top. Page titles go to the TitleReceiver, and links
 * that carry the app's markers are handed to the listeners instead of being loaded:
 * "...back=1" closes, "...FXLJQ=11" shares (form baseUrl#hid&tel&title&describe&pic),
 * "#union=HID" opens the agent union of a house, "#ZXFX" opens the link on its own page.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private TitleReceiver titleReceiver;
    private InterceptListener interceptListener;
    private RedirectListener redirectListener;
    private ShareListener shareListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(context, 3), 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden at 100 and shown below it, so the bar reappears on each new page load.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleReceiver != null) {
                    titleReceiver.onTitleReceived(view, title);
                }
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Order matters: a link ending in back=1 is taken as a close first, and with no
                // intercept listener it falls through to the later checks, where it can still
                // match #union=.
                if (url.endsWith("back=1") && interceptListener != null) {
                    interceptListener.onIntercept();
                } else if (url.endsWith("FXLJQ=11") && shareListener != null) {
                    shareListener.onShare(url);
                } else if (url.contains("#union=") && redirectListener != null) {
                    // 7 is the length of "#union=", so everything after the marker is passed on: a
                    // link ending "#union=123" gives "123".
                    redirectListener.onOpenUnion(url.substring(url.indexOf("#union=") + 7));
                } else if (url.endsWith("#ZXFX") && redirectListener != null) {
                    redirectListener.onOpenDetail(url);
                } else {
                    return false;
                }
                // true stops the WebView from loading a link that a listener has taken.
                return true;
            }
        });
    }

    public void setTitleReceiverListener(TitleReceiver titleReceiver) {
        this.titleReceiver = titleReceiver;
    }

    public void setWebIntercepListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setmRedirectListener(RedirectListener redirectListener) {
        this.redirectListener = redirectListener;
    }

    public void setWebHBShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public interface TitleReceiver {
        void onTitleReceived(WebView view, String title);
    }

    public interface InterceptListener {
        void onIntercept();
    }

    public interface RedirectListener {
        void onOpenUnion(String hid);

        void onOpenDetail(String url);
    }

    public interface ShareListener {
        void onShare(String selected);
    }
}
