/*
 * Shows and edits the extra details of a BeanSecondhouse passed in the intent, then posts the
 * edited bean over EventBus as type 263 and closes. Most fields are chosen through wheel pickers
 * or a list dialog. Picking the tag and uploading the floor plan happen in other activities, which
 * report back through onEventMainThread as event types 36, 260 and 290. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy. A text watcher on the comment box keeps
 * a live character count and decides whether submitting logs a comment-edit click.
 */
package com.pridelio.agentchat.rebuild.home.carousel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.activity.HousetagActivity;
import com.pridelio.agentchat.activity.UploadhousetpyepicActivity;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.request.bean.BeanSecondhouse;
import com.pridelio.agentchat.tools.DialogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LuHouseMoreActivity extends MyBaseActivity implements View.OnClickListener {

    private TextView tagText, orientationText, floorText, fitmentText, ageText, houseTypeText;
    private ImageView backImage;
    private TextView titleText;
    private LinearLayout ruleLayout;
    private TextView onlyHouseText;
    private TextView commentCountText;
    private EditText commentEdit;
    private Button submitButton;
    /**
     * Edited in place: dialogs and events write into it directly, and submit copies the text views
     * back before posting this same object.
     */
    private BeanSecondhouse houseInfo;

    private List<String> orientationOptions = new ArrayList<String>();
    /**
     * Path of the floor-plan picture handed to the upload screen. It stays null until the bean
     * already has a type_img or an event of type 260 arrives.
     */
    private String picturePath;
    /**
     * Set once, at the end of initData: true when the starting comment is blank after trimming, so
     * a comment of only spaces counts as empty.
     */
    private boolean isCommentEmpty;
    /**
     * True only while a comment that started empty has been given non-empty text. The submit click
     * is tracked only in that case.
     */
    private boolean commentChanged;
    /**
     * Start of the visit, passed to every trackClick together with the click time.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lu_house_more);
        startTime = System.currentTimeMillis();
        // Registered before any child screen can post, so tag and floor-plan results are not
        // missed.
        EventBus.getDefault().register(this);
        // Not checked for null: initData dereferences it right away, so callers must always supply
        // this extra.
        houseInfo = (BeanSecondhouse) getIntent().getSerializableExtra("0X107");

        // initView must run first, because initData writes into the views it binds.
        initView();
        initData();
    }

    private void initData() {
        orientationOptions.add("朝南");
        orientationOptions.add("朝北");
        orientationOptions.add("朝西");
        orientationOptions.add("朝东");
        orientationOptions.add("朝东南");
        orientationOptions.add("朝东北");
        orientationOptions.add("朝西南");
        orientationOptions.add("朝西北");

        // Null bean fields are shown as empty text. Submit later writes that empty text back, so
        // such fields come back as "" rather than null.
        tagText.setText(houseInfo.house_title==null?"":houseInfo.house_title);
        orientationText.setText(houseInfo.orientation==null?"":houseInfo.orientation);
        floorText.setText(houseInfo.floor==null?"":houseInfo.floor+"");
        fitmentText.setText(houseInfo.renovation==null?"":houseInfo.renovation);
        ageText.setText(houseInfo.housing_year==null?"":houseInfo.housing_year);
        houseTypeText.setText(houseInfo.type_img==null?"":"上传成功");
        // The stored picture path is reused only when an uploaded type image exists.
        if(!(houseInfo.type_img==null)){
            picturePath=houseInfo.filepaht;
        }
        commentEdit.setText(houseInfo.comment==null?"":houseInfo.comment);
        // Shows the starting length against the 300 limit and puts the cursor at the end of the
        // text.
        if(!(houseInfo.comment==null)){commentCountText.setText(houseInfo.comment.length()+"/300");
        commentEdit.setSelection(houseInfo.comment.length());}
        // is_only -1 leaves the field blank, 0 shows "否", and any other value shows "是". This
        // matches the dialog, which stores 0 or 1.
        onlyHouseText.setText(houseInfo.is_only==-1?"":houseInfo.is_only==0?"否":"是");

        // Added after the comment text was set above, so filling the initial comment does not fire
        // the watcher or change the flags.
        commentEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The length after the change: one character typed anywhere in "abc" gives 4/300.
                commentCountText.setText(s.length() - count + after + "/300");
                // Example: starting empty and typing "a" gives 0 - 0 + 1 = 1, so the flag becomes
                // true. Deleting back to nothing gives 0, and the next check resets it.
                if (isCommentEmpty && s.length() - count + after != 0) {
                    commentChanged = true;
                }
                // When the comment did not start empty, this branch always clears the flag, so
                // editing an existing comment never triggers the tracked click.
                if (!isCommentEmpty || s.length() - count + after == 0) {
                    commentChanged = false;
                }
                Log.v("beforeTextChanged", "start:" + start + ",after" + after + ",count" + count);
            }

            public void afterTextChanged(Editable s) {

            }
        });
        if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
            isCommentEmpty = true;
        } else {
            isCommentEmpty = false;
        }
    }

    /**
     * Binds the views and sends their clicks to onClick. ruleLayout is looked up but gets no
     * listener.
     */
    private void initView() {
        tagText = (TextView) findViewById(R.id.luHouse_more_tag);
        orientationText = (TextView) findViewById(R.id.luHouse_more_chaoxiang);
        ruleLayout = (LinearLayout) findViewById(R.id.rule_text);
        floorText = (TextView) findViewById(R.id.luHouse_more_floor);
        fitmentText = (TextView) findViewById(R.id.luHouse_more_fitment);
        onlyHouseText = (TextView) findViewById(R.id.luHouse_more_isonlyhouse);
        ageText = (TextView) findViewById(R.id.luHouse_more_age);
        houseTypeText = (TextView) findViewById(R.id.luHouse_more_housetpye);
        commentEdit = (EditText) findViewById(R.id.morehouse_comment);
        commentCountText = (TextView) findViewById(R.id.morehouse_comment_count);
        submitButton = (Button) findViewById(R.id.moreMessage_submit);
        houseTypeText.setOnClickListener(this);

        backImage = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText("更多信息");
        backImage.setOnClickListener(this);
        orientationText.setOnClickListener(this);
        ageText.setOnClickListener(this);
        fitmentText.setOnClickListener(this);
        floorText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        tagText.setOnClickListener(this);
        onlyHouseText.setOnClickListener(this);

    }

    /**
     * Dispatches on view id. Most branches log a click with the page code ZH_IO_P04002, a code for
     * that field, and the time since startTime.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //房本是否唯一
            case R.id.luHouse_more_isonlyhouse:
                showOnlyHouseDialog();
                break;
            //后退
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.moreMessage_submit:
                if (commentChanged) {
                    StatisticTracker.trackClick("ZH_IO_P04002", "ZH_IO_C04016", startTime, System.currentTimeMillis());
                }
                // Only the text-view fields are copied here. is_only, type_img and filepaht were
                // already written into the bean by the dialog and event handlers.
                houseInfo.house_title=tagText.getText().toString();
                houseInfo.orientation=orientationText.getText().toString();
                houseInfo.floor=floorText.getText().toString();
                houseInfo.renovation=fitmentText.getText().toString();
                houseInfo.housing_year=ageText.getText().toString();
                houseInfo.comment=commentEdit.getText().toString();
                // Posts the same mutated bean object rather than a copy, then finishes, so closing
                // with back skips this post.
                EventBus.getDefault().post(new EventMessage(263,houseInfo));
                finish();
                break;
            //实勘标签
            case R.id.luHouse_more_tag:
                StatisticTracker.trackClick("ZH_IO_P04002", "ZH_IO_C04009", startTime, System.currentTimeMillis());
                // The chosen tag comes back later as an event of type 36, not as an activity
                // result.
                startActivity(new Intent(LuHouseMoreActivity.this, HousetagActivity.class));
                break;
            //房本年限
            case R.id.luHouse_more_age:
                StatisticTracker.trackClick("ZH_IO_P04002", "ZH_IO_C04014", startTime, System.currentTimeMillis());
                showAgeDialog();
                break;
            //朝向
            case R.id.luHouse_more_chaoxiang:
                StatisticTracker.trackClick("ZH_IO_P04002", "ZH_IO_C04011", startTime, System.currentTimeMillis());
                // The picker receives the target text view along with the options. Submit reads
                // the value back from that view.
                DialogUtils.showWheelPicker(this, orientationText, "选择朝向", orientationOptions, "选择朝向>");
                break;
            //楼层
            case R.id.luHouse_more_floor:
                StatisticTracker.trackClick("ZH_IO_P04002", "ZH_IO_C04012", startTime, System.currentTimeMillis());
                showFloorDialog();
                break;
            //装修
            case R.id.luHouse_more_fitment:
                StatisticTracker.trackClick("ZH_IO_P04002", "ZH_IO_C04013", startTime, System.currentTimeMillis());
                showFitmentDialog();
                break;
            //户型图
            case R.id.luHouse_more_housetpye:
                StatisticTracker.trackClick("ZH_IO_P04002", "ZH_IO_C04010", startTime, System.currentTimeMillis());
                Intent intent = new Intent(LuHouseMoreActivity.this, UploadhousetpyepicActivity.class);
                Bundle bundle = new Bundle();
                // picturePath may still be null here if no floor plan has been uploaded.
                bundle.putString("HOUSERTAPEBACK", picturePath);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The option list is rebuilt on every call. The same holds for the fitment and floor dialogs.
     */
    private void showAgeDialog() {
        List<String> yearOptions = new ArrayList<String>();
        yearOptions.add("不满两年");
        yearOptions.add("满两年");
        yearOptions.add("满五年");
        DialogUtils.showWheelPicker(this, ageText, "选择房本年限", yearOptions, "选择房本年限>");
    }

    private void showOnlyHouseDialog() {
        DialogUtils.showListDialog(this, "是否唯一住宅", new String[]{"否", "是"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is "否" and index 1 is "是". The raw index is stored as is_only, which
                // keeps initData's 0/else mapping consistent.
                onlyHouseText.setText(which == 0 ? "否" : "是");
                houseInfo.is_only=which;
                // Unlike the other fields, this click is tracked only after a choice is made, not
                // when the dialog opens.
                StatisticTracker.trackClick("ZH_IO_P04002", "ZH_IO_C04015", startTime, System.currentTimeMillis());
            }
        });
    }

    private void showFitmentDialog() {
        List<String> fitmentOptions = new ArrayList<String>();
        fitmentOptions.add("毛坯");
        fitmentOptions.add("简装");
        fitmentOptions.add("精装");
        fitmentOptions.add("豪装");
        DialogUtils.showWheelPicker(this, fitmentText, "选择装修状况", fitmentOptions, "选择装修状况>");
    }

    private void showFloorDialog() {
        List<String> floorOptions = new ArrayList<String>();
        floorOptions.add("高层");
        floorOptions.add("中高层");
        floorOptions.add("中层");
        floorOptions.add("中低层");
        floorOptions.add("低层");
        DialogUtils.showWheelPicker(this, floorText, "选择楼层", floorOptions, "请选择>");
    }

    /**
     * EventBus calls this on the main thread, so the views can be touched directly. Types other
     * than 36, 260 and 290 are ignored.
     */
    public void onEventMainThread(EventMessage event) {
        if (event.getType() == 36) {
            tagText.setText(event.getData() + "");
        } else if (event.getType() == 260) {
            // The data for types 260 and 290 must be a String, or the cast throws. The path is
            // kept both here and in the bean, so it survives the submit.
            picturePath=(String)event.getData();
            houseInfo.filepaht=picturePath;
        }
        else if (event.getType()==290){
            // Setting type_img also lets a later initData on this bean reuse filepaht as
            // picturePath.
            houseInfo.type_img=(String)event.getData();
            houseTypeText.setText("上传成功");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so a destroyed activity no longer receives events.
        EventBus.getDefault().unregister(this);
    }

}
