/*
 * Books a visit to a new-house project: the user picks a project, arrival time and recommendation
 * type, enters a name and mobile, and submits. onCreate loads the selectable projects for the
 * default city into houses, which the project dialog reads later. Picking a project or receiving
 * houseid in the intent sets houseId, which submitBooking sends with the form text. startTime,
 * taken at creation, is passed to click tracking on back and on submit.
 */
package com.pridelio.agentchat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.datetimepicker.DateSelectListener;
import com.pridelio.agentchat.datetimepicker.DateTimePicker;
import com.pridelio.agentchat.request.bean.BeanYuyue;
import com.pridelio.agentchat.responbean.ResponNewHouse;
import com.pridelio.agentchat.responbean.ResponseBean;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.PhoneValidator;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UrlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddYuYueActivity extends MyBaseActivity implements View.OnClickListener {
	
	private static final String TAG = AddYuYueActivity.class.getSimpleName();
	private ImageView backIcon;
	private TextView titleText;
	private TextView timeText;
	private TextView projectText;
	private TextView styleText;
	private EditText nameEdit;
	private EditText phoneEdit;
	private LinearLayout timeLayout;
	private Button submitButton;
	/**
	 * Empty until loadHouses succeeds; if loading fails it stays empty and the project tap only
	 * shows a toast.
	 */
	private List<ResponNewHouse> houses = new ArrayList<ResponNewHouse>();
	/**
	 * Zero unless set from the intent or the project dialog; the text field, not this value, is
	 * what validation checks.
	 */
	private int houseId;
	private Long startTime;
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_add_yuyue);
		initView();//注册监听器
		initData();//初始化数据
		// The request starts before startTime is set, but both happen in onCreate before any tap
		// can read them.
		loadHouses();
		startTime = System.currentTimeMillis();
		
	}

	private void initData() {
		// houseid must be an integer string or parseInt throws during onCreate.
		if(getIntent().getStringExtra("houseid") !=null){
			houseId=Integer.parseInt(getIntent().getStringExtra("houseid"));
		}
		if(getIntent().getStringExtra("housename") !=null){
			projectText.setText(getIntent().getStringExtra("housename"));
		}
		
	}

	private void initView() {
		backIcon=(ImageView) findViewById(R.id.iv_back);
		titleText=(TextView) findViewById(R.id.title_name);
		timeText=(TextView) findViewById(R.id.text_time);
		nameEdit=(EditText) findViewById(R.id.edit_name);
		phoneEdit=(EditText) findViewById(R.id.edit_phone);
		submitButton=(Button) findViewById(R.id.btn_tijiao);
		projectText=(TextView) findViewById(R.id.yuyue_project);
		styleText=(TextView) findViewById(R.id.tuijian_style);
		timeLayout= ((LinearLayout)findViewById(R.id.yuji_time));
		
		titleText.setText("预约报名");
		backIcon.setOnClickListener(this);
		projectText.setOnClickListener(this);
		styleText.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatisticTracker.trackClick("ZH_IO_P11008", "ZH_IO_C11024", startTime, System.currentTimeMillis());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yuyue_project:
			if(houses.size()==0){
				ToastUtils.showToast(this, "暂无可预约项目");
			}else{
				// Dialog index i maps to houses.get(i), so the chosen position reads hid from the
				// same entry.
				final String projectNames[]=new String[houses.size()];
				for (int i = 0; i < houses.size(); i++) {
					projectNames[i]=houses.get(i).name;
				}
				 AlertDialog.Builder builder2	 = new AlertDialog.Builder(this);
				 /* 设置Title的内容 */
				 builder2.setTitle("选择项目").setItems(projectNames, new DialogInterface.OnClickListener(){
	                          public void onClick(DialogInterface dialog, int which) {  
	                        	  projectText.setText(projectNames[which]);  
	                        	  // hid is parsed as an integer, so a non-numeric hid throws when
	                        	  // selected.
	                        	  houseId=Integer.parseInt(houses.get(which).hid);
	                         }})
	                         .show();
			}
			break;
		case R.id.yuji_time://时间选择器
			// Initial date is the current moment; the result arrives in dateListener and is
			// formatted into timeText.
			new DateTimePicker.DateTimePickerBuilder(getSupportFragmentManager())
			.setListener(dateListener)
			.setShowTime(true)
			.setInitialDate(new Date()).build().show();
			break;
		case R.id.tuijian_style:
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setIcon(R.drawable.ic_launcher);
			 // Only the label text is kept and later sent as recommend; no code value is stored.
			 final  String[] typeNames = {"中介公司", "老业主", "企业员工","案场销售","个人"};          

	         builder.setItems(typeNames, new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {  
	                	  styleText.setText(typeNames[which]);  
	                     }
	          });
		    builder.show();
			break;
		case R.id.btn_tijiao:
			// Checks run in order and only the first failure shows a toast; the name is not
			// trimmed.
			if(TextUtils.isEmpty(projectText.getText().toString())){
				ToastUtils.showToast(this, "请选择项目");
			}else if(TextUtils.isEmpty(nameEdit.getText().toString())){
				ToastUtils.showToast(this, "请填写姓名");
			}else if(!PhoneValidator.isValidPhone(phoneEdit.getText().toString())){
				ToastUtils.showToast(this, "请填写正确的手机号码");
			}else if(TextUtils.isEmpty(timeText.getText().toString())){
				ToastUtils.showToast(this, "请填写预计到达时间");
			}else if(TextUtils.isEmpty(styleText.getText().toString())){
				ToastUtils.showToast(this, "请选择推荐类型");
			}else{
				 submitBooking(nameEdit.getText().toString(),
						styleText.getText().toString(),
						phoneEdit.getText().toString(),
						timeText.getText().toString());
				// Tracking fires right after the request is queued, before the server replies.
				StatisticTracker.trackClick("ZH_IO_P11008", "ZH_IO_C11025", startTime, System.currentTimeMillis());
			}
			

			break;
		case R.id.iv_back:
			// Calls the superclass directly so the overridden onBackPressed does not track this
			// click a second time.
			super.onBackPressed();
			StatisticTracker.trackClick("ZH_IO_P11008", "ZH_IO_C11024", startTime, System.currentTimeMillis());
			break;

		default:
			break;
		}
	}
	
	private DateSelectListener dateListener = new DateSelectListener() {
		@Override
		public void onDateSelected(Date date) {
			String time = formatDate(date);
			timeText.setText(time);
		}
		@Override
		public void onCancel() {
		}
	};
	public String formatDate(Date date) {
		// 24-hour pattern, so a 3:05 pm pick becomes 15:05:00 in the time part of the sent string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	

	private void loadHouses() {
		// Queries by AppConfig.defaultCityCode only, so the list ignores any city in the intent.
		DialogUtils.showLoadingDialog(this, "正在加载....");
		  UrlUtils.CommonParams params =new UrlUtils.CommonParams(true);
		  params.addParam("adcode", AppConfig.defaultCityCode);
		  String url =UrlUtils.buildUrl("http://app.linker.example/Linker/NewHouse/searchNewHouse", params.getParams());
		    MyApplication.getInstance().sendGetRequest(this, url, new StatusListener() {

				@Override
				public void onResponse(Object response) {
					handleResponse((String) response);
				}

				@Override
				public void onResult(int statusCode, String resContent) {
					DialogUtils.dismissLoadingDialog();
				}
				public void handleResponse(String jsonString) {
					DialogUtils.dismissLoadingDialog();
					Log.v("addyuyue", "response"+jsonString);
					try {
						// Any exception, including a null data field, is only printed, leaving
						// houses as it was.
						ResponseBean re = JsonUtils.parseObject(jsonString, ResponseBean.class);
						if (re.status) {
							houses = JsonUtils.parseArray(re.data,
									ResponNewHouse.class);
						}else {
							ToastUtils.showToast(AddYuYueActivity.this,re.info);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				
			});
		
		}

	
	//提交预约报名
	public void submitBooking(String customer,String recommend,
			String referral_ss,String tiem){
		// No loading dialog here; a false status shows the server info and keeps the screen open.
		BeanYuyue beanMBuild =new BeanYuyue();
		//根据 ISMOBILE 设置用户类型
		if(!PreferenceUtils.getBoolean("ISMOBILE")){
			// A false or absent ISMOBILE flag sends user_type 2; true sends 1.
			beanMBuild.user_type=2;
		}else {
			beanMBuild.user_type=1;
		}
		beanMBuild.hid=houseId;
		beanMBuild.customer=customer;
		beanMBuild.recommend=recommend;
		beanMBuild.referral_ss=referral_ss;
		beanMBuild.time=tiem;
		MyApplication.getInstance().postBeanRequest(this, beanMBuild, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}
			public void handleResponse(String jsonString) {
				Log.v("jkts", "response:"+jsonString);
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean status = jsonObject.getBoolean("status");
					// Success returns RESULT_OK with an empty intent and closes the screen.
					if (status) {
						ToastUtils.showToast(AddYuYueActivity.this,
								"提交成功");
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);//返回
						finish();
					}else {
						ToastUtils.showToast(AddYuYueActivity.this,
								jsonObject.getString("info"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
