/*
 * Shows the user's QR code image and offers to share a link through Umeng's share panel. onCreate
 * reads the QR image URL, name, share link, address and avatar from intent extras, binds the
 * views, loads the image, and records startTime. That time is later passed to click tracking.
 */
package com.pridelio.agentchat.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.tools.ImageLoaderUtils;

public class MyQcrodeActivity extends MyBaseActivity implements View.OnClickListener {


    private ImageView qrcodeView;   //二维码
    private String qrcodeText;
    private Button shareButton;
    private String userName;
    private String shareUrl;
    private String address;
    private String avatarUrl;
    private ImageView backView;
    private TextView titleView;
    private static final String TAG = MyQcrodeActivity.class.getSimpleName();
    /**
     * Set at the end of onCreate; the share click sends it with the current time to
     * StatisticTracker.
     */
    private Long startTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        qrcodeText = getIntent().getStringExtra("qrcode");
        userName = getIntent().getStringExtra("name");
        shareUrl = getIntent().getStringExtra("erlianjie");
        address = getIntent().getStringExtra("address");
        avatarUrl = getIntent().getStringExtra("touxiang");
        // This binds the views. It must run before loadQrcode, which loads into qrcodeView.
        initView();
        loadQrcode();
        startTime = System.currentTimeMillis();
    }


    /**
     * 加载二维码图片
     */
    private void loadQrcode() {
        ImageLoaderUtils.displayImage(MyQcrodeActivity.this, qrcodeView, qrcodeText);
    }


    private void initView() {
        qrcodeView = (ImageView) findViewById(R.id.iv_qcrode);
        shareButton = (Button) findViewById(R.id.btn_share);
        backView = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText("我的二维码");
        shareButton.setOnClickListener(this);
        backView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        UMImage image = null;
        // The share image is built from the avatar URL when present, otherwise from the bundled
        // default avatar bitmap. It is built on every click, including back.
        if (avatarUrl != null) {
            image = new UMImage(MyQcrodeActivity.this, avatarUrl);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_agent);
            image = new UMImage(MyQcrodeActivity.this, bitmap);
        }

        if (v == shareButton) {
            // Only these four platforms appear in the share panel.
            SHARE_MEDIA[] shareMedia = {
                    SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ,
                    SHARE_MEDIA.QZONE,
            };
            new ShareAction(MyQcrodeActivity.this)
                    .setDisplayList(shareMedia)
                    .withText("请查看详情")
                    .withTitle("我是" + address + "经纪人" + userName)
                    .withTargetUrl(shareUrl)
                    .withMedia(image)
                    .setListenerList(shareListener)
                    .open();

            // Tracks the share click with the time span since onCreate. It runs right after the
            // panel opens, not after sharing completes.
            StatisticTracker.trackClick(
                    "ZH_IO_P11002",
                    "ZH_IO_C11009",
                    startTime.longValue(),
                    System.currentTimeMillis());

        } else if (v == backView) {
            onBackPressed();
        }

    }


    /**
     * All three callbacks are empty, so share results, errors and cancels are ignored.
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

    /**
     * imageload图片加载异步操作
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
