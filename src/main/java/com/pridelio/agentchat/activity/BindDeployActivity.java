/*
 * Shows the bind-deploy screen and extracts a deploy id from a scanned message passed in the
 * "SAOMIAO_MESSAGE" extra. Listeners are set on three views, but onClick only acts on the back
 * button.
 */
package com.pridelio.agentchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;

/**
 * 绑定部署Activity
 */
public class BindDeployActivity extends MyBaseActivity implements View.OnClickListener {
    private TextView titleView;
    private String scanMessage;
    private String deployId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binddeploy);
        initView();
        initListenersAndData();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(getString(R.string.title_bind_deploy));
    }

    private void initListenersAndData() {

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_deploy_id).setOnClickListener(this);
        findViewById(R.id.btn_bind_deploy).setOnClickListener(this);
        // Example: a message "ABCD123*xyz" yields deployId "123", the characters from index 4 up
        // to the first '*'. If the extra is absent, deployId stays null.
        if (getIntent().getStringExtra("SAOMIAO_MESSAGE") != null) {
            scanMessage = getIntent().getStringExtra("SAOMIAO_MESSAGE");
            //截取第4位之后、'*' 之前的部分
            deployId = scanMessage.substring(4, scanMessage.indexOf("*"));
            System.out.println("===" + deployId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
