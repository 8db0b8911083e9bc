package com.pridelio.agentchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.request.bean.BeanYuyuelist;
import com.pridelio.agentchat.responbean.ResponseBean;
import com.pridelio.agentchat.responbean.yuyuelist;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class YuyueActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = YuyueActivity.class.getSimpleName();


    private ImageView backButton;

    private ImageView addButton;

    private ListView listView;
    private List<yuyuelist> yuyueList = new ArrayList<yuyuelist>();
    private RelativeLayout noDataLayout;
    private TextView noDataText;

    private Long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initView();
        loadList();
        startTime = System.currentTimeMillis();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        addButton = (ImageView) findViewById(R.id.jiahao);
        listView = (ListView) findViewById(R.id.list_activity);
        noDataLayout = (RelativeLayout) findViewById(R.id.yuyue_nodata_tip_rl);
        noDataText = (TextView) findViewById(R.id.yuyue_nodata_tip_tv);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }
    public void loadList() {
        BeanYuyuelist params = new BeanYuyuelist();
        if(!PreferenceUtils.getBoolean("ISMOBILE")){
            params.user_type = "2";

        }else {
            params.user_type = "1";
        }
        params.page = 0;
        params.pageSize = 0;
        DialogUtils.showLoadingDialog(this, "正在加载...");
        MyApplication.getInstance().postBeanRequest(
                this,
                params, // 请求参数
                new StatusListener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    @Override
                    public void onResult(int errorCode, String errorStr) {
                        DialogUtils.dismissLoadingDialog();
                    }

                    public void handleResponse(String response) {
                        Log.v("jkts", "response:" + response);
                        DialogUtils.dismissLoadingDialog();
                        try {
                            ResponseBean bean = JsonUtils.parseObject(response,
                                    ResponseBean.class);
                            if (bean.status) { //true
                                Log.v("jkts", "response:" + bean.data);
                                if(bean.data != null){
                                    noDataLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    yuyueList = JsonUtils.parseArray(bean.data, yuyuelist.class);
                                    if(yuyueList.size()>0){
                                        YuyueListAdapter adapter = new YuyueListAdapter();
                                        listView.setAdapter(adapter);
                                    }else {
                                        noDataLayout.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    }
                                }else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            } else {  // "status":false
                                noDataLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                noDataText.setText(bean.info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                StatisticTracker.trackClick("ZH_IO_P11007", "ZH_IO_C11022", startTime, System.currentTimeMillis());
                break;
            case R.id.jiahao:
                Intent intent = new Intent();
                intent.setClass(this, AddYuYueActivity.class);
                startActivityForResult(intent, 1);
                StatisticTracker.trackClick("ZH_IO_P11007", "ZH_IO_C11023", startTime, System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatisticTracker.trackClick("ZH_IO_P11007", "ZH_IO_C11022", startTime, System.currentTimeMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: //新增预约返回
                if (resultCode == Activity.RESULT_OK) {
                    loadList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class YuyueListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return yuyueList.size();
        }

        @Override
        public Object getItem(int position) {
            return yuyueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.yuyue_item, null);
                viewHolder.projectView = (TextView) convertView
                        .findViewById(R.id.xiangmu);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.name);
                viewHolder.phoneView = (TextView) convertView
                        .findViewById(R.id.phone);
                viewHolder.arrivalTimeView = (TextView) convertView
                        .findViewById(R.id.yuji_daoda_time);
                viewHolder.applyTimeView = (TextView) convertView
                        .findViewById(R.id.yuji_shenq_time);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.projectView.setText(yuyueList.get(position).project);
            viewHolder.nameView.setText("姓  名："+yuyueList.get(position).customer);
            viewHolder.phoneView.setText("手机号码："+yuyueList.get(position).referral_ss);
            viewHolder.arrivalTimeView.setText("预估到达时间："+yuyueList.get(position).time);
            viewHolder.applyTimeView.setText("提交申请时间："+yuyueList.get(position).create_time);
            switch (yuyueList.get(position).state){
                case 0:
                    viewHolder.statusView.setText("已取消");
                    break;
                case 1:
                    viewHolder.statusView.setText("已确认");
                    break;
                case 2:
                    viewHolder.statusView.setText("待确认");
                    break;
                default:
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            public TextView projectView;
            public TextView nameView; //名字
            public TextView phoneView; //电话
            public TextView arrivalTimeView;
            public TextView applyTimeView;
            public TextView statusView;
        }
    }


}
