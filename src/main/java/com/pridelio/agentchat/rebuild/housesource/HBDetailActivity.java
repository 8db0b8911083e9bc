/*
 * Shows one web page in a ProgressWebView, taking its url and optional title from the launching
 * Intent's extras. onCreate reads the extras, inflates the layout, configures the web view and
 * loads the page, and then wires the back icon. The back icon, the hardware back key and the web
 * view's intercept callback all go through finish, which sets a result code before the activity
 * closes. When no title extra was given, the page's own title fills the header once the web view
 * reports it.
 */
package com.pridelio.agentchat.rebuild.housesource;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.home.webview.ProgressWebView;

public class HBDetailActivity extends MyBaseActivity implements View.OnClickListener, 
											ProgressWebView.InterceptListener{
	protected ImageView backButton;
	protected ProgressWebView webView;
	protected String url;
	protected String title;
	protected TextView titleView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, which shows the title and loads url from these
		// extras.
		readIntent();
		setContentView(R.layout.activity_base_web);
		initViews();
		bindListeners();
	}
	private void initViews() {
		webView = (ProgressWebView) findViewById(R.id.pwv_webView);
		titleView = (TextView) findViewById(R.id.title_name);
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleView.setText(this.title);

		
		initWebView();
	}
	
	/**
	 * LOAD_NO_CACHE makes every opening fetch the page again, unlike the house detail screen,
	 * which uses LOAD_DEFAULT.
	 */
	private void initWebView() 
	{

		webView.getSettings().setJavaScriptEnabled(true); // 允许js   
		webView.getSettings().setDomStorageEnabled(true);
	    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  // 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上    
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //不从缓存中载入页面
	    webView.setInitialScale(80); // 默认缩放  
	    webView.setHorizontalScrollBarEnabled(false); // 滚动条设置  
	    webView.setVerticalScrollBarEnabled(false);  
	    
	    webView.setWebIntercepListener(this);
	    webView.loadUrl(url);
	    webView.setTitleReceiverListener(new ProgressWebView.TitleReceiver() {
			@Override
			public void onTitleReceived(WebView view, String title) {
				showTitle(title);
			}
		});
	}

	private void readIntent() {
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	/**
	 * The page title is used only when the caller passed none: with a null or empty "title" extra
	 * the reported title is shown, and otherwise the extra stays in the header.
	 */
	public void showTitle(String title) {
			if(TextUtils.isEmpty(this.title))
			{
				titleView.setText(title);
			}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
	}
	}
	

	@Override
	public void finish() {
		// result code 20 makes the caller reload its page
		setResult(20);
		
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是返回键,退出程序
			finish();
			return true;
			}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// The view is hidden and emptied before destroy; the null check covers an onDestroy that
		// runs before initViews has assigned the field.
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.destroy();
			}
		super.onDestroy();
	}

	@Override
	public void onIntercept() {
		finish();
	}

}
