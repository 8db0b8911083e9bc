/*
 * Displays a house listing page in a ProgressWebView and lets the user share it through the UMeng
 * share panel. The launching Intent supplies url, title and an optional HouseShareBean, and the
 * share icon appears only while that bean is present. Page titles reported by the web view go
 * through updateTitle, which recognises the two detail-page titles, sets tabType and saves it to
 * preferences. Sharing starts either from the share icon, which first fetches share parameters
 * from the server, or from the page's share callback, which carries the data in one string. Both
 * paths end in shareToPlatforms, which opens the panel, records analytics and reports the share to
 * the server.
 */
package com.pridelio.agentchat.rebuild.housesource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.home.webview.ProgressWebView;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseShareBean;
import com.pridelio.agentchat.rebuild.housesource.bean.ReShareParamsBean;
import com.pridelio.agentchat.rebuild.housesource.bean.ShareBackBean;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.UrlUtils;

import de.greenrobot.event.EventBus;

public class HouseSourceDetailActivity extends MyBaseActivity implements View.OnClickListener,
												ProgressWebView.TitleReceiver,ProgressWebView.RedirectListener,ProgressWebView.ShareListener{
	private TextView titleView;
	private ImageView backButton;
	private ImageView shareButton;
	private ProgressWebView webView;
	
	/**
	 * Set once in onCreate; the analytics call sends it together with the share time.
	 */
	private long startTime;
	private Activity activity;
	private String url;
	private String title;
	private HouseShareBean shareBean;
	// 1:新房    2:二手房
	private int tabType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the url, title and houseShareBean extras. It must run before initViews, which
		// uses all three.
		readIntent();
		setContentView(R.layout.activity_housesource_web);
		startTime = System.currentTimeMillis();
		activity = this;
		initViews();
		bindClicks();
	}
	
	private void initViews() {
		webView = (ProgressWebView) findViewById(R.id.pwv_webView);
		titleView = (TextView) findViewById(R.id.title_name);
		backButton = (ImageView) findViewById(R.id.iv_back);
		shareButton = (ImageView) findViewById(R.id.iv_title_right_search);
		
		if(shareBean!=null){
			shareButton.setVisibility(View.VISIBLE);
		}else{
			shareButton.setVisibility(View.GONE);
		}
		updateTitle(this.title);
			
		initWebView();
	}
	private void initWebView() {
		
		webView.getSettings().setJavaScriptEnabled(true); // 允许js   
		webView.getSettings().setDomStorageEnabled(true);
	    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  // 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上    
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  //默认
	    webView.setInitialScale(80); // 默认缩放  
	    webView.setHorizontalScrollBarEnabled(false); // 滚动条设置  
	    webView.setVerticalScrollBarEnabled(false);  
	    
	    webView.setTitleReceiverListener(this);
	    webView.setmRedirectListener(this);
	    webView.setWebHBShareListener(this);
	    webView.loadUrl(url);
	}
	
	private void readIntent() 
	{
		url = getIntent().getStringExtra("url");
		Log.v("uri", url);
		title = getIntent().getStringExtra("title");
		shareBean = (HouseShareBean) getIntent().getSerializableExtra("houseShareBean");
		System.out.println("-- houseShareBean:"+shareBean);

	}

	private void bindClicks() {
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	/**
	 * Titles containing "http" are ignored, so a page that reports its URL as its title leaves the
	 * header unchanged. For the two detail titles the header shows the Intent title instead, and
	 * the share icon follows shareBean; any other title is shown as it is and hides the icon.
	 * Example: "新房详情" sets tabType to 1 and saves "1" under "house". For an unrecognised title the
	 * unchanged tabType is saved, such as "-1" before any detail title has arrived.
	 */
	private void updateTitle(String title){
			if(!title.contains("http")){
			if(title.equals("二手房详情")){
				tabType = 2;
				title = this.title;
				if(shareBean!=null){
					shareButton.setVisibility(View.VISIBLE);
				}else{
					shareButton.setVisibility(View.GONE);
				}
			}else if(title.equals("新房详情")){
				tabType = 1;
				title =this.title;
				if(shareBean!=null){
					shareButton.setVisibility(View.VISIBLE);
				}else{
					shareButton.setVisibility(View.GONE);
				}
			}else{
				shareButton.setVisibility(View.GONE);
			}
			titleView.setText(title);
			PreferenceUtils.saveString("house", ""+tabType);
			}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		// Event 39 is posted at once, without waiting for the share-parameter request to return.
		case R.id.iv_title_right_search:
			fetchShareParams();
			EventBus.getDefault().post(new EventMessage(39, null));
			break;
		default:
			break;
	}
	}

	//加载分享参数
	private void fetchShareParams() {
		// Any houseType other than "secondHouse", including null, is sent as isNew "1".
		String isNew = TextUtils.equals(shareBean.getHouseType(), "secondHouse") ? "0":"1";

		String url = UrlUtils.buildUrl("http://app.housing.example/Linker/House/getShareParam",new UrlUtils.CommonParams(true).
				addParam("hid", shareBean.getHid()).
				addParam("isNew", isNew).
				getParams());
		System.out.println("-- reShare url:"+url);
		MyApplication.getInstance().sendGetRequest(activity,url,new Response.Listener() {
			@Override
			public void onResponse(Object response){
				parseShareParams((String)response);
			}

			// Copies the server's user id, connection type, share URI and activity id into
			// shareBean. The panel is then opened from inside this response handler.
			public void parseShareParams(String response) {
				ReShareParamsBean sharepm = new Gson().fromJson(response, 
						new TypeToken<ReShareParamsBean>(){}.getType());
				shareBean.setUser_id(sharepm.getData().getUser_id())
						 .setHbTypeForConnection(sharepm.getData().getHbTypeForConnection())
						 .setBaseUrl(sharepm.getData().getShareURI())
						 .setActivityId(sharepm.getData().getActivityId());
				shareToPlatforms();
			}
		});
		
	}

	private void shareToPlatforms() {

		// Uses the bean's picture when one is set; otherwise the app's icon_ drawable is decoded
		// as the share image.
		UMImage image = shareBean.getSharePic()!=null?
				new UMImage(activity,shareBean.getSharePic()):new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_));
		
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
				SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE
		};
		
		new ShareAction(activity).setDisplayList(displaylist)
				.withTitle(shareBean.getShareTitle())
				.withText(shareBean.getShareDescribe())
				.withTargetUrl(shareBean.generateShareUrl())
				.withMedia(image)
				.setListenerList(shareListener)
				.open();	
		
		// Only tabType 1 or 2 records an analytics event, and each tab sends its own page and
		// control codes.
		if(tabType == 1){
		StatisticTracker.trackHousingAction("ZH_IO_P01001",
				"ZH_IO_C01001",
				"click",
				shareBean.getHid(),
				startTime,
				System.currentTimeMillis());	
		}else if(tabType == 2){
			StatisticTracker.trackHousingAction("ZH_IO_P02001",
					"ZH_IO_C02001",
					"click",
					shareBean.getHid(),
					startTime,
					System.currentTimeMillis());
			
		}
		// The server report goes out as soon as the panel opens; the empty shareListener callbacks
		// play no part in it.
		reportShare(shareBean.getHid());
		
	}
	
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
	
	/**
	 * Sends the stored token, the map key, a user type ("1" when the ISMOBILE preference is true,
	 * otherwise "2"), the hid and isNew ("1" only for houseType "newHouse"). The server's response
	 * is not used.
	 */
	public void reportShare(final String hid){
	  
	   	ShareBackBean data = new ShareBackBean();
	   	data.token = PreferenceUtils.getString("TOKEN");
	   	data.secret_key = AppConfig.mapKey;
		if(!PreferenceUtils.getBoolean("ISMOBILE")){
			data.user_type = "2";
		}else {
			data.user_type = "1";
		}
		data.hid = hid;
		if(shareBean.getHouseType().equals("newHouse")){
			data.isNew = "1";
		}else{
			data.isNew = "0";
		}
	
      MyApplication.getInstance().postBeanRequest(activity, data, new StatusListener() {
    	  
		public void handleResponse(String response){
		}

		@Override
		public void onResponse(Object response) {
			handleResponse((String)response);

		}

		@Override
		public void onResult(int code, String what) {

		}
      });
    }

	@Override
	public void finish() {
		// Because finish steps back in web history first, the back icon and the back key leave the
		// activity only when the web view has no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		}else{
			super.finish();
		}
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
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public void onTitleReceived(WebView view, String title) {
		updateTitle(title);
	}

	@Override
	public void onOpenUnion(String hid) {
		Intent intent = new Intent(activity,HouseSourceUnionActivity.class);
		intent.putExtra("hid", hid);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	public void onOpenDetail(String url) {
		// HBDetailActivity always returns result 20, so when it closes this screen loads url
		// again.
		Intent intent = new Intent(activity,HBDetailActivity.class);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, 1);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    // The request code is not checked. Result 10 reloads the current page, 20 returns to the
	    // starting url from the Intent, and any other code leaves the page as it is.
	    if (resultCode == 10) {  
	        webView.reload();  
	    } else if (resultCode == 20) {  
	        webView.loadUrl(url);  
	    }  
	}

	@Override
	public void onShare(String selected) {
		// expected form: baseUrl#hid&tel&title&describe&picture
		// Without "#" or with fewer than five &-fields, nothing is shared.
		if(selected.split("#").length<2||selected.split("#")[1].split("&").length<5){
			return;
		}
		String baseUrl = selected.split("#")[0];
		// For "u#7&t&T&D&p", hid is "7", tel "t", title "T", describe "D", pic "p".
		String hid = selected.split("#")[1].split("&")[0];
		String tel = selected.split("#")[1].split("&")[1];
		String shareTitle = selected.split("#")[1].split("&")[2];
		String shareDescriber = selected.split("#")[1].split("&")[3];
		String pic = selected.split("#")[1].split("&")[4];
		// All six parts must be non-empty, and the page must have come with a shareBean, or nothing
		// is shared.
		if(shareBean!=null&&!TextUtils.isEmpty(baseUrl)&&!TextUtils.isEmpty(hid)
		 &&!TextUtils.isEmpty(tel)&&!TextUtils.isEmpty(shareTitle)
		 &&!TextUtils.isEmpty(shareDescriber)&&!TextUtils.isEmpty(pic)){
		// The page's base URL, hid, title, text and picture overwrite shareBean's values; tel is
		// checked but not stored.
		shareBean.setBaseUrl(baseUrl).setHid(hid).setShareTitle(shareTitle).setShareDescribe(shareDescriber)
		.setSharePic(pic);
		shareToPlatforms();
		}
		
	}
}
