/*
 * Lets the user view and submit real-name details: a name, an ID number and an ID-card photo.
 * onCreate registers with EventBus, sets up the image loader, binds the views, then requests the
 * saved record; its reply fills the fields and calls showRealname, which copies them into the
 * inputs and locks them when the status is "2". Tapping the card image opens PortraitActivity, and
 * the chosen image path arrives later as an EventBusBean in onEventMainThread. Submit checks the
 * name, the ID number and the image path in turn before posting BeanSetRealname; on success the
 * screen returns the entered name and closes.
 */
package com.pridelio.agentchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.request.bean.BeanGetRealname;
import com.pridelio.agentchat.request.bean.BeanSetRealname;
import com.pridelio.agentchat.request.bean.EventBusBean;
import com.pridelio.agentchat.tools.IdCardValidator;
import com.pridelio.agentchat.tools.ImageOptions;
import com.pridelio.agentchat.tools.PortraitActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class Edit_ZiliaoEditActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = Edit_ZiliaoEditActivity.class.getSimpleName();
    private ImageView backButton, idCardImage;
    private TextView titleView;
    private EditText nameEdit, idNumberEdit;
    private LinearLayout realnameLayout;
    private Button submitButton;
    /**
     * Filled from the server record; idImagePath is also replaced by each EventBus event and is
     * the value submit sends.
     */
    private String name, idNumber, verifyStatus, idImagePath;
    /**
     * Never reassigned here, so both the back exit and the success exit return 0.
     */
    private int resultCode = 0;
    public static int REQUEST_CODE_EDIT = 1;
    public static int REQUEST_CODE_PORTRAIT = 2;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ziliao);
        EventBus.getDefault().register(this);
        options = ImageOptions.createDisplayOptions();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        initView();
        showRealname();
        loadRealname();
    }

    /**
     * Also called from the loadRealname reply, so each step checks for null instead of assuming
     * data.
     */
    private void showRealname() {
        // On first creation these fields are still null, so nothing happens here; the response in
        // loadRealname calls this again once it has filled them.
        if (verifyStatus != null) {
            // Only status "2" locks the inputs and hides the layout; "1" and "3" leave everything
            // editable.
            switch (verifyStatus) {
                case "1":
                    break;
                case "2":
                    nameEdit.setEnabled(false);
                    idNumberEdit.setEnabled(false);
                    // INVISIBLE keeps the layout's space, so the screen does not shift.
                    realnameLayout.setVisibility(View.INVISIBLE);
                    break;
                case "3":
                    break;
            }
        }
        if (idImagePath != null) {
            imageLoader.displayImage(idImagePath, idCardImage, options);
        }

        if (name != null) {
            nameEdit.setText(name);
        }
        if (idNumber != null) {
            idNumberEdit.setText(idNumber);
        }
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        idCardImage = (ImageView) findViewById(R.id.id_card);
        titleView = (TextView) findViewById(R.id.title_name);
        nameEdit = (EditText) findViewById(R.id.set_name);
        idNumberEdit = (EditText) findViewById(R.id.set_md);
        realnameLayout = (LinearLayout) findViewById(R.id.lin_shiming);
        submitButton = (Button) findViewById(R.id.regist_button);
        titleView.setText("填写个人资料");
        idCardImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.id_card:
                Intent intent = new Intent(this, PortraitActivity.class);
                // The picked photo does not come back through a result here; its path arrives
                // through onEventMainThread.
                startActivityForResult(intent, REQUEST_CODE_PORTRAIT);

                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
            case R.id.regist_button:
                try {
                    // Checks run in order and only the first failure is toasted: a blank trimmed
                    // name, an ID number the validator does not answer "ok" for, then a missing
                    // photo path.
                    if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                        ToastUtils.showToast(Edit_ZiliaoEditActivity.this, "请填写姓名");
                    } else if (!IdCardValidator.validate(idNumberEdit.getText().toString().trim()).equals("ok")) {
                        ToastUtils.showToast(Edit_ZiliaoEditActivity.this, "请填写正确的身份证号码");
                    } else if (idImagePath == null) {
                        ToastUtils.showToast(Edit_ZiliaoEditActivity.this, "请上传身份认证照片");
                    } else {
                        submitRealname(nameEdit.getText().toString().trim(), idNumberEdit.getText().toString().trim(), idImagePath);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * With greenrobot EventBus this method name makes delivery happen on the main thread; the path
     * is stored for any event, but the preview updates only when SCTYPE is "b".
     */
    public void onEventMainThread(EventBusBean event) {
        FinalBitmap.create(this);
        idImagePath = event.getmMsg();

        switch (event.getSCTYPE()) {
            case "b":
                imageLoader.displayImage(idImagePath, idCardImage, options);
                break;
        }
    }

    public void loadRealname() {
        BeanGetRealname params = new BeanGetRealname();
        // user_type is "1" when the ISMOBILE preference is true, else "2", the same rule used for
        // submitting.
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            params.user_type = "2";
        } else {
            params.user_type = "1";
        }
        MyApplication.getInstance().postBeanRequest(this, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                JSONObject responseInfo;
                try {
                    responseInfo = new JSONObject(response);
                    if (responseInfo.getBoolean("status")) {

                        name = responseInfo.getJSONObject("data").getString("name");
                        idNumber = responseInfo.getJSONObject("data").getString("id_number");
                        // A JSON null id_image maps to Java null, so submit keeps asking for a
                        // photo until one is chosen.
                        idImagePath = responseInfo.getJSONObject("data").isNull("id_image") ? null : responseInfo.getJSONObject("data").getString("id_image");
                        // The status string drives the locking in showRealname, which runs right
                        // after.
                        verifyStatus = responseInfo.getJSONObject("data").getString("status");
                        showRealname();
                    } else {
                        ToastUtils.showToast(Edit_ZiliaoEditActivity.this, responseInfo.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void submitRealname(String name, String id_number, String id_image) {
        BeanSetRealname params = new BeanSetRealname();
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            params.user_type = "2";
        } else {
            params.user_type = "1";
        }
        params.name = name;
        params.id_number = id_number;
        params.id_image = id_image;
        MyApplication.getInstance().postBeanRequest(this, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                JSONObject responseInfo;
                try {
                    responseInfo = new JSONObject(response);
                    if (responseInfo.getBoolean("status")) {
                        // An info of "success" shows a fixed message and any other info is shown
                        // as sent; either way the screen returns and closes.
                        if (responseInfo.getString("info").equals("success")) {
                            ToastUtils.showToast(Edit_ZiliaoEditActivity.this, "修改成功");
                        } else {
                            ToastUtils.showToast(Edit_ZiliaoEditActivity.this, responseInfo.getString("info"));
                        }
                        Intent intent = new Intent();
                        // The returned name is taken from the input field, not from the response.
                        intent.putExtra("change01", nameEdit.getText().toString().trim());
                        setResult(resultCode, intent);
                        finish();
                    } else if (responseInfo.getString("info").equals("1002") || responseInfo.getString("info").equals("4006") || responseInfo.getString("info").equals("4007")) {
                    } else {
                        ToastUtils.showToast(Edit_ZiliaoEditActivity.this, responseInfo.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The intent this screen was started with is returned as the result data before the
        // default back handling closes it.
        setResult(resultCode, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the destroyed activity no longer receives events.
        EventBus.getDefault().unregister(this);
    }
}
