/*
 * Second registration step: the user picks an identity and, depending on a slide switch, fills
 * either a broker-number row or store rows, then the choice is posted to the server. Three fields
 * drive the screen: numberMode (1 while the switch is checked, 2 when not), storeIdentity ("1" or
 * "3" from the store dialog) and identityType. applyIdentity turns an identity code into the
 * switch state and row visibility. submitIdentity chooses which identity to send from those
 * fields. Its response either opens MainActivity and the profile form, or reports the error, with
 * errcode 4401 offering an appeal screen. Back also starts MainActivity.
 */
package com.pridelio.agentchat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.ActivityNavigator;
import com.pridelio.agentchat.request.bean.BeanAgentEditType;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.SlipButton;
import com.pridelio.agentchat.tools.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Regist_data_verifytwoActivity extends MyBaseActivity implements View.OnClickListener {
    private final static String TAG = Regist_data_verifytwoActivity.class.getSimpleName();
    public static String NUMBER_KEY = "bianhao";

    private Button submitButton;
    private ImageView backButton;
    private TextView titleText,storeNameText;
    private EditText brokerNoInput,storeCodeInput;

    private LinearLayout hasNumberLayout,noNumberBrokerLayout,noNumberStoreLayout;

    private SlipButton slipButton;
    /**
     * 1 while the switch is checked and 2 when it is unchecked; submitIdentity uses it to choose
     * which identity field to send.
     */
    private int numberMode;
    /**
     * storeIdentity only ever holds "1" or "3". identityType becomes "2" once the switch is
     * unchecked, and in mode 1 submitIdentity overwrites it with storeIdentity.
     */
    private String storeIdentity,identityType;


    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        setContentView(R.layout.activity_data_verify);

        // initView binds the views, so it must run before initData touches
        // them.
        initView();
        initData();
    }

    private void initData() {

        titleText.setText("经纪人资料验证");
        submitButton.setText("下一步");
        // Starting state: switch checked, mode 1, and both identities "1", so applyIdentity shows
        // the personal-broker layout.
        numberMode = 1;
        slipButton.setChecked(true);
        identityType = "1";
        storeIdentity = "1";
        applyIdentity(identityType);

        //无编号情况下的--加盟店名和门店编号显示
        noNumberBrokerLayout.setVisibility(View.GONE);
        noNumberStoreLayout.setVisibility(View.VISIBLE);
        //有编号时的布局隐藏
        hasNumberLayout.setVisibility(View.GONE);

        //切换有无编号
        slipButton.setOnSlipListener(new SlipButton.OnSlipListener() {

            @Override
            public void onChanged(boolean checkState) {

                if(checkState){
                    numberMode = 1;
                    ToastUtils.showToast(Regist_data_verifytwoActivity.this,"无编号！");

                    // identityType stays "2" after switching back to checked.
                    // submitIdentity replaces it with storeIdentity when numberMode is 1.
                    if (identityType != null && storeIdentity != null){
                        applyIdentity(storeIdentity);
                    }
                }else{
                    ToastUtils.showToast(Regist_data_verifytwoActivity.this,"有编号！");

                    // Unchecking always means the numbered case, which is drawn by identity "2".
                    numberMode = 2;
                    identityType = "2";
                    applyIdentity(identityType);
                }
            }
        });
    }

    public void initView() {
        titleText = (TextView) findViewById(R.id.title_name);
        storeNameText = (TextView) findViewById(R.id.hz_name);

        brokerNoInput = (EditText) findViewById(R.id.gonghao);
        storeCodeInput = (EditText)findViewById(R.id.bianma);
        backButton = (ImageView) findViewById(R.id.iv_back);
        slipButton = (SlipButton) findViewById(R.id.slipbutton);

        submitButton = (Button) findViewById(R.id.btn_set_success);
        hasNumberLayout = (LinearLayout) findViewById(R.id.lin_have_bianma);

        noNumberBrokerLayout = (LinearLayout) findViewById(R.id.lin_no_bianhao_gh);
        noNumberStoreLayout = (LinearLayout) findViewById(R.id.lin_no_bianhao_hez);

        // The back arrow is hidden; onBackPressed below is the way out.
        backButton.setVisibility(View.GONE);
        storeNameText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.hz_name:   //选择身份的不同来对应切换当前状态下的折面表现形式
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选择门店") ;
                // Item 0 maps to identity "1" and item 1 to "3". The switch cases below compare
                // against these same strings, so the labels and the cases must stay identical.
                final String []data_list={"个人","示例门店"};
                builder.setItems(data_list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        storeNameText.setText(data_list[which]);
                        //控制显示状态
                        Toast.makeText(Regist_data_verifytwoActivity.this, "选择的门店为："+data_list[which],Toast.LENGTH_SHORT).show();
                            switch (data_list[which]){
                                case "个人":
                                    storeIdentity = "1";
                                    applyIdentity(storeIdentity);
                                    break;
                                case "示例门店":
                                    storeIdentity = "3";
                                    applyIdentity(storeIdentity);
                                    break;
                                default:
                                    break;
                            }

                    }
                });

                builder.show();
                break;

            case R.id.btn_set_success://选择后进行身份&门店身份的上传  以及状态页面的选择
                submitIdentity();

                break;

        }
    }

    //状态展示不同情况下的页面形式的 状态切换
    public void applyIdentity(String id){
        switch (id){
            case "1":   //经纪人
                slipButton.setChecked(true);
                storeNameText.setText("个人");
                noNumberBrokerLayout.setVisibility(View.GONE);
                hasNumberLayout.setVisibility(View.GONE);
                //无编号情况下的--加盟店名和门店编号显示
                noNumberStoreLayout.setVisibility(View.VISIBLE);
                break;

            case "2":   //经纪人选择有编号-门店编号等不显示
                slipButton.setChecked(false);
                noNumberBrokerLayout.setVisibility(View.GONE);
                noNumberStoreLayout.setVisibility(View.GONE);
                hasNumberLayout.setVisibility(View.VISIBLE);
                break;

            case "3":   //店长选择无编号-门店编号等显示  有编号状态的特定显示隐藏
                storeNameText.setText("示例门店");
                slipButton.setChecked(true);
                hasNumberLayout.setVisibility(View.GONE);

                //无编号时 需要填写的信息--显示
                noNumberBrokerLayout.setVisibility(View.VISIBLE);
                noNumberStoreLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    //设置门店或经纪人
    public void submitIdentity(){
        // In mode 1 the store choice wins and is copied into identityType. For example, unchecking
        // and then rechecking the switch with store "3" chosen sends 3, not 2. In mode 2
        // identityType is "2". If neither branch runs, identity keeps the bean's default.
        BeanAgentEditType mBean = new BeanAgentEditType();
        if (numberMode == 1 && storeIdentity != null) {
            identityType = storeIdentity;
            // parseInt always gets "1", "2" or "3" here, because those are the only values
            // identityType is given.
            mBean.identity = Integer.parseInt(identityType);
        }
        if (numberMode == 2 && identityType != null){
            mBean.identity = Integer.parseInt(identityType);
        }

        //用户类型取自本地保存的登录信息
        if (!PreferenceUtils.getBoolean("ISMOBILE"))   mBean.user_type = "2";
        else   mBean.user_type = "1";

        // Both inputs are sent whichever rows are visible; a field never typed into sends an empty
        // string.
        mBean.broker_no = brokerNoInput.getText().toString().trim();
        mBean.store_code = storeCodeInput.getText().toString().trim();


        MyApplication.getInstance().postBeanRequest(Regist_data_verifytwoActivity.this, mBean, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                final boolean status = jsonObject.getBoolean("status");

                if (status){
                    ToastUtils.showToast(Regist_data_verifytwoActivity.this,jsonObject.getString("info"));

                    // Both screens are started, MainActivity first and the profile form second,
                    // and then this step is finished.
                    ActivityNavigator.start(Regist_data_verifytwoActivity.this, MainActivity.class, null);
                    ActivityNavigator.start(Regist_data_verifytwoActivity.this, Regist_ZiliaoEditActivity.class, null);
                    finish();
                }else {

                    // Failures branch on errcode; getInt throws JSONException when the key is
                    // absent, and the catch only logs it.
                    switch (jsonObject.getInt("errcode")){

                        case 4401:  //工号已被使用
                            // The appeal button opens ShensuActivity and closes this screen; the
                            // back button only dismisses the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(Regist_data_verifytwoActivity.this);
                            builder.setTitle("友情提示").setMessage("此工号已被使用，为了您的权益，请尽快进行申诉！")
                                    .setPositiveButton("申诉", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int which) {
                                            Intent intent = new Intent();
                                            intent.setClass(Regist_data_verifytwoActivity.this, ShensuActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            break;

                        default:
                            // For info "1002", "4006" or "4007" nothing is shown; any other info
                            // text is toasted.
                            if (jsonObject.getString("info").equals("1002")||jsonObject.getString("info").equals("4006")||
                                    jsonObject.getString("info").equals("4007"))
                            {

                            }else
                                ToastUtils.showToast(Regist_data_verifytwoActivity.this,jsonObject.getString("info"));

                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        });
    }


    @Override
    public void onBackPressed() {
        // MainActivity is started before the default handling finishes this screen, so leaving
        // registration lands on the main screen.
        ActivityNavigator.start(this, MainActivity.class, null);
        super.onBackPressed();
    }
}
