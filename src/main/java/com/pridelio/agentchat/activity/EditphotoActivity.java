/*
 * Shows the user's name, sex and avatar from the starting intent and lets the user change sex and
 * avatar. Sex is picked from a two-item dialog and posted to the server through
 * MyApplication.postBeanRequest. On a true status the label is updated and an
 * Eventbus_center_bean("sex") is posted. The avatar row opens Portrait_touxiangActivity. A new
 * picture is shown when an EventBusBean with type a arrives on the default EventBus, and an
 * Eventbus_center_bean("avatar") is then posted. The activity must stay registered on EventBus
 * from onCreate until onDestroy for those events to reach it.
 */
package com.pridelio.agentchat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.request.bean.BeanSetSex;
import com.pridelio.agentchat.request.bean.EventBusBean;
import com.pridelio.agentchat.request.bean.Eventbus_center_bean;
import com.pridelio.agentchat.tools.Portrait_touxiangActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑头像、性别：显示个人中心传来的 touxiang / SEX / NAME；头像由 Portrait_touxiangActivity 上传，
 * 性别以 BeanSetSex 保存（"1" 男，"2" 女），改动后发 Eventbus_center_bean 让个人中心刷新
 */
public class EditphotoActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * The sex dialog sends index 0 as "1" and index 1 as "2", so this order must match showSex.
     */
    private static final String[] SEXES = {"男", "女"};
    private ImageView avatarView;
    private TextView sexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editphoto);
        // Registered before any event can come back from the avatar screen. It is paired with
        // unregister in onDestroy, otherwise the bus would keep delivering to the finished
        // activity.
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.title_name)).setText("个人资料");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.editphoto_avatar_row).setOnClickListener(this);
        findViewById(R.id.editphoto_sex_row).setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.editphoto_avatar);
        sexText = (TextView) findViewById(R.id.editphoto_sex);
        ((TextView) findViewById(R.id.editphoto_name)).setText(getIntent().getStringExtra("NAME"));
        showSex(getIntent().getStringExtra("SEX"));
        showAvatar(getIntent().getStringExtra("touxiang"));
    }

    private void showAvatar(String url) {
        // A missing touxiang extra leaves whatever the layout shows, because Glide is started only
        // for a non-null URL.
        if (url != null) {
            Glide.with(this).load(url).into(avatarView);
        }
    }

    private void showSex(String sex) {
        // Maps "1" to 男 and "2" to 女. Null or any other code gives an empty label.
        sexText.setText("1".equals(sex) ? SEXES[0] : "2".equals(sex) ? SEXES[1] : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.editphoto_avatar_row:
                // Uses request code 1. This class overrides no onActivityResult, so the avatar
                // changes only through onEventMainThread.
                startActivityForResult(new Intent(this, Portrait_touxiangActivity.class), 1);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
            case R.id.editphoto_sex_row:
                new AlertDialog.Builder(this).setItems(SEXES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index, so 男 (0) becomes "1" and 女 (1) becomes "2".
                        saveSex(String.valueOf(which + 1));
                    }
                }).show();
                break;
        }
    }

    private void saveSex(final String sex) {
        BeanSetSex bean = new BeanSetSex();
        bean.sex = sex;
        // user_type is "1" when the ISMOBILE preference is true and "2" otherwise.
        bean.user_type = PreferenceUtils.getBoolean("ISMOBILE") ? "1" : "2";
        MyApplication.getInstance().postBeanRequest(this, bean, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only a true status changes the label and notifies the personal center. The
                    // server's info text is toasted in both cases. A reply that is not JSON, or
                    // lacks status or info, is only printed.
                    if (json.getBoolean("status")) {
                        showSex(sex);
                        EventBus.getDefault().post(new Eventbus_center_bean("sex"));
                    }
                    ToastUtils.showToast(EditphotoActivity.this, json.getString("info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * EventBus calls this on the main thread for every EventBusBean. Only SCTYPE "a" is handled,
     * and getmMsg() is taken as the new avatar URL.
     */
    public void onEventMainThread(EventBusBean event) {
        if ("a".equals(event.getSCTYPE())) {
            showAvatar(event.getmMsg());
            EventBus.getDefault().post(new Eventbus_center_bean("avatar"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
