/*
 * Shows a titled screen for choosing a deploy device, with a back arrow that finishes it and a
 * confirm button. Both go to one onClick, which acts only on the back arrow.
 */
package com.pridelio.agentchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;

public class SelectDeployDeviceActivity extends MyBaseActivity implements View.OnClickListener {

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_deploy_device);

        initView();
        setListeners();
    }

    private void initView() {
        titleText  = (TextView) findViewById(R.id.title_name);
        titleText.setText(getString(R.string.title_select_deploy_device));
    }

    /**
     * Must run after setContentView, because findViewById returns null before the layout is
     * inflated.
     */
    private void setListeners(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_select_deploy_device_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:break;
        }
    }
}
