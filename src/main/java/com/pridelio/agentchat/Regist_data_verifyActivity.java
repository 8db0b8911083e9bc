/*
 * Shows an agent profile edit screen whose rows follow one of three identity values, "1", "2" or
 * "3", read from the launching intent, and posts the edited values to the server. initData maps
 * the intent's identity to identityType and identityCode. applyIdentity then switches which input
 * rows are visible and fills them from the intent's broker_no and store_code. The slip switch and
 * the store picker dialog change the same two fields and call applyIdentity again. submit builds a
 * BeanAgentEditType from those fields and the two text inputs, and on a successful reply returns
 * RESULT_OK and closes.
 */
package com.pridelio.agentchat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.request.bean.BeanAgentEditType;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.SlipButton;
import com.pridelio.agentchat.tools.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Regist_data_verifyActivity extends MyBaseActivity implements View.OnClickListener
{
    private static final String TAG = Regist_data_verifyActivity.class.getSimpleName();
    private TextView hzNameText;  // 门店名称
    private EditText codeEdit;
    private SlipButton slipButton;
    private Button submitButton;
    private ImageView backIcon;
    private EditText jobNumberEdit;
    private LinearLayout haveCodeLayout;
    private LinearLayout noNumberJobLayout;
    private LinearLayout noNumberStoreLayout;
    private TextView titleText;
    /**
     * Only ever assigned "1" or "3". It stays null when the intent carries "2" or no identity and
     * nothing has been picked yet, and submit parses it as an int only in no-number mode.
     */
    private String identityType;  // 所选身份
    /**
     * Stays 0 when the intent identity is none of "1", "2" or "3". In that case submit sets no
     * identity on the request until the switch is moved.
     */
    private int identityCode;  // 1 无编号，2 有编号

    public static String numberKey = "bianhao";
    private String identity;// 传入的身份值
    /**
     * Read once in initData. applyIdentity copies it into the job number field for identity "3",
     * falling back to an empty string when the extra is absent.
     */
    private String brokerNo;  // 传入的经纪人编号
    /**
     * Copied into the code field only for identity "2", with the same empty-string fallback.
     */
    private String storeCode;  // 传入的门店编码

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_verify);
        initView();
        // Must run after initView, because it writes to titleText and the other views that
        // initView looks up; swapping the two calls would leave them null.
        initData();
    }

    private void initData()
    {
        titleText.setText("经纪人资料修改");
        // getStringExtra returns null for an absent extra, so all three fields may be null; the
        // checks below and in applyIdentity rely on that.
        identity = getIntent().getStringExtra("identity");
        brokerNo = getIntent().getStringExtra("broker_no");
        storeCode = getIntent().getStringExtra("store_code");
        if ("1".equals(identity))
        {
            identityType = "1";
            identityCode = 1;
        }
        if ("3".equals(identity))
        {
            identityType = "3";
            identityCode = 1;
        }
        // Identity "2" leaves identityType null, so the switch listener later falls back to "3"
        // when the user turns no-number mode on.
        if ("2".equals(identity))
        {
            identityCode = 2;
        }

        /*根据身份显示界面*/
        if (identity != null)
        {
            // Guarded because applyIdentity switches on the string, and a switch on a null String
            // throws NullPointerException. With no identity, the rows keep their initial layout
            // visibility.
            applyIdentity(identity);
        }

        /*开关点击事件*/
        slipButton.setOnSlipListener(new SlipButton.OnSlipListener()
        {
            @Override
            public void onChanged(boolean isOpen)
            {
                // isOpen true means no-number mode (code 1). This matches applyIdentity, which
                // checks the switch for "1" and "3" and unchecks it for "2".
                if (isOpen)
                {
                    identityCode = 1;
                    // Reuses the earlier identity only when the intent also had one. For example,
                    // launched with "2" and then switched on, identityType is null and the "3"
                    // rows are shown; launched with no identity, a store picked earlier is
                    // replaced by "3".
                    if (identity != null && identityType != null)
                    {
                        applyIdentity(identityType);
                    } else
                    {
                        identityType = "3";
                        applyIdentity("3");
                    }
                    ToastUtils.showToast(Regist_data_verifyActivity.this, "无编号！");
                } else
                {
                    ToastUtils.showToast(Regist_data_verifyActivity.this, "有编号！");
                    // Switching off always shows the code row and refills it from storeCode.
                    identityCode = 2;
                    applyIdentity("2");
                }
            }
        });
    }

    /**
     * Looks up every view the activity uses and registers this activity as the click handler for
     * the back icon, store name and submit button. onClick tells them apart by view id.
     */
    public void initView()
    {
        // 初始化控件
        titleText = (TextView) findViewById(R.id.title_name);
        hzNameText = (TextView) findViewById(R.id.hz_name);
        jobNumberEdit = (EditText) findViewById(R.id.gonghao);
        codeEdit = (EditText) findViewById(R.id.bianma);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        slipButton = (SlipButton) findViewById(R.id.slipbutton);
        submitButton = (Button) findViewById(R.id.btn_set_success);
        haveCodeLayout = (LinearLayout) findViewById(R.id.lin_have_bianma);
        /*无编号时的工号栏*/
        noNumberJobLayout = (LinearLayout) findViewById(R.id.lin_no_bianhao_gh);
        /*无编号时的门店栏*/
        noNumberStoreLayout = (LinearLayout) findViewById(R.id.lin_no_bianhao_hez);

        // 添加控件点击事件
        backIcon.setOnClickListener(this);
        hzNameText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            //选择门店
            case R.id.hz_name:
                // Offers two fixed stores. The pick sets identityType and reapplies the layout but
                // leaves identityCode as it is, so submit only uses the pick while in no-number
                // mode.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("选择门店");
                final String[] option = new String[]{"个人", "示例地产"};
                dialog.setItems(option, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        hzNameText.setText(option[which]);
                        Toast.makeText(Regist_data_verifyActivity.this, "选择的门店为：" + option[which], Toast.LENGTH_SHORT).show();
                        switch (option[which])
                        {
                            case "个人":
                                identityType = "1";
                                applyIdentity(identityType);
                                break;
                            case "示例地产":
                                identityType = "3";
                                applyIdentity(identityType);
                                break;
                            default:
                                break;
                        }
                    }

                });
                dialog.show();
                break;

            //提交申请
            case R.id.btn_set_success:
                submit();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * @param identity 选择身份
     */
    public void applyIdentity(String identity)
    {
        // "1" and "3" both check the switch and show the store row; "3" also shows the job number
        // row. "2" hides both no-number rows and shows the code row. Any other value matches no
        // case and changes nothing.
        switch (identity)
        {
            case "1":
                slipButton.setChecked(true);
                hzNameText.setText("个人");
                // 隐藏无编号工号栏
                noNumberJobLayout.setVisibility(View.GONE);
                // 隐藏编码栏
                haveCodeLayout.setVisibility(View.GONE);
                // 显示无编号门店栏
                noNumberStoreLayout.setVisibility(View.VISIBLE);
                break;
            case "2":
                slipButton.setChecked(false);
                // Overwrites whatever the user typed in the code field each time "2" is applied,
                // for example on every toggle of the switch to off.
                codeEdit.setText(storeCode != null ? storeCode : "");
                // 隐藏无编号工号栏
                noNumberJobLayout.setVisibility(View.GONE);
                // 隐藏无编号门店栏
                noNumberStoreLayout.setVisibility(View.GONE);
                // 显示编码栏
                haveCodeLayout.setVisibility(View.VISIBLE);
                break;
            case "3":
                hzNameText.setText("示例地产");
                slipButton.setChecked(true);
                // Likewise resets the job number field to the intent value each time "3" is
                // applied.
                jobNumberEdit.setText(brokerNo != null ? brokerNo : "");
                // 隐藏编码栏
                haveCodeLayout.setVisibility(View.GONE);
                // 显示无编号工号栏和门店栏
                noNumberJobLayout.setVisibility(View.VISIBLE);
                noNumberStoreLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * 提交资料修改
     */
    public void submit()
    {
        // If neither condition below holds, such as identityCode 2 with no intent identity, this
        // method leaves identity as the bean sets it.
        BeanAgentEditType agentBindType = new BeanAgentEditType();
        if (identityCode == 1 && identityType != null)
        {
            // identityType only ever holds "1" or "3", so parseInt always receives a digit string
            // here.
            agentBindType.identity = Integer.parseInt(identityType);
        }
        if (identityCode == 2 && identity != null)
        {
            // Sends the literal 2 rather than identityType, which may still hold "1" or "3" from
            // an earlier pick.
            agentBindType.identity = identityCode;
        }
        Log.d("zxk", "identity====" + agentBindType.identity);
        System.out.println(("------------------------identity====" + agentBindType.identity));
        // Maps the stored ISMOBILE flag to user_type: true gives "1" and false gives "2".
        if (!PreferenceUtils.getBoolean("ISMOBILE"))
        {
            agentBindType.user_type = "2";
        } else
        {
            agentBindType.user_type = "1";
        }
        // Both fields are sent trimmed whatever the mode, so a hidden row still contributes its
        // text, which may be the intent prefill.
        agentBindType.broker_no = jobNumberEdit.getText().toString().trim();
        agentBindType.store_code = codeEdit.getText().toString().trim();
        MyApplication.getInstance().postBeanRequest(Regist_data_verifyActivity.this, agentBindType, new Response.Listener()
        {
            @Override
            public void onResponse(Object o)
            {
                // The listener is raw, so the body arrives as Object and is cast to String before
                // parsing.
                handleResponse((String) o);
            }

            public void handleResponse(String o)
            {
                try
                {
                    JSONObject jsonobj = new JSONObject(o);
                    // A body that is not JSON, or one missing status or info, raises
                    // JSONException. That exception is only printed, so the screen stays open with
                    // no message.
                    if (jsonobj.getBoolean("status"))
                    {
                        ToastUtils.showToast(Regist_data_verifyActivity.this, "修改成功");
                        Intent intent = new Intent();
                        // Back navigation below also returns RESULT_OK with the
                        // launch intent, so the caller gets the same code either way.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (jsonobj.getString("info").equals("1002") || jsonobj.getString("info").equals("4006") || jsonobj.getString("info").equals("4007"))
                    {
                        // 这几个错误码不提示
                    } else
                    {
                        // Any other failure shows the server's info string itself as the toast
                        // text.
                        ToastUtils.showToast(Regist_data_verifyActivity.this, jsonobj.getString("info"));
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        // Set before super.onBackPressed, which finishes the activity, so the result is already in
        // place when it closes.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
