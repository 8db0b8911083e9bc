/*
 * Collects the fields of a second-hand house listing and uploads them as one BeanSecondhouse draft
 * held in houseBean. The region picker fills region fields through the work callback. The layout,
 * address and more-info screens get the draft as an intent extra, and EventBus events of certain
 * numeric types later replace houseBean with the bean they carry. Saving checks that every
 * required field has text, parses price and area, sets user_type from a stored flag, and posts the
 * bean. A success status then offers to open the photo screen with the new house id. EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.pridelio.agentchat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.home.HomePhotoActivity;
import com.pridelio.agentchat.rebuild.home.carousel.LuHouseMoreActivity;
import com.pridelio.agentchat.rebuild.housesource.SecondHouseReFragment;
import com.pridelio.agentchat.request.bean.BeanSecondhouse;
import com.pridelio.agentchat.responbean.SaveSecondhousebean;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.wheelview.AddressInitTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class IntohouseActivity extends MyBaseActivity implements View.OnClickListener, AddressInitTask.CallBack {
    private TextView titleText, areaText, layoutText, addressText, moreInfoText, priceUnitText, areaUnitText;
    private ImageView backIcon;
    private EditText areaEdit, villageEdit, priceEdit, titleEdit;
    private Button saveButton;
    /**
     * The single draft that every picker, event and save step reads or writes; events of types
     * 263, 24 and 25 swap in a whole new object, so only the values carried by that object
     * survive.
     */
    private BeanSecondhouse houseBean;
    /**
     * Set only by work; decides whether the region picker opens at the last chosen region or at
     * the fixed default.
     */
    private boolean addressChosen = false;
    /**
     * Replaced by the list carried in events of type 35.
     */
    private ArrayList<String> selectedList = new ArrayList<>();
    /**
     * Creation time of the screen, sent with each more-info click to the tracker as the start of
     * the interval.
     */
    private long startTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intohouse);
        startTime = System.currentTimeMillis();
        // Registration must happen before other screens can post events here; onDestroy removes
        // it.
        EventBus.getDefault().register(this);
        // initView must run first, because the watchers and listeners set up next use the views it
        // looks up.
        initView();
        initData();
        initTitle();
        setListeners();
    }


    private void initView() {
        titleText = (TextView) findViewById(R.id.title_name);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        areaText = (TextView) findViewById(R.id.intohouse_quyu);
        villageEdit = (EditText) findViewById(R.id.intohouse_xiaoqu);
        priceEdit = (EditText) findViewById(R.id.intohouse_zongjia);
        layoutText = (TextView) findViewById(R.id.intohouse_huxing);
        areaEdit = (EditText) findViewById(R.id.intohouse_mianji);
        addressText = (TextView) findViewById(R.id.intohouse_dizhi);
        titleEdit = (EditText) findViewById(R.id.intohouse_title);
        moreInfoText = (TextView) findViewById(R.id.intohouse_moreinfo);
        saveButton = (Button) findViewById(R.id.intohouse_save);
        priceUnitText = (TextView) findViewById(R.id.intohouse_zongjia_unit);
        areaUnitText = (TextView) findViewById(R.id.intohouse_mianji_unit);
    }


    private void initData() {
        houseBean = new BeanSecondhouse();
        // The unit label next to price and area appears only while that field holds non-blank
        // text.
        bindUnitWatcher(priceEdit, priceUnitText);
        bindUnitWatcher(areaEdit, areaUnitText);
    }

    private void initTitle() {
        titleText.setText("录入房源");
    }

    private void setListeners() {
        backIcon.setOnClickListener(this);
        areaText.setOnClickListener(this);
        layoutText.setOnClickListener(this);
        addressText.setOnClickListener(this);
        titleEdit.setOnClickListener(this);
        moreInfoText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Runs on every layout pass, so alignment follows the wrapping of the title. One line is
        // right-aligned and two or more lines are left-aligned. A count of 0 leaves the gravity as
        // it was.
        titleEdit.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (titleEdit.getLineCount() == 1)
                    titleEdit.setGravity(Gravity.RIGHT);

                if(titleEdit.getLineCount()>1)
                titleEdit.setGravity(Gravity.LEFT);
            }
        });
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                // Only the positive button closes the screen; the neutral button just closes the
                // dialog, and the draft stays.
                DialogUtils.showConfirmDialog(IntohouseActivity.this, "是否退出编辑？", "提示", "确定", "取消", new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onNeutralClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.intohouse_quyu:
                // A new task is built on each click, since an AsyncTask instance can run only
                // once. Its result returns through work.
                AddressInitTask task = new AddressInitTask(IntohouseActivity.this);
                task.setCallBack(IntohouseActivity.this);
                if (addressChosen) {
                    task.execute(houseBean.province, houseBean.city, houseBean.area);
                } else {
                    task.execute("北京市", "北京市", "东城区");
                }
                Log.v("pridelio", "-----------测试quyu");
                break;
            case R.id.intohouse_dizhi:
                intent = new Intent(IntohouseActivity.this, CheckhouseadressActivity.class);
                // The draft travels as an extra under the key msecondhouse. Extras are copied
                // between activities, so the started screen cannot change houseBean directly.
                intent.putExtra("msecondhouse", houseBean);
                startActivity(intent);
                Log.v("pridelio", "-----------测试dizhi");
                break;
            case R.id.intohouse_huxing:
                intent = new Intent(IntohouseActivity.this, ChecksecondhousetpyeActivity.class);
                intent.putExtra("msecondhouse", houseBean);
                startActivity(intent);
                Log.v("pridelio", "-----------测试huxing");
                break;
            case R.id.intohouse_moreinfo:
                // Sends the page and click codes with the interval from startTime to the moment of
                // the click.
                StatisticTracker.trackClick("ZH_IO_P04002", "ZH_IO_C04008", startTime,  System.currentTimeMillis());
                intent = new Intent(IntohouseActivity.this, LuHouseMoreActivity.class);
                // Same draft as the other screens, but under the key 0X107.
                intent.putExtra("0X107", houseBean);
                startActivity(intent);
                break;
            case R.id.intohouse_save:
                saveHouse();
                Log.v("pridelio", "-----------测试保存");
                break;
            default:
                break;
        }
    }


    private void saveHouse() {
        // All seven fields must be non-blank after trimming. The three TextViews among them get
        // their text only from work or from events.
        if (TextUtils.isEmpty(villageEdit.getText().toString().trim())
                || TextUtils.isEmpty(priceEdit.getText().toString().trim())
                || TextUtils.isEmpty(areaEdit.getText().toString().trim())
                || TextUtils.isEmpty(areaText.getText().toString().trim())
                || TextUtils.isEmpty(layoutText.getText().toString().trim())
                || TextUtils.isEmpty(addressText.getText().toString().trim())
                || TextUtils.isEmpty(titleEdit.getText().toString().trim()))
        {
            ToastUtils.showToast(this, "必填项不能为空");
        } else {
            // The village name and title are stored untrimmed, so surrounding spaces are kept.
            houseBean.village_name = villageEdit.getText().toString();
            // Double.parseDouble ignores surrounding spaces, so " 120.5 " becomes 120.5. Text such
            // as "." is not a number, so nothing is sent.
            try {
                houseBean.sell_price = Double.parseDouble(priceEdit.getText().toString());
                houseBean.build_area = Double.parseDouble(areaEdit.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtils.showToast(this, "请填写正确的总价和面积");
                return;
            }
            houseBean.title = titleEdit.getText().toString();

            // user_type is 1 when the ISMOBILE preference is true, otherwise 2.
            if(!PreferenceUtils.getBoolean("ISMOBILE"))
            {
                houseBean.user_type=2;
            } else {
                houseBean.user_type=1;
            }
            // The loading dialog is closed in onResult and on every path of handleResponse,
            // including the exception path.
            DialogUtils.showLoadingDialog(this, "正在上传");

            MyApplication
                    .getInstance()
                    .postBeanRequest(
                            this,
                            houseBean,
                            new StatusListener() {
                                @Override
                                public void onResult(int errorcode, String datas) {
                                    DialogUtils.dismissLoadingDialog();
                                }

                                @Override
                                public void onResponse(Object response) {
                                    handleResponse((String) response);
                                }

                                public void handleResponse(String response) {
                                    Log.v("onResponse", "s:" + response);
                                    try {
                                        final SaveSecondhousebean bean = JsonUtils.parseObject(response, SaveSecondhousebean.class);
                                        // A false status only closes the dialog; no message is
                                        // shown.
                                        if(bean.isStatus())
                                        {
                                            DialogUtils.dismissLoadingDialog();
                                            ToastUtils.showToast(IntohouseActivity.this, "添加成功");

                                            // Stores a marker string under the key defined by
                                            // SecondHouseReFragment.
                                            PreferenceUtils.saveString(SecondHouseReFragment.spHousesourceAddKey, "sp_sen_housesource_add_key");

                                            // 跳转照片采集
                                            DialogUtils.showConfirmDialog(IntohouseActivity.this, "是否进入申请拍摄", "提示", "是", "否", new DialogUtils.DialogButtonListener() {
                                                @Override
                                                public void onPositiveClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    Intent intent= new Intent(IntohouseActivity.this, HomePhotoActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    // The numeric hid is turned into a string by
                                                    // concatenating it with the empty string. The adcode
                                                    // comes from the last region chosen in work.
                                                    bundle.putString("hid", "" + bean.getData().getHid());
                                                    bundle.putString("village_name", bean.getData().getVillage_name());
                                                    bundle.putInt("adcode", houseBean.adcode);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);

                                                    // Both answers close this screen; only the positive
                                                    // one opens the photo screen first.
                                                    finish();
                                                }

                                                @Override
                                                public void onNeutralClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    finish();
                                                }
                                            });

                                        }
                                        else{
                                            DialogUtils.dismissLoadingDialog();
                                        }

                                    } catch (Exception e) {
                                        // Any failure, such as malformed JSON or a missing data
                                        // object, lands here. The dialog is closed and nothing is
                                        // shown to the user.
                                        DialogUtils.dismissLoadingDialog();
                                        e.printStackTrace();
                                    }
                                    Log.v("intohouseinfo", "onresponse:" + response);
                                }
                            });
        }
    }


    /**
     * With greenrobot EventBus 2, methods named onEventMainThread receive posted events on the
     * main thread. The event type codes are matched as raw numbers.
     */
    public void onEventMainThread(EventMessage event) {
        if (event.getType() == 263) {
            houseBean = (BeanSecondhouse) event.getData();

        } else if (event.getType() == 24) {
            houseBean = (BeanSecondhouse) event.getData();
            // For example, counts of 3, 2, 1 and 2 give "3室,2厅,1厨,2卫".
            String houseType = houseBean.room_count + "室,"
                    + houseBean.hall_count + "厅,"
                    + houseBean.kitchen_count + "厨,"
                    + houseBean.toilet_count + "卫";
            layoutText.setText(houseType);
        } else if (event.getType() == 25) {
            houseBean = (BeanSecondhouse) event.getData();
            addressText.setText(houseBean.detailed_address);
        } else if (event.getType() == 35) {
            // This is an unchecked cast; the list's element type is not checked here.
            selectedList = (ArrayList<String>) event.getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void work(String province, String city, String area, String adcode) {
        areaText.setText(province + "," + city + "," + area);
        houseBean.province = province;
        houseBean.city = city;
        houseBean.area = area;
        houseBean.adcode= Integer.parseInt(adcode);
        Log.v("adcode", "adcode:" + houseBean.adcode+"--"+adcode);
        // Set last, so the next picker opens at this region only after all fields have been
        // stored.
        addressChosen = true;
    }

    /**
     * Adds a watcher that changes only the padding and the unit label's visibility. It reacts to
     * text changes, so the state before the first edit comes from the layout.
     */
    public void bindUnitWatcher(final EditText editText, final TextView textView) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.v("addTextChangedListener", "onTextChanged:" + s + "," + start + "," + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.v("addTextChangedListener", "beforeTextChanged:" + s + "," + start + "," + count + "," + after);

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("addTextChangedListener", "afterTextChanged:" + s.toString());
                // When the text is blank, the label is hidden and the field gets 20 px right
                // padding. When there is text, the label shows and the right padding becomes 0.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    editText.setPadding(10, 10, 20, 10);
                    textView.setVisibility(View.GONE);
                } else {
                    editText.setPadding(10, 10, 0, 10);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
