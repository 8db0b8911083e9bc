/*
 * Sends a feedback message with a contact phone and an optional picture. Tapping the picture opens
 * PortraitTousuActivity for a result. The result supplies a preview path, shown through
 * ImageLoader, and an "imageDir" value, and only imageDir is submitted. Each button tap and every
 * back press is recorded with StatisticTracker against the time the screen was created.
 * submitFeedback posts a BeanFankui, then finishes on success or hands the error code to
 * SessionErrorHandler.
 */
package com.pridelio.agentchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.request.bean.BeanFankui;
import com.pridelio.agentchat.tools.ImageOptions;
import com.pridelio.agentchat.tools.PortraitTousuActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.SessionErrorHandler;
import com.pridelio.agentchat.tools.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉反馈
 */

public class TousuActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = TousuActivity.class.getSimpleName();
    public static int REQUEST_ID_CARD = 1;
    private ImageView ivBack,idCardView;
    private TextView titleView;
    private EditText phoneEdit,contentEdit;
    private Button submitButton;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stays 0 in this class, so onBackPressed always reports 0, which equals RESULT_CANCELED.
     */
    private int resultCode =0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tousu);
        displayOptions = ImageOptions.createDisplayOptions();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        initView();
        // This entry time is the start value for every tracked click on this screen.
        startTime = System.currentTimeMillis();
    }

    /**
     * Filled from the picker result's "imageDir" extra. If no picture is picked it stays null and
     * goes out as the bean's image.
     */
    private String imageDir;
    private String idImagePath;
    private Long startTime;
    private DisplayImageOptions displayOptions;

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        idCardView = (ImageView)findViewById(R.id.id_card);
        titleView = (TextView) findViewById(R.id.title_name);
        contentEdit = (EditText)findViewById(R.id.set_content);
        phoneEdit = (EditText) findViewById(R.id.set_phone);
        submitButton = (Button)findViewById(R.id.regist_button);
        titleView.setText("投诉反馈");
        idCardView.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_card:
                Intent intent = new Intent(this, PortraitTousuActivity.class);
                startActivityForResult(intent, REQUEST_ID_CARD);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                StatisticTracker.trackClick("ZH_IO_P11010", "ZH_IO_C11034", startTime, System.currentTimeMillis());
                break;
            case R.id.regist_button:
                // Only the content is required; the phone and the picture may be left empty.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())){
                    ToastUtils.showToast(TousuActivity.this,"请填写反馈内容");
                }
                else {
                    String content = contentEdit.getText().toString().trim();
                    String tel = phoneEdit.getText().toString().trim();
                    // The submitted value is the directory string from the picker result, not the
                    // previewed idImagePath.
                    String image = imageDir;
                    // mobile is read from the same phone field as tel.
                    String mobile = phoneEdit.getText().toString().trim();
                    submitFeedback(content,tel,image,mobile);
                    StatisticTracker.trackClick("ZH_IO_P11010", "ZH_IO_C11035", startTime, System.currentTimeMillis());
                }
                break;
            case R.id.iv_back:
                // onBackPressed below also records C11032. A tap on the back icon therefore
                // produces that record twice, while the system back key produces it once.
                onBackPressed();
                StatisticTracker.trackClick("ZH_IO_P11010", "ZH_IO_C11032", startTime, System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results leave the earlier picture values in place.
        if (requestCode == REQUEST_ID_CARD && resultCode == RESULT_OK) {
            idImagePath = data.getStringExtra("IDIMAGE");
            imageDir = data.getStringExtra("imageDir");
            imageLoader.displayImage(idImagePath, idCardView, displayOptions);
        }
    }

    public void submitFeedback(String content, String tel,String image,String mobile){
        BeanFankui bean = new BeanFankui();
        // user_type is "1" when the stored ISMOBILE flag is true and "2" otherwise.
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            bean.user_type = "2";
        } else {
            bean.user_type = "1";
        }
        bean.content = content;
        bean.image = image;
        bean.mobile = mobile;
        // name is always sent as an empty string, and tel is not placed in the bean.
        bean.name = "";
        MyApplication.getInstance().postBeanRequest(this, bean, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("jkts", "response:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On success the server's "data" text is shown and the screen closes. On
                    // failure the integer "errcode" goes to SessionErrorHandler with this activity
                    // as context.
                    if (jsonObject.getBoolean("status")) {
                            ToastUtils.showToast(TousuActivity.this, jsonObject.getString("data"));
                            TousuActivity.this.finish();
                    } else {
                        int errcode = jsonObject.getInt("errcode");
                        SessionErrorHandler.getInstance().handleErrorCode(errcode, TousuActivity.this);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only printed; no toast appears and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }

        @Override
        public void onBackPressed() {
            // The caller's own launch intent is returned as the result data.
            setResult(resultCode, getIntent());
            super.onBackPressed();
            StatisticTracker.trackClick("ZH_IO_P11010", "ZH_IO_C11032", startTime, System.currentTimeMillis());
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
