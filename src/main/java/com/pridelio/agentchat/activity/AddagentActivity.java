/*
 * Loads a list of agents from the brokers endpoint and lets the user pick one to return to the
 * calling screen. onCreate binds the views, starts the request and wires the back button. The
 * response callback either fills the agents list or hides the list and shows the no-data panel
 * with a message. AgentAdapter renders each entry as a name and phone row. Tapping a row ends the
 * activity with RESULT_OK and the chosen entry under the "addagent" key.
 */
package com.pridelio.agentchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.request.bean.Addagentbean;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class AddagentActivity extends MyBaseActivity {

    private static long lastClickTime = 0;
    /**
     * The list is replaced as a whole when the response arrives. The adapter reads this field on
     * every call, so swapping the reference and then calling notifyDataSetChanged is enough to
     * show the new rows.
     */
    private List<Addagentbean.DataBean> agents = new ArrayList<>();
    private AgentAdapter adapter;
    private StringBuffer buffer;
    private ListView listView;
    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout noDataLayout;
    private TextView noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addagent);

        // initView must run first because loadAgents and its callback use listView, noDataLayout
        // and noDataText.
        initView();
        loadAgents();
        setListeners();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.addagent_lv);
        listView.setVisibility(View.VISIBLE);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.title_name);
        noDataLayout = (RelativeLayout) findViewById(R.id.angent_nodata_tip_rl);
        noDataLayout.setVisibility(View.GONE);
        noDataText = (TextView) findViewById(R.id.angent_nodata_tip_tv);
        titleView.setText("添加经纪人");
        buffer = new StringBuffer();
    }

    private void loadAgents() {
        // The adapter is attached before the request goes out, so the list shows zero rows until
        // data arrives.
        adapter = new AgentAdapter();
        listView.setAdapter(adapter);
        DialogUtils.showLoadingDialog(this, "加载中...");
        UrlUtils.CommonParams params = new UrlUtils.CommonParams(false);
        params.addParam("typeId", "2");
        String url = UrlUtils.buildUrl(ApiUrls.brokersUrl, params.getParams());
        System.out.println("-- sencondhousetag_url:" + url);
        MyApplication.getInstance().sendGetRequest(this, url, new StatusListener() {
            @Override
            public void onResponse(Object o) {
                parseResponse((String) o);
            }

            @Override
            public void onResult(int status, String result) {
                // parseResponse also dismisses the loading dialog, so it is closed whichever
                // callback runs.
                DialogUtils.dismissLoadingDialog();
            }

            public void parseResponse(String response) {
                DialogUtils.dismissLoadingDialog();
                System.out.println("--客户列表" + response);
                try {
                    Addagentbean addagentbean = JsonUtils.parseObject(response, Addagentbean.class);
                    // There are three outcomes. If status is true with a non-empty list, the rows
                    // are shown. If status is true but the list is null or empty, the no-data
                    // panel is shown with the layout's default text. If status is false, the panel
                    // shows the server's info text.
                    if (addagentbean.isStatus()) {
                        if (addagentbean.getData() != null && addagentbean.getData().size() > 0) {
                            AddagentActivity.this.agents = addagentbean.getData();
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                    } else {

                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataText.setText(addagentbean.getInfo());
                    }
                } catch (Exception e) {
                    DialogUtils.dismissLoadingDialog();
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText("数据解析出错~~~~");
                    e.printStackTrace();
                }

            }
        });
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected class AgentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Both branches yield agents.size(), so an empty list gives 0 rows.
            return agents.size() == 0 ? 0 : agents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View v;
            // A new row is inflated on every call and the recycled view is ignored, so each
            // visible row is a fresh view.
            v = LayoutInflater.from(AddagentActivity.this).inflate(R.layout.layout_lv_addagent, null);
            TextView name = (TextView) v.findViewById(R.id.addagent_lv_name);
            TextView phone = (TextView) v.findViewById(R.id.addagent_lv_phone);
            name.setText(agents.get(position).getName());
            phone.setText(agents.get(position).getMobile());

            // The position is captured as final, so each row returns its own entry. The entry is
            // put in the result bundle as a Serializable.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("addagent", agents.get(position));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            return v;
        }
    }
}
