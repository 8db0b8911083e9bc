/*
 * Collects a contact's name, mobile, note and, for brokers, an area and store address, then
 * creates, updates or deletes that contact on the server. The launching intent's TYPE extra picks
 * one of four modes: 1 and 2 add a customer or broker, 3 and 4 edit one. initData fills the form
 * from intent extras, and onClick routes every tap. Saving goes through saveContact and deletion
 * through showConfirmDialog and deleteContact. The area picker reports back through work(), which
 * fills the same province, city and district fields that parseArea fills from the intent, so both
 * paths feed the saved request.
 */
package com.pridelio.agentchat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.request.bean.BeanAddLianxiren;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.PhoneValidator;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UrlUtils;
import com.pridelio.agentchat.wheelview.AddressInitTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加联系人
 * */
public class AddPeopleActivity extends MyBaseActivity implements View.OnClickListener,AddressInitTask.CallBack {

	private static final String TAG = AddPeopleActivity.class.getSimpleName();
	private ImageView backIcon;
	private TextView titleText;
	private TextView peopleTypeText;
	private Button saveButton;
	private Button deleteButton;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText commentEdit;
	private TextView addressText;
	private EditText storeEdit;
	private LinearLayout storeLayout;
	private LinearLayout areaLayout;
	/**
	 * Mode string from the TYPE extra; the save branch in onClick tests it, so a save only sends
	 * when it is "1" to "4".
	 */
	private String typeValue;
	private String contactId;
	/**
	 * Sent as group_id; set from the mode and overwritten when the type dialog is used.
	 */
	private int userType;//用户类型，客户或者经纪人
	/**
	 * Reported to the launching activity after a successful save or delete, so it can tell the
	 * contact list changed.
	 */
	private int resultCode=10000;
	private String contactName;
	private String contactMobile;
	private String contactComment;
	private String contactAddress;
	/**
	 * Only set by the type dialog and only used to toggle layout visibility; it never changes
	 * typeValue or the save branch.
	 */
	private String typeCode;
	/**
	 * Empty by default so a contact with no chosen area is sent with blank province, city and
	 * district rather than null.
	 */
	private String province="";
	private String city="";
	private String district="";
	
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_add_lianxiren);
		initView();
		initData();//初始化，设置从前一页显示的数据
	}

	private void initData() {
		// Modes 1 and 2 hide the delete button; edit modes 3 and 4 leave it as the layout defines
		// it. Customer modes hide the store and area rows.
		if(getIntent().getStringExtra("TYPE")!=null){
			typeValue=getIntent().getStringExtra("TYPE");
			if(typeValue.equals("1")){//客户
				userType=1;
				titleText.setText("添加客户");
				storeLayout.setVisibility(View.GONE);
				areaLayout.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				peopleTypeText.setText("客户");
			}else if(typeValue.equals("2")){//经纪人
				userType=2;
				peopleTypeText.setText("经纪人");
				titleText.setText("添加经纪人");
				storeLayout.setVisibility(View.VISIBLE);
				areaLayout.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
			 
			}else if(typeValue.equals("3")){//编辑客户
				userType=1;
				peopleTypeText.setText("客户");
				titleText.setText("编辑客户");
				storeLayout.setVisibility(View.GONE);
				areaLayout.setVisibility(View.GONE);
			 }
			else if(typeValue.equals("4")){//编辑经纪人
				userType=2;
				peopleTypeText.setText("经纪人");
				titleText.setText("编辑经纪人");
				storeLayout.setVisibility(View.VISIBLE);
				areaLayout.setVisibility(View.VISIBLE);
			 }
		}
		// Only edit modes use this id, for the update request and for deletion.
		if(getIntent().getStringExtra("id") !=null){
			contactId=getIntent().getStringExtra("id");
		}
		// The area extra is both shown as text and split into the three fields, so an unchanged
		// edit resends the same area.
		if(getIntent().getStringExtra("area") !=null){
			addressText.setText(getIntent().getStringExtra("area"));
			parseArea();
		}
		if(getIntent().getStringExtra("name") !=null){
			contactName=getIntent().getStringExtra("name");
			nameEdit.setText(contactName);
		}
		if(getIntent().getStringExtra("mobile") !=null){
			contactMobile=getIntent().getStringExtra("mobile");
			phoneEdit.setText(contactMobile);
		}
		if(getIntent().getStringExtra("comment") !=null){
			contactComment=getIntent().getStringExtra("comment");
			commentEdit.setText(contactComment);
		}
		if(getIntent().getStringExtra("address") !=null){
			contactAddress=getIntent().getStringExtra("address");
			storeEdit.setText(contactAddress);
		}
	
		
	}

	/**
	 * Splits on "-" and keeps at most three parts in order, so "A-B-C" gives province A, city B,
	 * district C, and "A-B" leaves district empty. The value "--" is skipped so the fields stay
	 * empty.
	 */
	private void parseArea() {
		String areaString=getIntent().getStringExtra("area");
			if (!areaString.equals("--")) {
				String[] disStrings = areaString.split("-");
				for (int i = 0; i < disStrings.length; i++) {
					System.out.println(disStrings[i]);
					if(i==0){
						province=disStrings[i];
					}else if(i==1){
						city=disStrings[i];
					}else if(i==2){
						district=disStrings[i];
					}
				}
			}
			
	}

	private void initView() {
		backIcon=(ImageView) findViewById(R.id.iv_back);
		titleText=(TextView) findViewById(R.id.title_name);
		peopleTypeText=(TextView) findViewById(R.id.people_type);
		saveButton=(Button) findViewById(R.id.baocun_button);
		deleteButton=(Button) findViewById(R.id.delete_btn);
		nameEdit=(EditText) findViewById(R.id.edit_name);
		phoneEdit=(EditText) findViewById(R.id.edit_phone);
		commentEdit=(EditText) findViewById(R.id.edit_beizhu);
		addressText=(TextView) findViewById(R.id.edit_address);
		storeEdit=(EditText) findViewById(R.id.edit_mendian);
		storeLayout = ((LinearLayout)findViewById(R.id.lin_mendian));
		areaLayout = ((LinearLayout)findViewById(R.id.lin_diqu));
		
		// The area row doubles as the picker trigger, so it only responds while it is visible in
		// broker modes.
		backIcon.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		peopleTypeText.setOnClickListener(this);
       
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.people_type://选择人员类型
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择类型");

            // Labels are matched by text in the switch below, so renaming an entry here also needs
            // that case changed.
            final  String[] typeNames = {"客户", "经纪人"};          

            builder.setItems(typeNames, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                	  peopleTypeText.setText(typeNames[which]);
         				switch (typeNames[which]) {
         				case "客户":
         					typeCode="1";
         					userType=1;
         					 updateLayoutVisibility(typeCode);
         					break;

         				case "经纪人":
         					typeCode="2";
         					userType=2;
                            updateLayoutVisibility(typeCode);
         					break;
         				}
                  }
            });
            builder.show();
			break;
		case R.id.lin_diqu://选择地区
			   // Area selection runs in the task and returns through work(), which stores the
			   // chosen names.
			   AddressInitTask task = new AddressInitTask(this);
		        task.setCallBack(this);
		        task.execute("北京市", "北京市", "东城区");
			break;
		case R.id.baocun_button://保存联系人
			// Name is checked trimmed and the mobile untrimmed, and only the first failing check
			// shows a toast.
			if(TextUtils.isEmpty(nameEdit.getText().toString().trim())){
				ToastUtils.showToast(this, "请填写姓名");
			}else if(!PhoneValidator.isValidPhone(phoneEdit.getText().toString())){
				ToastUtils.showToast(this, "请填写手机号码");
			}else{
				// Add modes pass a null id so saveContact leaves the bean's id unset; edit modes
				// pass the id from the intent.
				if(typeValue.equals("1") || typeValue.equals("2")){//客户或者经纪人添加
					saveContact(userType,null, nameEdit.getText().toString().trim(),
							phoneEdit.getText().toString().trim(),
							commentEdit.getText().toString().trim(),
							province,
							city,
							district, storeEdit.getText().toString()
									.trim());
				}else if(typeValue.equals("3")
						|| typeValue.equals("4")){//编辑联系人
					saveContact(userType,contactId, nameEdit.getText().toString().trim(),
							phoneEdit.getText().toString().trim(),
							commentEdit.getText().toString().trim(),
							province, city,
							district, storeEdit.getText().toString()
									.trim());
				}
			}
			break;
		case R.id.delete_btn:
			showConfirmDialog("提示！","确认删除联系人？","确定","取消");
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unknown codes change nothing; "1" hides and "2" shows the store and area rows.
	 */
	public void updateLayoutVisibility(String typeCode) {
		switch (typeCode) {
		case "1":// 显示客户名称、手机号、备注
			storeLayout.setVisibility(View.GONE);
			areaLayout.setVisibility(View.GONE);
			
			
			break;

		case "2":// 显示客户名称、手机号、备注、地区、地址（店名+）
			storeLayout.setVisibility(View.VISIBLE);
			areaLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	//添加联系人
	public void saveContact(int type,String cid,String name,String phone,
			String comment,String province,String city,String district,
			String address){
		// The loading dialog opened here is closed in handleResponse, both on parse success and on
		// JSONException.
		DialogUtils.showLoadingDialog(this, "加载中...");
		BeanAddLianxiren beanAdd =new BeanAddLianxiren();
	     beanAdd.group_id=type;//用户类型：1、客户；2、经纪人 
	     beanAdd.name=name;//联系人名称
	     beanAdd.mobile=phone;//手机号码
	     beanAdd.comment=comment;//备注
	     beanAdd.province=province;//省
	     beanAdd.city=city;//市
	     beanAdd.district=district;//区
	     beanAdd.address=address;//地址
	      if(cid!=null){
	    	  // The id extra must be an integer string, otherwise parseInt throws before the
	    	  // request is sent.
	    	  beanAdd.id=Integer.parseInt(cid);
	      }
	      //根据 ISMOBILE 设置用户类型
	      if(!PreferenceUtils.getBoolean("ISMOBILE")){
	    	  beanAdd.user_type="2";
	      }else {
	    	  beanAdd.user_type="1";
		}
	      Log.i("GJQ",beanAdd.toString());
	      MyApplication.getInstance().postBeanRequest(this, beanAdd, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}
			public void handleResponse(String jsonString) {
				DialogUtils.dismissLoadingDialog();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean status = jsonObject.getBoolean("status");
					// A true status always closes the screen with resultCode; an info other than
					// "success" is shown instead of the success toast. A false status keeps the
					// screen open with the server's message.
					if (status) {
						String msg=jsonObject.getString("info");
						if (msg.equals("success")) {
							ToastUtils.showToastAsync("添加成功");
						}else {
							ToastUtils.showToast(AddPeopleActivity.this,jsonObject.getString("info"));
						}
						setResult(resultCode);
						finish();
					}else {
						ToastUtils.showToast(AddPeopleActivity.this,jsonObject.getString("info"));
					}
					
				} catch (JSONException e) {
					DialogUtils.dismissLoadingDialog();
					e.printStackTrace();
				}
			}
		});
	}
	
	//显示确认是否删除联系人dialog
	public void showConfirmDialog(String title,String content,String sTitle,String cTitle){

		AlertDialog.Builder builder=new AlertDialog.Builder(AddPeopleActivity.this);
		//设置对话框标题
		builder.setTitle(title);
		//设置对话框显示内容
		builder.setMessage(content);
		//设置对话框的按钮
		builder.setPositiveButton(sTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();//关闭对话框
				// The second argument is not used by deleteContact.
				deleteContact(Integer.parseInt(contactId),"a");
			}
		});
		builder.setNegativeButton(cTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
}
	
	//删除联系人
	public void deleteContact(int id,String token){
		// Only the contact id is added to the common parameters; the response needs a boolean
		// status field, and only true closes the screen with resultCode.
		UrlUtils.CommonParams params =new UrlUtils.CommonParams(true);
		params.addParam("id", String.valueOf(id));
		  String url =UrlUtils.buildUrl("http://app.linker.example/Linker/Address/delContact/", params.getParams());
		      MyApplication.getInstance().sendGetRequest(this, url, new Response.Listener() {

				@Override
				public void onResponse(Object response) {
					handleResponse((String) response);
				}
				public void handleResponse(String jsonString) {
					try {
							JSONObject jsonObject = new JSONObject(jsonString);
							boolean status = jsonObject.getBoolean("status");
							if (status) {
								ToastUtils.showToast(AddPeopleActivity.this,"删除成功");
								setResult(resultCode);
								finish();
							}else {
								ToastUtils.showToast(AddPeopleActivity.this,jsonObject.getString("info"));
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

	@Override
	public void work(String province, String city, String district,
			String town) {
		addressText.setText(province+city+district);
		this.province=province;
		this.city=city;
		this.district=district;
	}
}
