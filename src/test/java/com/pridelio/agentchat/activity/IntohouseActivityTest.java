package com.pridelio.agentchat.activity;

import static com.pridelio.agentchat.rebuild.home.HomePhotoActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.rebuild.home.HomePhotoActivity;
import com.pridelio.agentchat.rebuild.home.HomePhotoActivityTest;
import com.pridelio.agentchat.rebuild.home.carousel.LuHouseMoreActivity;
import com.pridelio.agentchat.rebuild.housesource.SecondHouseReFragment;
import com.pridelio.agentchat.tools.PortraitHouseTpyepicActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.wheelview.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IntohouseActivityTest {

    @After
    public void closeScreens() {
        HomePhotoActivityTest.closeAll();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Turns a wheel to the item, as a finger would scroll it. */
    private static void turn(WheelView wheel, int item) {
        ShadowLooper.idleMainLooper();
        wheel.scrollTo(0, item * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getLayoutParams().height);
    }

    /** Opens a wheel picker from its row, turns it and confirms. */
    private static void wheelPick(Activity screen, int row, int item) {
        screen.findViewById(row).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        turn(popup.getContentView().findViewById(R.id.wheelview), item);
        popup.getContentView().findViewById(R.id.queding).performClick();
    }

    private static void confirm(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void enteredListingIsSavedAndOffersTheShoot() throws Exception {
        TestApp.login("13800000001", "123456");
        IntohouseActivity form = Robolectric.buildActivity(IntohouseActivity.class).setup().get();

        form.findViewById(R.id.intohouse_quyu).performClick();
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "选择地区".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog regions = ShadowAlertDialog.getLatestAlertDialog();
        turn((WheelView) ((ViewGroup) shadowOf(regions).getView()).getChildAt(2), 1);
        confirm(regions, DialogInterface.BUTTON_POSITIVE);
        assertEquals("北京市,北京市,西城区", text(form, R.id.intohouse_quyu));
        ((EditText) form.findViewById(R.id.intohouse_xiaoqu)).setText("金融街小区");
        ((EditText) form.findViewById(R.id.intohouse_zongjia)).setText("860");
        ((EditText) form.findViewById(R.id.intohouse_mianji)).setText("78.5");
        ((EditText) form.findViewById(R.id.intohouse_title)).setText("金融街南北通透两居");

        form.findViewById(R.id.intohouse_huxing).performClick();
        ChecksecondhousetpyeActivity layout = next(form, ChecksecondhousetpyeActivity.class);
        wheelPick(layout, R.id.housetpye_room, 1);
        wheelPick(layout, R.id.housetpye_ting, 0);
        wheelPick(layout, R.id.housetpye_chufang, 0);
        wheelPick(layout, R.id.housetpye_wei, 0);
        layout.findViewById(R.id.intohousetpye_save).performClick();
        assertEquals("2室,1厅,1厨,1卫", text(form, R.id.intohouse_huxing));

        form.findViewById(R.id.intohouse_dizhi).performClick();
        CheckhouseadressActivity address = next(form, CheckhouseadressActivity.class);
        ((EditText) address.findViewById(R.id.houseadress_xiangxidizhi)).setText("北京市西城区金融大街1号");
        ((EditText) address.findViewById(R.id.houseadress_housenum)).setText("2号楼1203");
        address.findViewById(R.id.intohouseadress_save).performClick();
        assertEquals("北京市西城区金融大街1号", text(form, R.id.intohouse_dizhi));

        form.findViewById(R.id.intohouse_moreinfo).performClick();
        LuHouseMoreActivity more = next(form, LuHouseMoreActivity.class);
        more.findViewById(R.id.luHouse_more_tag).performClick();
        HousetagActivity tags = next(more, HousetagActivity.class);
        ListView tagList = tags.findViewById(R.id.housetag_list);
        tagList.performItemClick(null, 2, 2);
        tagList.performItemClick(null, 4, 4);
        tags.findViewById(R.id.title_right).performClick();
        assertEquals("近地铁,南北通透", text(more, R.id.luHouse_more_tag));
        wheelPick(more, R.id.luHouse_more_chaoxiang, 0);
        wheelPick(more, R.id.luHouse_more_floor, 2);
        wheelPick(more, R.id.luHouse_more_fitment, 2);
        wheelPick(more, R.id.luHouse_more_age, 2);
        more.findViewById(R.id.luHouse_more_isonlyhouse).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        more.findViewById(R.id.luHouse_more_housetpye).performClick();
        UploadhousetpyepicActivity plan = next(more, UploadhousetpyepicActivity.class);
        plan.findViewById(R.id.id_card).performClick();
        PortraitHouseTpyepicActivity picker = Robolectric.buildActivity(PortraitHouseTpyepicActivity.class,
                shadowOf(plan).getNextStartedActivityForResult().intent).setup().get();
        find(picker.getWindow().getDecorView(), "从相册选择").performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(HomePhotoActivityTest.Gallery.photo(800, 600)));
        plan.findViewById(R.id.regist_button).performClick();
        TestApp.waitFor(plan::isFinishing);
        assertEquals("上传成功", text(more, R.id.luHouse_more_housetpye));
        ((EditText) more.findViewById(R.id.morehouse_comment)).setText("业主诚心出售");
        more.findViewById(R.id.moreMessage_submit).performClick();
        assertTrue(more.isFinishing());

        int before = TestApp.server().table("secondHouses").size();
        form.findViewById(R.id.intohouse_save).performClick();
        TestApp.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> houses = TestApp.server().table("secondHouses");
        assertEquals(before + 1, houses.size());
        Map<String, Object> saved = houses.get(houses.size() - 1);
        assertEquals("金融街小区|110102|2|1|2号楼1203|朝南|中层|精装|满五年|1|近地铁,南北通透|业主诚心出售",
                saved.get("village") + "|" + saved.get("adcode") + "|" + saved.get("room_count") + "|"
                        + saved.get("hall_count") + "|" + saved.get("house_no") + "|" + saved.get("orientation") + "|"
                        + saved.get("floor") + "|" + saved.get("renovation") + "|" + saved.get("housing_year") + "|"
                        + saved.get("is_only") + "|" + saved.get("house_title") + "|" + saved.get("description"));
        assertTrue(String.valueOf(saved.get("type_img")).startsWith("Uploads/1003/"));
        assertEquals("sp_sen_housesource_add_key", PreferenceUtils.getString(SecondHouseReFragment.spHousesourceAddKey));

        AlertDialog shoot = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否进入申请拍摄", shadowOf(shoot).getMessage().toString());
        confirm(shoot, DialogInterface.BUTTON_POSITIVE);
        Intent apply = shadowOf(form).getNextStartedActivity();
        assertEquals(HomePhotoActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(saved.get("hid") + "|金融街小区|110102",
                apply.getStringExtra("hid") + "|" + apply.getStringExtra("village_name") + "|" + apply.getIntExtra("adcode", 0));
        assertTrue(form.isFinishing());
    }
}
