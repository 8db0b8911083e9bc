/*
 * Loads the user's intention records for the selected city once, in onCreate, and shows them as
 * two-line rows. The request carries user_type and the numeric city code. A loading dialog is
 * shown before posting and dismissed when a response arrives. A false status or an empty data
 * array switches to the empty text instead of the list.
 */
package com.pridelio.agentchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.request.bean.BeanIntentionlist;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的意向：当前城市的房源分享记录（Person/getRecordTable），每条显示房源、新房/二手房和时间
 */
public class IntentionActivity extends MyBaseActivity implements View.OnClickListener {
    private ListView listView;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intention);
        ((TextView) findViewById(R.id.title_name)).setText("我的意向");
        findViewById(R.id.iv_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.intention_list);
        emptyText = (TextView) findViewById(R.id.intention_empty);
        loadIntentions();
    }

    private void loadIntentions() {
        BeanIntentionlist bean = new BeanIntentionlist();
        // 1 when the ISMOBILE preference is true, otherwise 2. Unlike the sex bean in
        // EditphotoActivity, this bean takes an int.
        bean.user_type = PreferenceUtils.getBoolean("ISMOBILE") ? 1 : 2;
        // Uses the currently selected city, not the located one. The default "110100" parses to
        // 110100.
        bean.adcode = Integer.parseInt(AppConfig.defaultCityCode);
        DialogUtils.showLoadingDialog(this, "正在加载...");
        MyApplication.getInstance().postBeanRequest(this, bean, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtils.dismissLoadingDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    // A false status shows the server's info, or 暂无意向 when info is absent, and
                    // skips building the list.
                    if (!json.getBoolean("status")) {
                        showEmpty(json.optString("info", "暂无意向"));
                        return;
                    }
                    JSONArray data = json.optJSONArray("data");
                    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                    // A missing data array is treated like an empty one and ends in the empty
                    // text.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        Map<String, String> row = new HashMap<String, String>();
                        row.put("line1", item.optString("name"));
                        // isNew "1" reads 新房 and anything else 二手房, followed by two spaces and
                        // create_time as the server sent it.
                        row.put("line2", ("1".equals(item.optString("isNew")) ? "新房" : "二手房") + "  " + item.optString("create_time"));
                        rows.add(row);
                    }
                    if (rows.isEmpty()) {
                        showEmpty("暂无意向");
                    } else {
                        listView.setAdapter(new SimpleAdapter(IntentionActivity.this, rows,
                                android.R.layout.simple_list_item_2, new String[]{"line1", "line2"},
                                new int[]{android.R.id.text1, android.R.id.text2}));
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves the screen as it was; the loading dialog was
                    // already dismissed above.
                    e.printStackTrace();
                }
            }
        });
    }

    private void showEmpty(String text) {
        // Hides the list and shows the message in its place.
        listView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
