/*
 * Lists a fixed set of house tags for multiple choice. The right title button collects the checked
 * tags, posts them as EventMessage code 36 to any subscriber and closes the screen. Back closes
 * without posting anything.
 */
package com.pridelio.agentchat.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.tools.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 实勘标签：多选后以 EventMessage(36, 标签文本) 交给 LuHouseMoreActivity
 */
public class HousetagActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String[] TAGS = {"满五唯一", "满两年", "近地铁", "学区房", "南北通透", "精装修", "随时看房", "急售"};
    private ListView tagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housetag);
        ((TextView) findViewById(R.id.title_name)).setText("实勘标签");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.title_right).setOnClickListener(this);
        tagList = (ListView) findViewById(R.id.housetag_list);
        // Row positions equal the indexes into TAGS, which the confirm handler relies on.
        tagList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, TAGS));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.title_right:
                StringBuilder tags = new StringBuilder();
                // Positions that were never checked are absent from the array and read as false.
                SparseBooleanArray checked = tagList.getCheckedItemPositions();
                // Joins the checked tags in TAGS order with commas. For example, checking 近地铁 and
                // 急售 gives "近地铁,急售". The comma is added only before the second and later tags.
                for (int i = 0; i < TAGS.length; i++) {
                    if (checked.get(i)) {
                        if (tags.length() > 0) {
                            tags.append(",");
                        }
                        tags.append(TAGS[i]);
                    }
                }
                // With nothing checked the screen stays open with a prompt and nothing is posted.
                if (tags.length() == 0) {
                    ToastUtils.showToast(this, "请选择标签");
                } else {
                    EventBus.getDefault().post(new EventMessage(36, tags.toString()));
                    finish();
                }
                break;
        }
    }
}
