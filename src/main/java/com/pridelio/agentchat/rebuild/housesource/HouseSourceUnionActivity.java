/*
 * Shows and edits the agents who jointly sell one house, identified by the hid extra from the
 * launching intent. onCreate binds views and listeners, then loadUnionList posts a request and
 * rebuilds the list from the answer. Adding goes through AddagentActivity and returns through
 * onActivityResult to addAgent. Deleting starts in the adapter and passes through onItemDelete, a
 * confirm dialog and deleteUnion. After a successful response, both add and delete reload the
 * whole list instead of changing the adapter in place.
 */
package com.pridelio.agentchat.rebuild.housesource;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.activity.AddagentActivity;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.housesource.adapter.UnionListAdapter;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSecondUnionAddRqBean;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSecondUnionBean;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSecondUnionDelBean;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSecondUnionDelRqBean;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSecondUnionRqBean;
import com.pridelio.agentchat.request.bean.Addagentbean;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import java.lang.reflect.Type;

public class HouseSourceUnionActivity extends MyBaseActivity implements UnionListAdapter.OnItemDeleteListener {

    private RelativeLayout titleLayout;
    private ImageView backIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView addAgentIcon;
    private RelativeLayout containLayout;
    private ListView listView;
    private RelativeLayout okLayout;
    private Button saveButton;
    private RelativeLayout noDataLayout;
    private TextView noDataText;

    /**
     * House id read once in initViews and sent with every list, add and delete request.
     */
    private String hid;

    /**
     * Replaced by a new instance on each successful load; this activity registers as its delete
     * listener.
     */
    private UnionListAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_union);
        this.initViews();
        this.bindListeners();
        this.loadUnionList();
    }

    /**
     * 绑定控件并读取房源 hid
     */
    private void initViews() {
        this.titleLayout = findViewById(R.id.title);
        this.backIcon = findViewById(R.id.iv_back);
        this.titleText = findViewById(R.id.title_name);
        this.rightText = findViewById(R.id.title_right);
        this.addAgentIcon = findViewById(R.id.iv_title_right_search);

        this.containLayout = findViewById(R.id.union_contain_rl);
        this.listView = findViewById(R.id.housesource_union_listview);
        this.okLayout = findViewById(R.id.union_ok_rl);
        this.saveButton = findViewById(R.id.union_save);

        this.noDataLayout = findViewById(R.id.housesource_union_nodata_tip_rl);
        this.noDataText = findViewById(R.id.housesource_union_nodata_tip_tv);


        this.hid = getIntent().getStringExtra("hid");
        System.out.println("-- hid:" + this.hid);
    }

    /**
     * 设置点击监听
     */
    private void bindListeners() {
        this.backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HouseSourceUnionActivity.this.finish();
            }
        });

        this.addAgentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HouseSourceUnionActivity.this, AddagentActivity.class);
                // Request code 0 is the value onActivityResult checks before passing the chosen
                // agent to addAgent.
                startActivityForResult(intent, 0);
            }
        });

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with result code 10; nothing is posted here, because each add and
                // delete was already sent to the server when it happened.
                HouseSourceUnionActivity.this.setResult(10);
                HouseSourceUnionActivity.this.finish();
            }
        });
    }

    /**
     * 加载联卖经纪人列表
     */
    private void loadUnionList() {
        // The request bean carries the house id, the stored TOKEN preference and AppConfig.mapKey
        // as secret_key; the add and delete requests use the same three values.
        HouseSecondUnionRqBean rqBean = new HouseSecondUnionRqBean();
        rqBean.hid = hid;
        rqBean.token = PreferenceUtils.getString("TOKEN");
        rqBean.secret_key = AppConfig.mapKey;
        System.out.println("-- union bean:" + rqBean.toString());
        MyApplication.getInstance().postBeanRequest(this, rqBean, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleUnionResponse((String) o);
            }

            private void handleUnionResponse(String s) {
                System.out.println("-- s:" + s);

                // The list is shown before parsing, so a successful status with null data keeps it
                // visible with whatever adapter it already had.
                HouseSourceUnionActivity.this.noDataLayout.setVisibility(View.GONE);
                HouseSourceUnionActivity.this.listView.setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                Type type = new TypeToken<HouseSecondUnionBean>() {}.getType();
                HouseSecondUnionBean bean = gson.fromJson(s, type);
                System.out.println("-- house:" + bean.toString());
                if ( bean.getStatus() ) {
                    if ( bean.getData() != null ) {
                        adapter = new UnionListAdapter(HouseSourceUnionActivity.this, bean);
                        adapter.setOnItemDeleteListener(HouseSourceUnionActivity.this);
                        listView.setAdapter(adapter);
                    }

                } else {
                    // On a failed status, the server's info text replaces the list; when that text
                    // contains "未添加", a hint to press the plus icon is appended.
                    HouseSourceUnionActivity.this.noDataLayout.setVisibility(View.VISIBLE);
                    HouseSourceUnionActivity.this.listView.setVisibility(View.GONE);
                    if ( bean.getInfo().contains("未添加") ) {
                        HouseSourceUnionActivity.this.noDataText.setText(bean.getInfo() + "点击“+”添加");
                    } else {
                        HouseSourceUnionActivity.this.noDataText.setText(bean.getInfo());
                    }
                }
            }

        });
    }

    /**
     * Deletes one agent entry by its id for this house; the list is reloaded only when the
     * response status is true, otherwise a failure toast is shown and the list stays as it was.
     */
    private void deleteUnion(HouseSecondUnionBean.Data data) {
        HouseSecondUnionDelRqBean delRqBean = new HouseSecondUnionDelRqBean();
        delRqBean.token = PreferenceUtils.getString("TOKEN");
        delRqBean.hid = hid;
        delRqBean.id = data.getId();
        delRqBean.secret_key = AppConfig.mapKey;
        MyApplication.getInstance().postBeanRequest(this, delRqBean, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleDeleteResponse((String) o);
            }

            private void handleDeleteResponse(String s) {
                System.out.println("-- del:" + s);
                Gson gson = new Gson();
                Type type = new TypeToken<HouseSecondUnionDelBean>() {}.getType();
                HouseSecondUnionDelBean bean = gson.fromJson(s, type);

                if ( bean.isStatus() ) {
                    loadUnionList();
                    ToastUtils.showToast(HouseSourceUnionActivity.this, "删除成功!!!");

                } else {
                    ToastUtils.showToast(HouseSourceUnionActivity.this, "删除失败...");
                }
            }
        });
    }

    /**
     * Adds the agent picked in AddagentActivity to this house; user_type is "1" when ISMOBILE is
     * true and "2" otherwise, and the agent's id, name and mobile number are copied from the
     * picked bean.
     */
    private void addAgent(Addagentbean.DataBean dataBean) {
        HouseSecondUnionAddRqBean addRqBean = new HouseSecondUnionAddRqBean();
        addRqBean.token = PreferenceUtils.getString("TOKEN");
        addRqBean.secret_key = AppConfig.mapKey;
        if ( !PreferenceUtils.getBoolean("ISMOBILE") ) {
            addRqBean.user_type = "2";
        } else {
            addRqBean.user_type = "1";
        }
        addRqBean.hid = hid;
        addRqBean.agent_id = dataBean.getId();
        addRqBean.agent_name = dataBean.getName();
        addRqBean.agent_phone = dataBean.getMobile();

        MyApplication.getInstance().postBeanRequest(this, addRqBean, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleAddResponse((String) o);
            }

            private void handleAddResponse(String s) {
                System.out.println("-- res" + s);
                Gson gson = new Gson();
                // The add response is parsed with the delete response bean type, and only its
                // status and info fields are read.
                Type type = new TypeToken<HouseSecondUnionDelBean>() {
                }.getType();
                HouseSecondUnionDelBean bean = gson.fromJson(s, type);
                if (bean.isStatus()) {
                    loadUnionList();
                    ToastUtils.showToast(HouseSourceUnionActivity.this, "添加成功!!!");
                } else {
                    // The server's info text is preferred in the failure toast, with a fixed
                    // message when it is null.
                    ToastUtils.showToast(HouseSourceUnionActivity.this, bean.getInfo() != null ? bean.getInfo() : "添加失败...");
                }
            }
        });
    }

    /**
     * Called by the adapter for a row's delete action; nothing is sent until the user confirms,
     * and the negative button only closes the dialog.
     */
    @Override
    public void onItemDelete(HouseSecondUnionBean.Data data) {
        new AlertDialog.Builder(this)
                .setTitle("友情提示")
                .setMessage("确定要删除吗！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Exceptions thrown while building or posting the delete request are
                        // printed rather than passed on out of the dialog callback.
                        try {
                            HouseSourceUnionActivity.this.deleteUnion(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to request code 0 that carry data are handled, and the agent bean is read
        // from the "addagent" extra.
        if ( requestCode == 0 && data != null ) {
            Addagentbean.DataBean dataBean = (Addagentbean.DataBean) data.getSerializableExtra("addagent");
            System.out.println("-- dataBean:" + dataBean.toString());

            addAgent(dataBean);
        }
    }
}
