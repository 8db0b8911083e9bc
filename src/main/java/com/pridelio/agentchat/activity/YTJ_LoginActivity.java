/*
 * Confirms a login on a kiosk machine after its QR code has been scanned. The scanned text arrives
 * in the "SAOMIAO_MESSAGE" extra and is kept in scanMessage. The confirm button sends a GET check
 * with the stored token, the user type and that QR code id. Whatever the server answers, a message
 * is shown and the screen closes; cancel and back just close it.
 */
package com.pridelio.agentchat.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一体机登陆
 */
public class YTJ_LoginActivity extends MyBaseActivity implements View.OnClickListener{
    private TextView titleView,addressView,timeView,yitLoginButton,ytjLoginCancel,homeButton;
    private ImageView ivBack;
    private LinearLayout loginInfoLayout;
    /**
     * scanMessage stays null when the launching intent has no "SAOMIAO_MESSAGE" extra. userType is
     * set anew on each confirmLogin call.
     */
    private String scanMessage,userType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytj__login);
        initView();
        initData();
    }

    private void initData() {
        titleView.setText("一体机登陆");
        if (getIntent().getStringExtra("SAOMIAO_MESSAGE") !=null) {
            scanMessage =getIntent().getStringExtra("SAOMIAO_MESSAGE");
        }
    }

    //初始化界面
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        yitLoginButton = (TextView)findViewById(R.id.yit_login_btn);
        ytjLoginCancel = (TextView)findViewById(R.id.ytj_login_cancel);
        titleView = (TextView) findViewById(R.id.title_name);
        addressView = (TextView)findViewById(R.id.login_address);
        timeView = (TextView) findViewById(R.id.login_time);
        homeButton = (TextView)findViewById(R.id.set_shouye);
        loginInfoLayout = (LinearLayout)findViewById(R.id.lin_denglu_gone);
        ivBack.setOnClickListener(this);
        yitLoginButton.setOnClickListener(this);
        ytjLoginCancel.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }

    //确认一体机登陆
    private void confirmLogin () {
        // userType is "1" when the stored ISMOBILE flag is true and "2" otherwise.
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            userType = "2";
        } else {
            userType = "1";
        }
        // Each query value goes through Uri.encode, so spaces or "&" in the token or the QR text
        // cannot split the query string.
        String requestIdUrl = "https://testh5.kiosk-host.example/machine/getQrCode/checkInfo.sys?agentId="+Uri.encode(PreferenceUtils.getString("TOKEN"))+"&userType="+Uri.encode(userType)+"&qrCodeId="+Uri.encode(scanMessage);
        MyApplication.getInstance().sendGetRequest(YTJ_LoginActivity.this, requestIdUrl, new Response.Listener<String>(){
            @Override public void onResponse(String response) {
                handleCheckResponse(response);
            }

            public void handleCheckResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A "state" of "1" means success. Any other value is shown as a message, and
                    // the screen closes the same way.
                    if (jsonObject.getString("state").equals("1")) {
                        ToastUtils.showToast(YTJ_LoginActivity.this,jsonObject.getString("msg"));
                        // A "type" of "0" swaps the buttons for the info block with the deployment
                        // point name. finish follows at once, so that view lasts only until the
                        // activity goes away.
                        if (jsonObject.getString("type").equals("0")) {
                            yitLoginButton.setVisibility(View.GONE);
                            ytjLoginCancel.setVisibility(View.GONE);
                            loginInfoLayout.setVisibility(View.VISIBLE);
                            addressView.setText("登陆地点： "+jsonObject.getString("deploymentPointName"));
                        }
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                        YTJ_LoginActivity.this.finish();
                    } else {
                        ToastUtils.showToast(YTJ_LoginActivity.this,jsonObject.getString("msg"));
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                        YTJ_LoginActivity.this.finish();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing "state", "msg" or "type" is only printed; no
                    // message appears and the screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // homeButton also has this listener, but its id has no case here, so its taps reach
        // default and do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
                finish();
                break;
            case R.id.yit_login_btn:
                confirmLogin();
                break;
            case R.id.ytj_login_cancel:
                overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
                finish();
                break;
            default:
                break;
        }
    }
}
