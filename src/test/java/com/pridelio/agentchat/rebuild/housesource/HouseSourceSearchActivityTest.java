/*
 * Robolectric tests for the house-source search screen, reached from the house tab of the main
 * screen. The static helpers of HouseSourceReFragmentTest log in, open the tab and flatten list
 * rows to text. search() clicks the search icon and builds the search activity from the intent the
 * main screen started for a result. The first test checks that a village picked in search filters
 * the second-hand list once the main screen resumes. The second checks that an unmatched term
 * shows the empty tip, and that a picked new house opens its detail screen with matching extras.
 */
package com.pridelio.agentchat.rebuild.housesource;

import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.houseTab;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.openSecondHouses;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.rows;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseShareBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HouseSourceSearchActivityTest {

    @After
    public void close() {
        // Both test classes build screens through the same helpers, so they share this teardown.
        HouseSourceReFragmentTest.closeAll();
    }

    private static HouseSourceSearchActivity search(MainActivity main) {
        main.findViewById(R.id.house_search_iv).performClick();
        // The search screen is started for a result, so its intent is taken from the for-result
        // queue. Building with that intent hands the search activity the same extras the app
        // passes.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(HouseSourceSearchActivity.class, intent).setup().get();
    }

    @Test
    public void aPickedVillageFiltersTheSecondHandList() {
        ActivityController<MainActivity> controller = houseTab("13800000001", "123456");
        MainActivity main = controller.get();
        ListView list = openSecondHouses(main);
        HouseSourceSearchActivity search = search(main);
        // The main screen stays paused while search is in front and is resumed after the pick,
        // which is when the filtered list is expected to load.
        controller.pause();
        EditText input = search.findViewById(R.id.search_input);
        assertEquals(search.getString(R.string.search_hint_village), input.getHint().toString());
        input.setText("书院");
        ListView results = search.findViewById(R.id.houseresource_list);
        // The pattern accepts any listing count, so the assertion does not depend on how many
        // listings the fixture holds for this village.
        TestApp.waitFor(() -> rows(results).matches("万柳书院 \\d+套 \n"));

        tap(results, "万柳书院");
        assertTrue(search.isFinishing());
        controller.resume();
        // A row from another village disappearing marks the moment the filter has been applied;
        // only then are the top rows compared.
        TestApp.waitFor(() -> !rows(list).contains("东四胡同"));
        assertTrue(rows(list).startsWith("万柳书院南北通透三房 850万 3房2厅108㎡ \n万柳书院精装两房 待确认 560万 2房1厅76㎡ \n"));
    }

    @Test
    public void aPickedNewHouseOpensItsDetail() {
        HouseSourceSearchActivity search = search(houseTab("13800000001", "123456").get());
        EditText input = search.findViewById(R.id.search_input);
        // Opened without the second-hand list, the hint is the general one rather than the village
        // hint seen in the first test.
        assertEquals(search.getString(R.string.search_hint), input.getHint().toString());
        input.setText("无此楼盘");
        TextView tip = search.findViewById(R.id.housesource_search_nodata_tip_tv);
        TestApp.waitFor(tip::isShown);
        assertEquals("暂时没有匹配的房源...", tip.getText().toString());

        // With a space inside the query, both rows are still expected, in this order.
        input.setText("中关 村");
        ListView results = search.findViewById(R.id.houseresource_list);
        TestApp.waitFor(() -> rows(results).equals("海淀云璟 \n中关村天境 \n"));
        tap(results, "中关村天境");
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(HouseSourceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("中关村天境", detail.getStringExtra("title"));
        // The hid appears as a query parameter in the detail URL, and the serialized bean carries
        // the same hid.
        assertTrue(detail.getStringExtra("url").contains("new_house_detail.html?") && detail.getStringExtra("url").contains("&hid=104&"));
        assertEquals("104", ((HouseShareBean) detail.getSerializableExtra("houseShareBean")).getHid());
    }
}
