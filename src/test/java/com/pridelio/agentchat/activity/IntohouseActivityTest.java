/*
 * Drives the listing-entry form from start to finish. Each row opens a sub-screen, which is
 * reached through TestApp.next and writes its result back into the form's rows. The saved row in
 * the test server's secondHouses table is then checked, along with the follow-up prompt that
 * starts the shoot-request screen. A second test drives the map address picker through the nearby
 * list, map moves and search suggestions. A third forces a failed location fix through a system
 * property. The wheel helpers pick an item by scroll offset, and every screen is closed after each
 * test.
 */
package com.pridelio.agentchat.activity;

import static com.pridelio.agentchat.TestApp.next;
import static com.pridelio.agentchat.TestApp.type;
import static com.pridelio.agentchat.rebuild.home.HomePhotoActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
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
import com.pridelio.agentchat.request.bean.BeanSecondhouse;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.wheelview.WheelView;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IntohouseActivityTest {

    @After
    public void closeScreens() {
        // Uses the home-photo test's helper so that screens left open by one test do not carry
        // into the next.
        HomePhotoActivityTest.closeAll();
    }

    /** Turns a wheel to the item, as a finger would scroll it. */
    private static void turn(WheelView wheel, int item) {
        // Runs queued main-thread work before the row height is read. The offset is item times the
        // first row's layout height, so item 2 on 40-pixel rows scrolls to 80.
        ShadowLooper.idleMainLooper();
        wheel.scrollTo(0, item * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getLayoutParams().height);
    }

    /** Opens a wheel picker from its row, turns it and confirms. */
    private static void wheelPick(Activity screen, int row, int item) {
        screen.findViewById(row).performClick();
        // The picker opens as a popup window rather than as part of the screen, so it is fetched
        // as the application's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        turn(popup.getContentView().findViewById(R.id.wheelview), item);
        popup.getContentView().findViewById(R.id.queding).performClick();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper after the click so that any posted follow-up work runs before the
        // caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Every part of the form, with the required-field messages while parts are missing. */
    @Test
    public void enteredListingIsSavedAndOffersTheShoot() {
        TestApp.login("13800000001", "123456");
        IntohouseActivity form = Robolectric.buildActivity(IntohouseActivity.class).setup().get();
        form.findViewById(R.id.intohouse_quyu).performClick();
        // The region dialog may appear later; checking its title keeps some other latest dialog
        // from satisfying the wait.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "选择地区".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog regions = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's third child is treated as the third wheel; turning it to item 1 gives the
        // third segment of the region text asserted next.
        turn((WheelView) ((ViewGroup) shadowOf(regions).getView()).getChildAt(2), 1);
        confirm(regions);
        assertEquals("北京市,北京市,西城区", text(form, R.id.intohouse_quyu));
        type(form, R.id.intohouse_xiaoqu, "金融街小区");
        type(form, R.id.intohouse_zongjia, "860");
        type(form, R.id.intohouse_mianji, "78.5");
        // Saving here, with a blank title and the layout and address rows still unset, must
        // produce the required-field message.
        type(form, R.id.intohouse_title, "  ");
        form.findViewById(R.id.intohouse_save).performClick();
        assertEquals("必填项不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.intohouse_title, "金融街南北通透两居");

        form.findViewById(R.id.intohouse_huxing).performClick();
        // The layout picker is the activity the form started. Room wheel item 1 and hall wheel
        // item 0 become the first two counts in the row text, and the untouched counts stay at
        // zero.
        ChecksecondhousetpyeActivity layout = next(form, ChecksecondhousetpyeActivity.class);
        wheelPick(layout, R.id.housetpye_room, 1);
        wheelPick(layout, R.id.housetpye_ting, 0);
        layout.findViewById(R.id.intohousetpye_save).performClick();
        assertEquals("2室,1厅,0厨,0卫", text(form, R.id.intohouse_huxing));

        form.findViewById(R.id.intohouse_dizhi).performClick();
        CheckhouseadressActivity address = next(form, CheckhouseadressActivity.class);
        type(address, R.id.houseadress_xiangxidizhi, "北京市西城区金融大街1号");
        address.findViewById(R.id.intohouseadress_save).performClick();
        // With only the detailed address typed, saving is refused until the house number is filled
        // as well.
        assertEquals("详细地址/门牌号不能为空", ShadowToast.getTextOfLatestToast());
        type(address, R.id.houseadress_housenum, "2号楼1203");
        address.findViewById(R.id.intohouseadress_save).performClick();
        // The form row shows only the detailed address; the house number travels with the listing
        // and is saved as house_no.
        assertEquals("北京市西城区金融大街1号", text(form, R.id.intohouse_dizhi));

        form.findViewById(R.id.intohouse_moreinfo).performClick();
        LuHouseMoreActivity more = next(form, LuHouseMoreActivity.class);
        more.findViewById(R.id.luHouse_more_tag).performClick();
        HousetagActivity tags = next(more, HousetagActivity.class);
        ListView tagList = tags.findViewById(R.id.housetag_list);
        // Position 2 picks the third tag. The right title button confirms the choice, and the
        // more-info row then shows the tag.
        tagList.performItemClick(null, 2, 2);
        tags.findViewById(R.id.title_right).performClick();
        assertEquals("近地铁", text(more, R.id.luHouse_more_tag));
        wheelPick(more, R.id.luHouse_more_chaoxiang, 0);
        // Option index 1 of the only-house row is stored below as is_only 1.
        TestApp.choose(more, R.id.luHouse_more_isonlyhouse, 1);
        more.findViewById(R.id.luHouse_more_housetpye).performClick();
        UploadhousetpyepicActivity plan = next(more, UploadhousetpyepicActivity.class);
        // The photo comes through the named portrait picker. The plan screen uploads it and
        // closes, and the more-info row then reads the success text.
        TestApp.pickPhoto(plan, R.id.id_card, PortraitHouseTpyepicActivity.class);
        plan.findViewById(R.id.regist_button).performClick();
        TestApp.waitFor(plan::isFinishing);
        assertEquals("上传成功", text(more, R.id.luHouse_more_housetpye));
        type(more, R.id.morehouse_comment, "业主诚心出售");
        // Submitting returns the tag, orientation, only-house option, plan image and comment to
        // the form for the final save.
        more.findViewById(R.id.moreMessage_submit).performClick();

        // A lone dot as the total price fails the number check and gives the price-and-area
        // message, even though every required part is now set.
        type(form, R.id.intohouse_zongjia, ".");
        form.findViewById(R.id.intohouse_save).performClick();
        assertEquals("请填写正确的总价和面积", ShadowToast.getTextOfLatestToast());
        type(form, R.id.intohouse_zongjia, "860");
        // The save appends to the table, so the row at index before is the new listing.
        int before = TestApp.server().table("secondHouses").size();
        form.findViewById(R.id.intohouse_save).performClick();
        TestApp.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> saved = TestApp.server().table("secondHouses").get(before);
        // The fields are joined with bars so that a single assertion shows every mismatch at once;
        // wheel item 0 of the orientation picker appears as the orientation value.
        assertEquals("金融街小区|110102|2|1|2号楼1203|朝南|1|近地铁|业主诚心出售", saved.get("village") + "|"
                + saved.get("adcode") + "|" + saved.get("room_count") + "|" + saved.get("hall_count") + "|"
                + saved.get("house_no") + "|" + saved.get("orientation") + "|" + saved.get("is_only") + "|"
                + saved.get("house_title") + "|" + saved.get("description"));
        // Only the prefix of the stored plan-image path is checked.
        assertTrue(String.valueOf(saved.get("type_img")).startsWith("Uploads/1003/"));
        // A successful add also writes the add key into preferences under SecondHouseReFragment's
        // key.
        assertEquals("sp_sen_housesource_add_key", PreferenceUtils.getString(SecondHouseReFragment.spHousesourceAddKey));

        // After the save the form asks about applying for a shoot. Confirming starts the
        // home-photo screen with the new listing's hid, village and adcode, and finishes the form.
        AlertDialog shoot = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否进入申请拍摄", shadowOf(shoot).getMessage().toString());
        confirm(shoot);
        Intent apply = shadowOf(form).getNextStartedActivity();
        assertEquals(HomePhotoActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(saved.get("hid") + "|金融街小区|110102",
                apply.getStringExtra("hid") + "|" + apply.getStringExtra("village_name") + "|" + apply.getIntExtra("adcode", 0));
        assertTrue(form.isFinishing());
    }

    /** Waits until the list shows the place first, as the nearest. */
    private static void waitFirst(ListView list, String place) {
        // Reads the name from a fresh view of adapter item 0, which does not depend on the list
        // having laid out its children.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && place.equals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.searchmapaddress_name)).getText()));
    }

    @Test
    public void mapPickerListsNearbyPlacesAndSuggestionsAndFillsTheAddress() {
        // The address screen is started with an empty listing bean under msecondhouse.
        Intent intent = new Intent().putExtra("msecondhouse", new BeanSecondhouse());
        CheckhouseadressActivity address = Robolectric.buildActivity(CheckhouseadressActivity.class, intent).setup().get();
        address.findViewById(R.id.houseadress_zhoubian).performClick();
        MapsearchadressActivity map = next(address, MapsearchadressActivity.class);
        ListView nearby = map.findViewById(R.id.houseadress_list);
        // The first nearby entry follows the starting location.
        waitFirst(nearby, "天安门");

        ((MapView) map.findViewById(R.id.houseadress_mapview)).getMap().setCenter(new LatLng(39.9254, 116.3893));
        waitFirst(nearby, "北海公园");

        map.findViewById(R.id.iv_title_right_search).performClick();
        type(map, R.id.houseadress_llsecahmap_ed, "公园");
        ListView suggestions = map.findViewById(R.id.houseadress_llsecahmap_lv);
        // The keyword yields three suggestions. Tapping one moves the nearby list so that the
        // chosen place comes first.
        TestApp.waitFor(() -> suggestions.getAdapter().getCount() == 3);
        row(suggestions, "天坛公园").performClick();
        waitFirst(nearby, "天坛公园");

        row(nearby, "天坛公园").performClick();
        // Picking the row and saving closes the map and writes the place name and its street
        // address back into the address screen's two rows.
        map.findViewById(R.id.houseadress_save).performClick();
        assertTrue(map.isFinishing());
        assertEquals("天坛公园|北京市东城区天坛东里甲1号",
                text(address, R.id.houseadress_zhoubian) + "|" + text(address, R.id.houseadress_xiangxidizhi));
    }

    /** Without a location fix the map picker still closes its spinner. */
    @Test
    public void failedFixClosesTheMapsSpinner() {
        // The property makes the location request fail. It is cleared in finally so that later
        // tests get a fix.
        System.setProperty("agentchat.location.error", "404");
        try {
            Robolectric.buildActivity(MapsearchadressActivity.class).setup();
            // The spinner is the latest dialog; the test passes once it stops showing.
            TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("agentchat.location.error");
        }
    }
}
