/*
 * Edits the address of a BeanSecondhouse passed in as "msecondhouse". The nearby field opens a map
 * search screen, and the chosen point of interest comes back over EventBus as a type-258 message.
 * That message fills in the title, address and coordinates. Saving requires a non-blank detailed
 * address and house number. It then posts the updated object as a type-25 EventMessage and closes.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.pridelio.agentchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.request.bean.BeanSecondhouse;
import com.pridelio.agentchat.tools.ToastUtils;

import de.greenrobot.event.EventBus;

public class CheckhouseadressActivity extends MyBaseActivity  {

    private TextView titleView;
    private TextView nearbyView;
    private EditText detailEdit;
    private EditText houseNoEdit;
    private Button saveButton;
    private ImageView backButton;

    private BeanSecondhouse houseInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkhouseadress);
        // The object from the intent is edited in place and the same object is posted back on
        // save.
        houseInfo = (BeanSecondhouse) getIntent().getSerializableExtra("msecondhouse");
        // Registration comes before the map search screen can be opened, so a point picked there
        // reaches onEventMainThread.
        EventBus.getDefault().register(this);
        initView();
        initData();
        setListeners();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.iv_back);
        saveButton = (Button) findViewById(R.id.intohouseadress_save);
        nearbyView = (TextView) findViewById(R.id.houseadress_zhoubian);
        detailEdit = (EditText) findViewById(R.id.houseadress_xiangxidizhi);
        houseNoEdit = (EditText) findViewById(R.id.houseadress_housenum);
    }

    private void initData() {
        titleView.setText("详细地址");
        // The map title is only copied when a detailed address exists. A missing house number
        // shows as an empty field instead of the text "null".
        if (houseInfo.detailed_address != null) {
            nearbyView.setText(houseInfo.map_title);
            detailEdit.setText(houseInfo.detailed_address);
        }
        houseNoEdit.setText(houseInfo.house_no == null ? "" : houseInfo.house_no);
    }

    private void setListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields are checked after trimming, but the untrimmed text is stored. For
                // example, " 12 " is accepted and saved as " 12 ".
                if (!TextUtils.isEmpty(houseNoEdit.getText().toString().trim()) && !TextUtils.isEmpty(detailEdit.getText().toString().trim())) {
                    houseInfo.detailed_address = detailEdit.getText().toString();
                    houseInfo.house_no = houseNoEdit.getText().toString();
                    EventBus.getDefault().post(new EventMessage(25, houseInfo));
                    finish();
                } else {
                    ToastUtils.showToast(CheckhouseadressActivity.this, "详细地址/门牌号不能为空");
                }


            }
        });
        //周边
        nearbyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CheckhouseadressActivity.this, MapsearchadressActivity.class));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * EventBus calls this on the main thread, so the views can be updated directly. Messages of
     * any type other than 258 are ignored.
     */
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage.getType() == 258) {
            Geo2AddressResultObject.ReverseAddressResult.Poi poi = (Geo2AddressResultObject.ReverseAddressResult.Poi) eventMessage.getData();
            nearbyView.setText(poi.title);
            houseInfo.map_title = poi.title;
            detailEdit.setText(poi.address);
            // Coordinates come from the point of interest, so they follow the last map pick and
            // not any hand-edited address text.
            houseInfo.latitude = poi.location.lat;
            houseInfo.longitude = poi.location.lng;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
