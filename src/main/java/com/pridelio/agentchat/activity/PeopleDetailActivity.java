/*
 * Shows one contact's details taken from the launching Intent's string extras and offers four
 * actions through one click handler: going back, passing the current values to AddPeopleActivity
 * for editing, opening a one-to-one chat when a chat identifier was supplied, and calling the
 * shown number. onCreate binds the views in initView and then fills them in initData. The fields
 * set in initData (type, personId, area, address, identifier) are what onClick later forwards, so
 * an extra missing from the Intent stays null and is forwarded as null. The store and area rows
 * are shown only for TYPE "2" or "4".
 */
package com.pridelio.agentchat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.im.ChatNewActivity;
import com.pridelio.agentchat.tools.ToastUtils;

public class PeopleDetailActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = PeopleDetailActivity.class.getSimpleName();

    private TextView titleText, rightTitleText;
    private ImageView backButton;

    private TextView nameText, phoneText, commentText, areaText, storeText;
    private Button wechatButton, callButton;
    private LinearLayout storeLayout, areaLayout;

    /**
     * Null when the Intent had no "identifier" extra; the chat button then only shows a toast.
     */
    private String identifier; // 联系人微聊的ID

    /**
     * Copied from Intent extras in initData and sent back unchanged to the edit screen; address is
     * read only when type is "4".
     */
    private String personId, address, type, area;
    /**
     * Set to 1 for TYPE "1" or "3" and to 2 for "2" or "4"; stays 0 for a missing or any other
     * TYPE.
     */
    private int mode;

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        setContentView(R.layout.activity_people_detail);

        // This binds the views and listeners, so it must run before initData, which writes
        // into those views.
        initView();
        initData();
    }

    private void initData() {

        //拿到跳转页面传来的数据
        if (getIntent().getStringExtra("TYPE") != null){
            type = getIntent().getStringExtra("TYPE");

            if (type.equals("1")){
                mode = 1;
                storeLayout.setVisibility(View.GONE);
                areaLayout.setVisibility(View.GONE);
            }else if (type.equals("2")){
                mode = 2;
                storeLayout.setVisibility(View.VISIBLE);
                areaLayout.setVisibility(View.VISIBLE);
            }  else if (type.equals("3")){
                mode = 1;
                storeLayout.setVisibility(View.GONE);
                areaLayout.setVisibility(View.GONE);
            }else if (type.equals("4")){
                mode = 2;
                storeLayout.setVisibility(View.VISIBLE);
                areaLayout.setVisibility(View.VISIBLE);
            }
        }

        // Each extra is applied only when present, so a missing one leaves that view's text as the
        // layout set it.
        if (getIntent().getStringExtra("name") != null){
            nameText.setText(getIntent().getStringExtra("name"));
        }
        if (getIntent().getStringExtra("area") != null){
            area = getIntent().getStringExtra("area");
            areaText.setText(area);
        }
        if (getIntent().getStringExtra("TITLE") != null){
            titleText.setText(getIntent().getStringExtra("TITLE"));
        }
        if (getIntent().getStringExtra("mobile") != null){
            phoneText.setText(getIntent().getStringExtra("mobile"));
        }
        if (getIntent().getStringExtra("identifier") != null){
            identifier = getIntent().getStringExtra("identifier");
        }
        if (getIntent().getStringExtra("comment") != null){
            commentText.setText(getIntent().getStringExtra("comment"));
        }
        if (getIntent().getStringExtra("TYPE") != null){
            type = getIntent().getStringExtra("TYPE");
        }
        if (getIntent().getStringExtra("id") != null){
            personId = getIntent().getStringExtra("id");
        }

        //类型为4时拿到address
        if ("4".equals(type)){
            address = getIntent().getStringExtra("address");
            storeText.setText(address);
        }

    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.title_name);
        rightTitleText = (TextView) findViewById(R.id.title_right);

        nameText = (TextView) findViewById(R.id.name);
        phoneText = (TextView) findViewById(R.id.phone);
        commentText = (TextView) findViewById(R.id.comment);
        wechatButton = (Button) findViewById(R.id.wechat);
        callButton = (Button) findViewById(R.id.callphone);
        storeLayout = (LinearLayout) findViewById(R.id.lin_mendian);
        areaLayout = (LinearLayout) findViewById(R.id.lin_diqu);
        areaText = (TextView) findViewById(R.id.edit_address);
        storeText = (TextView) findViewById(R.id.edit_mendian);

        // Only these four views get the shared listener, and onClick dispatches on their ids.
        backButton.setOnClickListener(this);
        rightTitleText.setOnClickListener(this);
        callButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);

    }

    //按钮点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){    //返回
            case R.id.iv_back:
                onBackPressed();
                break;

            //编辑
            case R.id.title_right:
                // The edit screen is given the same extra keys this screen reads, with name,
                // mobile and comment taken from the displayed text and trimmed, so it can prefill
                // its form.
                Intent intent = new Intent(PeopleDetailActivity.this, AddPeopleActivity.class);

                intent.putExtra("TYPE",type);
                intent.putExtra("id",personId);
                intent.putExtra("name",nameText.getText().toString().trim());
                intent.putExtra("mobile",phoneText.getText().toString().trim());
                intent.putExtra("area",area);
                intent.putExtra("comment",commentText.getText().toString().trim());

                // A null address, which happens for every type but "4" or for a "4" launch with no
                // address extra, is sent as the fixed placeholder string.
                if (address!=null)
                    intent.putExtra("address",address);
                else
                    intent.putExtra("address", "暂无");

                startActivity(intent);
                // Finishing removes this screen from the back stack, so leaving the edit screen
                // does not return to these details.
                finish();
                break;

            //微聊
            case R.id.wechat:
                // Without an identifier no chat target exists, so the user gets only a toast.
                if (identifier != null){
                    Intent intent1 = new Intent(PeopleDetailActivity.this, ChatNewActivity.class);
                    // ChatNewActivity is given the C2C chat type plus the contact's identifier to
                    // open a one-to-one conversation.
                    intent1.putExtra("chatType",ChatNewActivity.CHAT_TYPE_C2C);
                    intent1.putExtra("identifier",identifier);
                    startActivity(intent1);
                }else {
                    ToastUtils.showToast(PeopleDetailActivity.this,"此人暂未开通微聊");
                }
                break;
            //电话
            case R.id.callphone:
                // ACTION_CALL starts the call without a dialer confirmation, which Android allows
                // only with the CALL_PHONE permission. The number is whatever the phone view
                // currently shows.
                Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneText.getText().toString().trim()));
                startActivity(intent2);
                break;
        }
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
    }

}
