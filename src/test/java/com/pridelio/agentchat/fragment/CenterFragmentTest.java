/*
 * Checks the personal-centre tab of the main screen and the screens it opens. The tests cover
 * profile text online and offline, the QR card and its share, avatar and sex edits, the real-name
 * edit shown again on resume, and the entry intents. openCentre builds MainActivity, switches to
 * the centre tab and waits for the name, leaving controller and main set for the test to reuse.
 * Accounts are logged in first through TestApp, and results are read back from the test backend's
 * account rows and uploaded files.
 */
package com.pridelio.agentchat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.activity.CommonWebViewActivity;
import com.pridelio.agentchat.activity.EditphotoActivity;
import com.pridelio.agentchat.activity.Edit_ZiliaoEditActivity;
import com.pridelio.agentchat.activity.IntentionActivity;
import com.pridelio.agentchat.activity.MyQcrodeActivity;
import com.pridelio.agentchat.activity.MymessageActivity;
import com.pridelio.agentchat.activity.SettingActivity;
import com.pridelio.agentchat.activity.YuyueActivity;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.rebuild.center.MyRedPacketActivity;
import com.pridelio.agentchat.rebuild.home.StreetScapeActivity;
import com.pridelio.agentchat.request.bean.BeanAddShare;
import com.pridelio.agentchat.tools.PortraitActivity;
import com.pridelio.agentchat.tools.Portrait_touxiangActivity;
import com.umeng.socialize.ShareAction;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CenterFragmentTest {

    /**
     * Set by each openCentre call, so a test can pause and resume that same main screen later.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Waits for a non-empty name because the profile is filled in after a load. Callers rely on
     * main being set when this returns.
     */
    private TextView openCentre() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.radio_center).performClick();
        TextView name = (TextView) main.findViewById(R.id.tv_name);
        TestApp.waitFor(() -> name.getText().length() > 0);
        return name;
    }

    @Test
    public void centreShowsServerProfileOnlineAndCachedCopyOffline() {
        TestApp.login("13800000001", "123456");
        // The online pass runs first. The offline pass then removes the active network and must
        // show the same name, address and QR icon without the server.
        for (boolean online : new boolean[]{true, false}) {
            if (!online) {
                shadowOf((ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            TextView name = openCentre();
            assertEquals("张伟", name.getText().toString());
            // Index 2 is the right-hand compound drawable beside the name.
            assertNotNull(name.getCompoundDrawables()[2]);
            assertEquals("朝阳区示例门店朝阳店", ((TextView) main.findViewById(R.id.address)).getText().toString());
            // This account belongs to a store, so the QR entry is shown. The store-less account in
            // the avatar test sees it INVISIBLE instead.
            assertEquals(View.VISIBLE, main.findViewById(R.id.iv_qrcode).getVisibility());
        }
    }

    @Test
    public void qrCardShowsTheCodeAndSharesTheCard() {
        TestApp.login("13800000001", "123456");
        openCentre();
        // The card is built from the intent that tapping the QR icon started.
        MyQcrodeActivity card = Robolectric.buildActivity(MyQcrodeActivity.class, TestApp.click(main, R.id.iv_qrcode)).setup().get();
        ImageView code = (ImageView) card.findViewById(R.id.iv_qcrode);
        // Waits until the code image has loaded at an intrinsic width of 240, not merely until any
        // drawable is set.
        TestApp.waitFor(() -> code.getDrawable() != null && code.getDrawable().getIntrinsicWidth() == 240);
        card.findViewById(R.id.btn_share).performClick();
        // ShareAction.last holds the most recent share that was built, so its title, target link
        // and media can be read after the click. The title joins the store name and the agent's
        // name.
        assertEquals("我是朝阳区示例门店朝阳店经纪人张伟", ShareAction.last.getTitle());
        assertEquals("http://h5.agent.example/Formal/Linker/APP/card.html?user_id=1001", ShareAction.last.getTargetUrl());
        assertTrue(ShareAction.last.getMedia().getUrl().endsWith("/files/avatar-1001.png"));
    }

    @Test
    public void avatarAndSexAreSavedAndShownBack() {
        TestApp.login("13800000003", "654321");
        String name = openCentre().getText().toString();
        // This account has no store, so the address shows the personal label, and the QR icon is
        // hidden while keeping its layout space.
        assertEquals("个人", ((TextView) main.findViewById(R.id.address)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_qrcode).getVisibility());
        EditphotoActivity photo = Robolectric.buildActivity(EditphotoActivity.class, TestApp.click(main, R.id.touxiang)).setup().get();
        assertTrue(TestApp.texts(photo).contains(name));
        // Picking position 1 shows 女 on screen, and the server stores it as "2".
        TestApp.choose(photo, R.id.editphoto_sex_row, 1);
        TextView sex = (TextView) photo.findViewById(R.id.editphoto_sex);
        TestApp.waitFor(() -> sex.getText().toString().equals("女"));
        assertEquals("2", TestApp.server().account("13800000003").get("sex"));

        TestApp.pickPhoto(photo, R.id.editphoto_avatar_row, Portrait_touxiangActivity.class);
        String avatar = (String) TestApp.server().account("13800000003").get("avatar");
        // The server files the avatar under /Uploads/1006/, and the app's avatarUrl must come to
        // end with that same stored path.
        assertTrue(avatar.startsWith("/Uploads/1006/"));
        TestApp.waitFor(() -> AppConfig.avatarUrl != null && AppConfig.avatarUrl.endsWith(avatar));
    }

    /** The system's results, handed in directly (a camera with a file output can't start here): a cancelled
     *  camera (1), then a crop (3) whose upload fails. */
    @Test
    public void cancelledCameraCropsNothingAndAFailedUploadClosesItsDialog() {
        TestApp.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Portrait_touxiangActivity picker = Robolectric.buildActivity(Portrait_touxiangActivity.class).setup().get();
        // A cancelled camera result (request 1) must not start any follow-up screen, such as a
        // crop.
        result(picker, 1, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(picker).getNextStartedActivity());

        String upload = ApiUrls.uploadUrl;
        // uploadUrl is a static field, so appending a missing path makes the crop's upload fail.
        // The finally block restores it for later tests.
        ApiUrls.uploadUrl = upload + "/gone";
        try {
            // A 250 by 250 bitmap under the data extra is handed in as the crop result (request
            // 3), which starts the upload.
            result(picker, 3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
            TestApp.waitFor(() -> "网络链接超时".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ApiUrls.uploadUrl = upload;
        }
        // After the timeout toast, the upload's progress dialog must already be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Invokes the protected onActivityResult by reflection, giving each argument its declared type
     * so the method is matched. The data argument may be null.
     */
    private static void result(Activity screen, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void realNameIsSavedAndShownOnTheCentreOnResume() {
        TestApp.login("13800000003", "654321");
        openCentre();
        // Built directly rather than from a click, while main stays open behind it for the resume
        // check.
        Edit_ZiliaoEditActivity edit = Robolectric.buildActivity(Edit_ZiliaoEditActivity.class).setup().get();
        TextView nameEdit = (TextView) edit.findViewById(R.id.set_name);
        // The form is prefilled from the server, so the test waits for the name before overwriting
        // it.
        TestApp.waitFor(() -> nameEdit.getText().length() > 0);
        nameEdit.setText("王小强");
        // Only the last character differs from the number accepted below. The screen rejects this
        // one and accepts the other.
        TestApp.type(edit, R.id.set_md, "110105199003071230");
        assertEquals("请填写正确的身份证号码", TestApp.submit(edit, R.id.regist_button));
        TestApp.type(edit, R.id.set_md, "110105199003071239");
        TestApp.pickPhoto(edit, R.id.id_card, PortraitActivity.class);
        edit.findViewById(R.id.regist_button).performClick();
        TestApp.waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The new name returns to the caller in the change01 result extra, and the server row
        // holds the accepted number.
        assertEquals("王小强", shadowOf(edit).getResultIntent().getStringExtra("change01"));
        assertEquals("110105199003071239", TestApp.server().account("13800000003").get("id_number"));

        // Pausing and resuming the same main screen makes the centre load the profile again, so
        // the new name appears without rebuilding the screen.
        controller.pause().resume();
        TextView name = (TextView) main.findViewById(R.id.tv_name);
        TestApp.waitFor(() -> name.getText().toString().equals("王小强"));
    }

    @Test
    public void entriesOpenTheirScreens() {
        TestApp.login("13800000001", "123456");
        // Adding a share for listing 101 with isNew set to 1 gives the intentions list a row to
        // show at the end.
        BeanAddShare share = new BeanAddShare();
        share.hid = "101";
        share.isNew = 1;
        boolean[] shared = {false};
        // The callback only flips a flag. What the share stored is checked through the intentions
        // list at the end.
        MyApplication.getInstance().postBeanRequest(MyApplication.getInstance(), share, response -> shared[0] = true);
        TestApp.waitFor(() -> shared[0]);
        openCentre();
        Intent marketing = TestApp.click(main, R.id.yingxiao);
        assertEquals(CommonWebViewActivity.class.getName(), marketing.getComponent().getClassName());
        // The marketing link carries the session token as a query parameter.
        assertTrue(marketing.getStringExtra("url").startsWith("http://h5.agent.example/Formal/Linker/APP/marketing_list.html?token="));
        // screens and entries are parallel arrays: the entry at index i must start screens[i]. The
        // last intent, for the intentions entry, is reused below.
        Class<?>[] screens = {StreetScapeActivity.class, MyRedPacketActivity.class, MymessageActivity.class,
                YuyueActivity.class, SettingActivity.class, IntentionActivity.class};
        int[] entries = {R.id.jiejing, R.id.hongbao, R.id.my_message, R.id.yuyue, R.id.xitong_setting, R.id.my_intention};
        Intent next = null;
        for (int i = 0; i < entries.length; i++) {
            next = TestApp.click(main, entries[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        IntentionActivity intentions = Robolectric.buildActivity(IntentionActivity.class, next).setup().get();
        ListView list = (ListView) intentions.findViewById(R.id.intention_list);
        TestApp.waitFor(() -> list.getAdapter() != null);
        // Each row is a map. line1 holds the listing name, and line2 starts with the new-house
        // label followed by two spaces.
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("海淀云璟", row.get("line1"));
        assertTrue(row.get("line2").toString().startsWith("新房  "));
    }
}
