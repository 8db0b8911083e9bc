/*
 * Shows the user's messages in two tabs, user and system. Each tab is fetched from the server as
 * page 1 with up to ten items. currentTab (0 or 1) drives the tab styling, while loadMessages
 * receives the server type (1 or 2); tapping a tab restyles it and then refetches. Each reply
 * replaces messages and then either binds a new MessageAdapter or shows the empty layout, with the
 * server's info text shown on failure. Leaving via the back button or the system back key is
 * tracked with the time since onCreate.
 */
package com.pridelio.agentchat.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.request.bean.BeanGetmsgList;
import com.pridelio.agentchat.responbean.ResponseBean;
import com.pridelio.agentchat.responbean.ResponseMsgList;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MymessageActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = MymessageActivity.class.getSimpleName();
    private TextView userTab;
    private TextView systemTab;
    private ImageView backView;
    private LinearLayout titleLayout;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    /**
     * Replaced wholesale by each successful reply; MessageAdapter reads this field on every call.
     */
    private List<ResponseMsgList> messages = new ArrayList<>();
    /**
     * 0 is the user tab and 1 the system tab; only updateTabStyle reads it.
     */
    private int currentTab = 0;
    private Long startTime;


    /**
     * 初始化视图数据，
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initViews();
        showUserTab();
        // Opens on the user tab, styled by showUserTab just above.
        loadMessages(1);
        startTime = System.currentTimeMillis();
    }


    /**
     * 初始化布局组件
     */
    private void initViews() {
        userTab = (TextView) findViewById(R.id.yonghu_message);
        systemTab = (TextView) findViewById(R.id.xitong_message);
        backView = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.list_fragment);
        titleLayout = (LinearLayout) findViewById(R.id.lin_title);
        emptyLayout = (RelativeLayout) findViewById(R.id.my_message_nodata_tip_rl);
        emptyText = (TextView) findViewById(R.id.my_message_nodata_tip_tv);
        userTab.setOnClickListener(this);
        systemTab.setOnClickListener(this);
        backView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Calls super.onBackPressed directly, bypassing this class's override, so this
                // back click is tracked once here and not twice.
                super.onBackPressed();
                StatisticTracker.trackClick(
                        "ZH_IO_P11006",
                        "ZH_IO_C11019",
                        startTime.longValue(),
                        System.currentTimeMillis());
                break;
            case R.id.yonghu_message:
                showUserTab();
                loadMessages(1);
                StatisticTracker.trackClick(
                        "ZH_IO_P11006",
                        "ZH_IO_C11020",
                        startTime.longValue(),
                        System.currentTimeMillis());
                break;
            case R.id.xitong_message:
                showSystemTab();
                // Tab index 1 corresponds to server message type 2.
                loadMessages(2);
                StatisticTracker.trackClick(
                        "ZH_IO_P11006",
                        "ZH_IO_C11021",
                        startTime.longValue(),
                        System.currentTimeMillis());
                break;
        }
    }


    /**
     * 重写back键的响应方法，这里添加统计代码
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tracks the same event as the back button, this time for the system back key.
        StatisticTracker.trackClick(
                "ZH_IO_P11006",
                "ZH_IO_C11019",
                startTime.longValue(),
                System.currentTimeMillis());
    }

    //切换到用户消息标签
    public void showUserTab() {
        currentTab = 0;
        updateTabStyle();
    }

    //切换到系统消息标签
    public void showSystemTab() {
        currentTab = 1;
        updateTabStyle();
    }


    /**
     * 根据当前标签刷新标签样式
     */
    public void updateTabStyle() {
        // The selected tab gets the top_bar colour and the other white, and the header background
        // switches drawable to match.
        switch (currentTab) {
            case 0:
                userTab.setTextColor(getResources().getColor(R.color.top_bar));
                systemTab.setTextColor(getResources().getColor(R.color.white));
                titleLayout.setBackgroundResource(R.drawable.qiehuanright);
                break;
            case 1:
                userTab.setTextColor(getResources().getColor(R.color.white));
                systemTab.setTextColor(getResources().getColor(R.color.top_bar));
                titleLayout.setBackgroundResource(R.drawable.qiehuanleft);
                break;
        }
    }


    public void loadMessages(final int type) {
        final BeanGetmsgList beanGetMsgList = new BeanGetmsgList();
        // user_type is 1 when the ISMOBILE preference is true and 2 otherwise.
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            beanGetMsgList.user_type = 2;
        } else {
            beanGetMsgList.user_type = 1;
        }
        // adcode is the default city code string parsed to an int.
        beanGetMsgList.adcode = Integer.parseInt(AppConfig.defaultCityCode);
        beanGetMsgList.type = type;
        // The page is fixed at 1 with size 10, so at most the first ten messages are requested.
        beanGetMsgList.page = 1;
        beanGetMsgList.pageSize = 10;
        Log.v("jiekoutiaoshi", "response:" + beanGetMsgList.toString());
        MyApplication.getInstance().postBeanRequest(this, beanGetMsgList, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                // The listener is untyped, so the reply is cast to String before parsing.
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                Log.v("jiekoutiaoshi", "response:" + response);
                try {
                    ResponseBean responseBean = JsonUtils.parseObject(response, ResponseBean.class);
                    // status true parses data into the message list; false hides the list and
                    // shows info both in the empty layout and in a toast.
                    if (responseBean.status) {
                        Log.v("jiekoutiaoshi", "response:" + responseBean.data);
                        messages = JsonUtils.parseArray(responseBean.data, ResponseMsgList.class);
                        Log.v("jiekoutiaoshi", "response:" + responseBean.data + messages.size());

                        // An empty array shows the empty layout without touching emptyText, so it
                        // keeps whatever text it held before.
                        if (messages.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // Binds a new adapter per reply rather than notifying the old one.
                            listView.setAdapter(new MessageAdapter());
                        }

                    } else {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(responseBean.info);
                        ToastUtils.showToast(MymessageActivity.this, responseBean.info);
                    }

                } catch (Exception e) {
                    // Any parse or cast error is only printed, and the list and empty layout keep
                    // their previous state.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once, and their three TextViews are cached in a ViewHolder tag, so
            // a recycled row only gets new text.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.message_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.message_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.message_content);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Title, push time and summary are copied straight from the message at this position.
            holder.titleView.setText(messages.get(position).title);
            holder.timeView.setText(messages.get(position).push_time);
            holder.contentView.setText(messages.get(position).summary);
            return convertView;
        }

        class ViewHolder {
            public TextView titleView;
            public TextView timeView;
            public TextView contentView;
        }

    }

}
