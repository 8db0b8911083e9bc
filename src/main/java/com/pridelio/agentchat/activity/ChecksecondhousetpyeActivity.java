/*
 * Lets the user set the room, hall, kitchen and toilet counts of a BeanSecondhouse passed in as
 * "msecondhouse". Each count is shown in a text view. Tapping a view opens a wheel picker offering
 * 1 to 9 that targets that view. Save parses the four views back into the object, posts it as a
 * type-24 EventMessage and closes.
 */
package com.pridelio.agentchat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.request.bean.BeanSecondhouse;
import com.pridelio.agentchat.tools.DialogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChecksecondhousetpyeActivity extends MyBaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private TextView roomView;
    private TextView hallView;
    private TextView kitchenView;
    private TextView toiletView;
    private Button saveButton;
    private BeanSecondhouse houseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checksecondhousetpye);
        houseInfo = (BeanSecondhouse) getIntent().getSerializableExtra("msecondhouse");

        // Must run before initData, which writes to the views this binds.
        initView();
        initData();
        setListeners();
    }

    private void initData() {
        titleView.setText("选择户型");
        // Both branches of the ternary produce the count as text. For example, a room_count of 3
        // shows "3", and 0 shows "0".
        roomView.setText(houseInfo.room_count==1?"1":"" + houseInfo.room_count);
        hallView.setText(houseInfo.hall_count==1?"1":"" + houseInfo.hall_count);
        kitchenView.setText(houseInfo.kitchen_count==1?"1":""+houseInfo.kitchen_count);
        toiletView.setText(houseInfo.toilet_count==1?"1":"" + houseInfo.toilet_count);
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.iv_back);
        roomView = (TextView) findViewById(R.id.housetpye_room);
        hallView = (TextView) findViewById(R.id.housetpye_ting);
        kitchenView = (TextView) findViewById(R.id.housetpye_chufang);
        toiletView = (TextView) findViewById(R.id.housetpye_wei);
        saveButton = (Button) findViewById(R.id.intohousetpye_save);
    }

    private void setListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank view counts as 0. Otherwise the text is parsed as is, so it must hold
                // only digits.
                String roomstr=TextUtils.isEmpty(roomView.getText().toString().trim())?"0":roomView.getText().toString();
                houseInfo.room_count=Integer.parseInt(roomstr);
                String hallstr=TextUtils.isEmpty(hallView.getText().toString().trim())?"0":hallView.getText().toString();
                houseInfo.hall_count=Integer.parseInt(hallstr);
                String kitchenstr=TextUtils.isEmpty(kitchenView.getText().toString().trim())?"0":kitchenView.getText().toString();
                houseInfo.kitchen_count=Integer.parseInt(kitchenstr);

                String toiletstr=TextUtils.isEmpty(toiletView.getText().toString().trim())?"0":toiletView.getText().toString();
                houseInfo.toilet_count=Integer.parseInt(toiletstr);
                // The same object received in the intent is posted, with its four counts
                // overwritten.
                EventBus.getDefault().post(new EventMessage(24, houseInfo));
                finish();
            }
        });
        // The list holds "1" to "9". Every picker shares it, so 0 can only come from a blank view.
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 1; i < 10; i++) {
            items.add(i + "");
        }
        roomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is given roomView as its target, along with a title and a placeholder
                // label.
                DialogUtils.showWheelPicker(ChecksecondhousetpyeActivity.this, roomView, "卧室", items, "请选择>");

            }
        });
        hallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showWheelPicker(ChecksecondhousetpyeActivity.this, hallView, "客厅", items, "请选择>");
            }
        });
        kitchenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showWheelPicker(ChecksecondhousetpyeActivity.this, kitchenView, "厨房", items, "请选择>");
            }
        });
        toiletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showWheelPicker(ChecksecondhousetpyeActivity.this, toiletView, "卫生间", items, "请选择>");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
