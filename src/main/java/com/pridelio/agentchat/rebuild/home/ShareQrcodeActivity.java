/*
 * Shows the user's invitation QR code fetched from the server and offers to share an invitation
 * link through the Umeng share panel. initViews must run before loadQrcode because it sets
 * userType, which goes into both the QR request and the shared link. The QR response is JSON: when
 * status is true its data field is loaded into the image with Glide, otherwise its info text is
 * shown as a toast.
 */
package com.pridelio.agentchat.rebuild.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareQrcodeActivity extends MyBaseActivity implements View.OnClickListener{

    private ImageView qrcodeImage;
    private Button shareButton;

    private ImageView backIcon;
    private TextView titleView;

    /**
     * 1 for a mobile login, 2 otherwise, and sent as user_type in both the QR request and the
     * share link.
     */
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_qrcode);
        initViews();
        loadQrcode();
    }

    private void loadQrcode() {
        String url = ApiUrls.qrcodeUrl + "?token=" + PreferenceUtils.getString("TOKEN")
                + "&secret_key=" + AppConfig.mapKey + "&user_type=" + userType;
        // Uses a plain Volley Response.Listener, which has only onResponse, so there is no failure
        // callback and no loading dialog on this screen.
        MyApplication.getInstance().sendGetRequest(this, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                try {
                    // A missing status, data or info key throws JSONException, which is only
                    // printed, leaving the image empty.
                    JSONObject object = new JSONObject(response);
                    boolean status = object.getBoolean("status");
                    if (status) {
                        String data = object.getString("data");
                        Glide.with(ShareQrcodeActivity.this)
                               .load(data).into(qrcodeImage);
                    } else {
                        String info = object.getString("info");
                        ToastUtils.showToast(ShareQrcodeActivity.this, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        qrcodeImage = (ImageView) findViewById(R.id.iv_share_qcrode);
        shareButton = (Button) findViewById(R.id.btn_share);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText("扫码邀拍");

        shareButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        if (!UserPrefs.getInstance(MyApplication.getInstance()).isMobile()) {
            userType = 2;
        } else {
            userType = 1;
        }
    }

    /**
     * All three callbacks are empty, so success, error and cancel of a share give no feedback.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    @Override
    public void onClick(View v) {
        // The share image is built on every click, the back icon included; it uses
        // AppConfig.avatarUrl when that is set and otherwise decodes the bundled default agent
        // avatar.
        UMImage umImage;
        if (AppConfig.avatarUrl != null)
            umImage = new UMImage(this, AppConfig.avatarUrl);
        else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_agent);
            umImage = new UMImage(ShareQrcodeActivity.this, bitmap);
        }

        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_share){
            // The panel offers four SHARE_MEDIA targets and shares fixed text and title, the
            // avatar image, and the shareShootUrl link carrying userType.
            SHARE_MEDIA[] platforms = new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
                new ShareAction(this).setDisplayList(platforms)
                .withText("腾讯地图房源独家街景拍摄，火热邀拍中")
                .withTitle("互联网+房地产战略行动路线图")
                .withTargetUrl(ApiUrls.shareShootUrl + "?user_type=" + userType)
                .withMedia(umImage)
                .setListenerList(shareListener)
                .open();
        }
    }
}
