/*
 * Collects the fields of a shoot application and posts them to the server: a house, a contact, key
 * and owner-appointment answers, an optional screenshot, a date and a time slot. Picks arrive by
 * two routes. The house, contact and screenshot screens are started through ActivityNavigator and
 * report back as EventBus events handled in onEventMainThread. The yes/no answers, the date and
 * the slot are set by dialogs in onClick. Choosing a date or a new house clears the chosen slot
 * and refetches the slot list through loadTimeSlots, and submitApply validates everything before
 * sending.
 */
package com.pridelio.agentchat.rebuild.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.ActivityNavigator;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.home.bean.ResponSelectHouseBean;
import com.pridelio.agentchat.rebuild.home.bean.request.RequestApplyShootInfoBean;
import com.pridelio.agentchat.rebuild.home.bean.response.ResponseTimeSlotBean;
import com.pridelio.agentchat.rebuild.home.ui.BottomSlideDialog;
import com.pridelio.agentchat.responbean.ResponseBean;
import com.pridelio.agentchat.responbean.addressbook;
import com.pridelio.agentchat.tools.DateUtils;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UrlUtils;
import com.pridelio.agentchat.tools.UserPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomePhotoActivity extends MyBaseActivity implements View.OnClickListener{
    private TextView appointmentDateView;       // 预约日期
    private String appointmentDate;             // 预约日期
    /**
     * Set only when a date is picked in the date dialog, and submitApply checks this field, not
     * appointmentDate, for the date requirement.
     */
    private String takeDate ;                    // 接口参数
    /**
     * Non-null only after the slot dialog has been opened once; loadTimeSlots hands newly fetched
     * slots to it when it exists.
     */
    private DialogUtils.TimeSlotAdapter timeSlotPicker;
    /**
     * Replaced as a whole on each successful fetch, and a fetch needs a picked date, so it stays
     * empty until a date is chosen.
     */
    private List<ResponseTimeSlotBean> timeSlots = new ArrayList<>();
    /**
     * Passed to the slot dialog as its starting position and reset to 0 whenever the date or the
     * house changes.
     */
    private int timeSlotIndex = 0;              // 选择时间段的下标
    /**
     * -1 means unanswered; otherwise it is the dialog row, 0 for 否 and 1 for 是, which submitApply
     * sends as "0" or "1".
     */
    private int ownerIndex = -1;                 // 选择是的下标
    private int keyIndex = -1;                   // 选择钥下标

    private TextView titleView;
    private TextView timeView;                  // 时间段
    //房源信息
    private TextView houseView;
    //联系人
    private TextView contactView;
    //是否有钥匙
    private TextView keyView;
    //输入业主
    private TextView ownerView;
    //房源截图
    private TextView screenshotView;
    // 需要传给接口的数据
    private String screenshotUrl;               // 截图URL
    private String villageName;                 // 小区名称
    private String houseId;                     // 房源编号
    private ResponSelectHouseBean.Data selectedHouse;           // 房源信息
    private addressbook contact;                                // 联系人
    private String contactName;                                 // 联系人姓名
    private String contactMobile;                               // 联系人电话
    private String captureUrl;                                  // 截图地址url
    private String appointmentTime;                             // 预约时间
    /**
     * Fixed once in initView and sent both in the request and in the shoot-record URL opened after
     * success.
     */
    private int userType;                                       // 用户身份    1登录手机，2代理人
    public static String applyBeanKey = "applyBean";            // key
    /**
     * Kept as text because the house event supplies it as a String; loadTimeSlots shortens it in
     * place.
     */
    private String adcode;
    /**
     * Decided in initView from userType and AppConfig.identity; submitApply asks for an uploaded
     * screenshot only when this is true.
     */
    private boolean screenshotRequired = false;
    private LinearLayout screenshotLayout;
    private View screenshotContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiejin_photo);
        // Registration here, paired with unregister in onDestroy, lets the screens started from
        // this form send their picks back as events.
        EventBus.getDefault().register(this);
        // Must run before loadIntent, which writes the village name into houseView.
        initView();
        initListener();
        loadIntent(getIntent());
    }

    private void loadIntent(Intent intent){
        // getIntExtra falls back to -1 when no adcode extra is present, and the number is turned
        // into text for the shared field.
        adcode = intent.getIntExtra("adcode", -1) + "";
        villageName = intent.getStringExtra("village_name");
        houseId = intent.getStringExtra("hid");
        if (villageName != null) {
            houseView.setText(villageName);
        }
        Log.i("hate", "houseSourceRes====:" + villageName);
        Log.i("hate", "mAdcode====:" + adcode);
        Log.i("hate", "mHid====:" + houseId);
        // On first creation appointmentDate is still null, so this returns without a request. On a
        // later intent the slots are refetched for the already chosen date.
        loadTimeSlots(appointmentDate);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("hate", "newIntente触发");
        loadIntent(intent);
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title_name);
        //title
        titleView.setText(getString(R.string.title_apply_shoot));

        screenshotView = (TextView) findViewById(R.id.jiejin_screenshot);
        // 预约时间段
        timeView = (TextView) findViewById(R.id.jiejin_time);
        // 预约时间
        appointmentDateView = (TextView) findViewById(R.id.jiejin_yuyue_date);
        //是否已预约业主
        ownerView= (TextView) findViewById(R.id.jiejin_yezhu);
        //房源信息
        houseView = (TextView) findViewById(R.id.jiejin_photo_house);
        //联系人
        contactView = (TextView) findViewById(R.id.jiejin_lianxiren);
        //是否有钥匙
        keyView = (TextView) findViewById(R.id.jiejin_yaoshi);
        //房源截图布局控件
        screenshotLayout = (LinearLayout) findViewById(R.id.ll_apply_select_screenshot);
        //房源截图
        screenshotContainer = findViewById(R.id.jiejin_screenshot_view);
        // 判断登陆状态
        if(!UserPrefs.getInstance(MyApplication.getInstance()).isMobile()){
            userType = 2;
        }else{
            userType = 1;
        }
        // A type 1 user with an AppConfig.identity other than 1 or 3 matches neither branch. The layout's own
        // visibility then stays, and screenshotRequired stays false.
        if (userType == 1 && AppConfig.identity == 1){
            screenshotLayout.setVisibility(View.GONE);
            screenshotContainer.setVisibility(View.GONE);
            screenshotRequired = false;
        }else if(userType == 2 || (userType == 1 && AppConfig.identity == 3)){
            screenshotLayout.setVisibility(View.VISIBLE);
            screenshotContainer.setVisibility(View.VISIBLE);
            screenshotRequired = true;
        }
    }

    private void initListener() {
        //返回
        findViewById(R.id.iv_back).setOnClickListener(this);
        //房源信息
        findViewById(R.id.ll_apply_select_houseSource).setOnClickListener(this);
        //联系人
        findViewById(R.id.ll_apply_select_contractor).setOnClickListener(this);
        //是否有 钥匙
        findViewById(R.id.ll_apply_select_key).setOnClickListener(this);
        //联系人 业主
        findViewById(R.id.ll_apply_select_master).setOnClickListener(this);
        //预约 日期
        findViewById(R.id.ll_apply_select_appointment_date).setOnClickListener(this);
        //拍摄 时间
        findViewById(R.id.ll_apply_select_appointment_shoot_date).setOnClickListener(this);
        //截图
        findViewById(R.id.ll_apply_select_screenshot).setOnClickListener(this);
        //提交
        findViewById(R.id.jiejin_submit).setOnClickListener(this);
        //选择日期
        findViewById(R.id.tv_select_appointment_shoot_date).setOnClickListener(this);
        //选择时间
        findViewById(R.id.tv_select_shoot_timeSlot).setOnClickListener(this);
        // These text views route to the same cases in onClick as their enclosing rows, so a tap on
        // either one opens the same picker.
        findViewById(R.id.tv_ap_houseSource_shoot).setOnClickListener(this);
        findViewById(R.id.tv_select_has_appointment_master).setOnClickListener(this);
        findViewById(R.id.tv_select_has_key).setOnClickListener(this);
        findViewById(R.id.tv_select_shoot_contract).setOnClickListener(this);
        findViewById(R.id.tv_select_shoot_houseSource).setOnClickListener(this);

    }
    /**
     * Called by EventBus for each posted EventMessage. Only types 261, 264 and 265 are acted on,
     * and each casts getData() to the type it expects.
     */
    public void onEventMainThread(EventMessage event){
        if (event!=null){
            if (event.getType()==261){
                //获得截图的Url
                screenshotUrl = (String) event.getData();
                Log.d("TAG", "URL" + screenshotUrl);
                // The label changes only for a non-empty URL, yet captureUrl below takes the value
                // either way, so an empty URL makes the screenshot check in submitApply fail
                // again.
                if(!TextUtils.isEmpty(screenshotUrl)){
                    screenshotView.setText("已上传");
                }
                captureUrl = screenshotUrl;
            }else if(event.getType() == 264){
                //房源信息
                selectedHouse = (ResponSelectHouseBean.Data) event.getData();
                villageName = selectedHouse.getVillage_name();
                houseView.setText(villageName);
                houseId = selectedHouse.getHid();
                // The house's own adcode replaces the one from the intent, and loadTimeSlots then
                // shortens it.
                adcode = selectedHouse.getAdcode();
                // 忽略已选状态
                timeView.setText("");
                // Slots are fetched per region, so a slot chosen for the previous house is dropped
                // before the list is reloaded.
                appointmentTime = "";
                timeSlotIndex = 0;

                // No request is sent while no date has been picked.
                loadTimeSlots(appointmentDate);
            }else if(event.getType() == 265){//联系人啦
                contact = (addressbook) event.getData();
                // contactName is what submitApply checks; contactMobile is sent as linkphone.
                contactName = contact.getName();
                contactMobile = contact.getMobile();
                contactView.setText(contactName);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Each row and its inner text view share one case, so both targets behave the same.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;

            // 选择房源
            case R.id.ll_apply_select_houseSource:
            case R.id.tv_select_shoot_houseSource:
                // The chosen house comes back as a type 264 event, not as an activity result.
                ActivityNavigator.start(this,SelectHouseActivity.class,null);
                break;

            // 选择联系人
            case R.id.ll_apply_select_contractor:
            case R.id.tv_select_shoot_contract:
                ActivityNavigator.start(this,SelectPeopleActivity.class,null);
                break;

            // 判断业主是否有钥匙
            case R.id.ll_apply_select_key:
            case R.id.tv_select_has_key:
                //进入Dialog选择
                DialogUtils.showListDialog(this, "是否有钥匙", new String[] {"否", "是"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                keyView.setText(i == 0 ? "否" : "是");
                                keyIndex = i;
                            }
                        });
                break;

            //选择业主是否预约
            case R.id.ll_apply_select_master:
            case R.id.tv_select_has_appointment_master:
                DialogUtils.showListDialog(this, "是否已预约业主", new String[]{"否", "是"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ownerView.setText(i == 0 ? "否" : "是");
                                ownerIndex = i;
                            }
                        }
                );
                break;

            // 选择截图
            case R.id.ll_apply_select_screenshot:
            case R.id.tv_ap_houseSource_shoot:
                Bundle bundle=new Bundle();
                // Passes the current URL, which is null until a screenshot event has arrived.
                bundle.putString("url", screenshotUrl);
                ActivityNavigator.start(this,AHousePhotoActivity.class,bundle);
                break;

            // 拍摄的日期
            case R.id.ll_apply_select_appointment_date:
            case R.id.tv_select_appointment_shoot_date:
                Log.i("hate", appointmentDateView.getText().toString().trim());
                // The date view's current text is handed to the picker as its initial date.
                DialogUtils.showDatePicker(this, appointmentDateView.getText().toString().trim(),
                        new DialogUtils.DateSelectListener() {
                            @Override
                            public void onDateSelected(BottomSlideDialog dialog, String date) {
                                appointmentDate = date;
                                appointmentDateView.setText(appointmentDate);
                                // The fetch is asynchronous, so the resets below run before any
                                // new slot list can arrive.
                                loadTimeSlots(appointmentDate);

                                // 忽略已选状态
                                timeSlotIndex = 0;
                                appointmentTime = "";
                                timeView.setText("");
                                // This is the only place takeDate is set, so a date is always
                                // required through this dialog.
                                takeDate = appointmentDate;
                            }
                        });
                break;

                // 拍摄的时间段
            case R.id.ll_apply_select_appointment_shoot_date:
            case R.id.tv_select_shoot_timeSlot:
                // The returned picker is kept so that a slot fetch finishing later can push its
                // list into it.
                timeSlotPicker = DialogUtils.showTimeSlotDialog(this, timeSlots,
                        new DialogUtils.TimeSlotSelectListener() {
                            @Override
                            public void onTimeSlotClick(BottomSlideDialog dialog,
                                                        ResponseTimeSlotBean bean, int position) {
                                timeView.setText(bean.time);
                                timeSlotIndex = position;
                                dialog.dismiss();
                                // bean.time is both the displayed text and the value sent as
                                // appointment_time.
                                appointmentTime = bean.time;
                            }
                        }, timeSlotIndex);
                break;
            // 提交
            case R.id.jiejin_submit:
                submitApply();
                break;
            default:
                break;
        }
    }
    //提交参数
    private void submitApply() {
        // 依次检查，非正常状态提示用户
        if (TextUtils.isEmpty(villageName)){
            ToastUtils.showToast(this, "请选择房源");
        }else if(TextUtils.isEmpty(contactName)){
            ToastUtils.showToast(this, "请选择联系人");
        }else if(keyIndex == -1){
            ToastUtils.showToast(this, "请选择是否有钥匙");
        }else if(ownerIndex == -1){
            ToastUtils.showToast(this, "请选择是否预约业主");
        }else if (screenshotRequired && TextUtils.isEmpty(captureUrl)){
            ToastUtils.showToast(this, "请上传房源截图");
        }else if(TextUtils.isEmpty(takeDate)){
            ToastUtils.showToast(this, "请选择预约日期");
        }else if(TextUtils.isEmpty(appointmentTime)){
            ToastUtils.showToast(this, "请选择预约时间");
        }else{
            RequestApplyShootInfoBean bean = new RequestApplyShootInfoBean();
            bean.village_name = villageName;
            bean.hid = houseId;
            bean.appointment_time = appointmentTime;
            bean.capture_pic = captureUrl;
            // String concatenation turns the index into text, so keyIndex 1 becomes "1".
            bean.is_key = "" + keyIndex;
            bean.linkman = contactName;
            bean.reservation_owner = "" + ownerIndex;
            bean.take_date = takeDate;
            bean.user_type = "" + userType;
            bean.linkphone = contactMobile;
            submitRequest(bean);
        }
    }

    // 提交信息
    private void submitRequest(RequestApplyShootInfoBean bean) {
        // On success, on a false status and on an unreadable reply, the loading dialog is dismissed
        // inside the response handler.
        DialogUtils.showLoadingDialog(this, "正在提交");
        // The loading dialog shown just above is closed by this listener in each of its branches.
        MyApplication.getInstance().postBeanRequest(this, bean,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("-- response-----" + response);
                        try {
                            ResponseBean responseBean = JsonUtils.parseObject(response, ResponseBean.class);
                            System.out.println("-- resPonbean:" + responseBean.toString());
                            // status decides success; data then holds the text toasted to the
                            // user.
                            if (responseBean.status) {
                                DialogUtils.dismissLoadingDialog();

                                // 跳入拍摄记录
                                ToastUtils.showToast(HomePhotoActivity.this, responseBean.data);
                                Bundle bundle = new Bundle();
                                // The record page gets the user type, the stored token and
                                // AppConfig.mapKey as query parameters, giving
                                // shootRecordUrl?user_type=1&token=…&secret_key=… for a type 1
                                // user.
                                String url = ApiUrls.shootRecordUrl + "?user_type=" + userType
                                        + "&token=" + PreferenceUtils.getString("TOKEN")
                                        + "&secret_key=" + AppConfig.mapKey;
                                Log.i("TAG", ApiUrls.shootRecordUrl);
                                bundle.putString("url", url);
                                bundle.putString("title", getString(R.string.shoot_records));
                                ActivityNavigator.start(HomePhotoActivity.this, WebActivity.class,bundle);
                                // Finishing removes the filled form, so leaving the record page
                                // does not return to it.
                                finish();
                            } else {
                                DialogUtils.dismissLoadingDialog();
                                // Failures whose info is "1002", "4006" or "4007" close the dialog
                                // silently; any other info text is toasted.
                                if (!responseBean.getInfo().equals("1002") &&
                                        !responseBean.getInfo().equals("4006") &&
                                        !responseBean.getInfo().equals("4007")) {
                                    ToastUtils.showToast(HomePhotoActivity.this, responseBean.getInfo());
                                }
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed, or a null field inside it, lands here
                            // and shows the generic failure toast.
                            e.printStackTrace();
                            DialogUtils.dismissLoadingDialog();
                            ToastUtils.showToast(HomePhotoActivity.this, "提交失败");
                        }
                    }
                }
        );
    }

    // 加载时间段
    private void loadTimeSlots(String appointmentDate){
        // An unpicked date returns before any request, so a date must be set before slots can
        // load.
        if (TextUtils.isEmpty(appointmentDate)){       // 如果未选中，就不要加载直接返回。不显示异常数据
            return;
        }
        // The date text is parsed with the pattern yyyy-MM-dd and sent as the date parameter.
        long timestamp = DateUtils.parseDate("yyyy-MM-dd", appointmentDate);

        // Keeps the first four characters and appends "00", so "123456" becomes "123400". The
        // field itself is overwritten, and a repeated call gives the same value; a shorter value
        // such as "-1" is sent unchanged.
        if(adcode != null && adcode.length() >= 6){
            adcode = adcode.substring(0, 4) + "00";
        }

        // 获取时间段是获取的行政区 4位
        Log.i(logTag, "getTimeSlot: " + adcode);
        Log.i(logTag, "getTimeSlot: " + timestamp);
        Map<String, String> params = new UrlUtils.CommonParams(true)
                .addParam("date", timestamp + "")
                .addParam("adcode", adcode)
                .getParams();
        String url = UrlUtils.buildUrl(ApiUrls.takeTimeUrl, params);
        Log.i(logTag, "getTimeSlot: url==" + url);
        MyApplication.getInstance().sendGetRequest(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.i(logTag, "onResponse: " + response);
                    ResponseBean bean = JsonUtils.parseObject(response, ResponseBean.class);
                    // On a false status or a parse error the previous slot list stays in place.
                    if (bean.status) {
                        timeSlots = JsonUtils.parseArray(bean.data,
                                ResponseTimeSlotBean.class);
                        if (timeSlotPicker != null) {
                            // An open or earlier picker gets the new list; if the dialog was never
                            // opened, it will receive timeSlots when it is created.
                            timeSlotPicker.setTimeSlots(timeSlots);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed form is no longer called for
        // events.
        EventBus.getDefault().unregister(this);
    }
}
