package com.pridelio.agentchat.rebuild.housesource;

import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.houseTab;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.loadMore;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.pick;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.rows;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.secondHouses;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.settle;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.tools.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecondHouseReFragmentTest {

    static ListView open(MainActivity main) {
        tap(main.findViewById(R.id.housesource_table_ll), "二手房");
        ListView list = secondHouses(main).findViewById(R.id.house_second_listview);
        TestApp.waitFor(() -> rows(list).contains("东四胡同"));
        return list;
    }

    @Test
    public void filtersNarrowTheListAndASavedHouseReloadsIt() {
        ActivityController<MainActivity> controller = houseTab("13800000001", "123456");
        View screen = secondHouses(controller.get());
        ListView list = open(controller.get());
        assertTrue(rows(list).startsWith("万柳书院南北通透三房 850万 3房2厅108㎡ \n万柳书院精装两房 待确认 560万 2房1厅76㎡ \n"));

        pick(screen.findViewById(R.id.tip_spinner), "朝阳区");
        TestApp.waitFor(() -> rows(list).equals("朝阳公园一号大平层 已确认 3200万 6房3厅320㎡ \n朝阳公园温馨一房 380万 1房1厅45㎡ \n"));
        pick(screen.findViewById(R.id.tip_spinner_second), "一室");
        TestApp.waitFor(() -> rows(list).equals("朝阳公园温馨一房 380万 1房1厅45㎡ \n"));
        pick(screen.findViewById(R.id.tip_spinner_third), "500万-1000万");
        TextView tip = screen.findViewById(R.id.house_second_nodata_tip_tv);
        TestApp.waitFor(tip::isShown);
        assertEquals("暂时没有匹配的房源...", tip.getText().toString());

        PreferenceUtils.saveString(SecondHouseReFragment.spHousesourceAddKey, "sp_sen_housesource_add_key");
        controller.pause().resume();
        TestApp.waitFor(() -> rows(list).contains("万柳书院南北通透三房"));
        assertEquals("价格", ((TextView) screen.findViewById(R.id.tip_spinner_third)).getText().toString());
        assertNull(PreferenceUtils.getString(SecondHouseReFragment.spHousesourceAddKey));
    }

    @Test
    public void loadMoreAppendsPagesUntilNoneIsLeft() throws Exception {
        int listed = addHousesUpTo(12);
        MainActivity main = houseTab("13800000001", "123456").get();
        ListView list = open(main);
        TestApp.waitFor(() -> rows(list).split("\n").length == 10);
        String firstPage = rows(list);
        list.setSelection(list.getCount() - 1);
        for (int i = 0; i < 5; i++) { settle(); }
        System.out.println("DBG children=" + list.getChildCount() + " first=" + list.getFirstVisiblePosition() + " count=" + list.getCount() + " h=" + list.getHeight() + " " + TestApp.texts(main));

        loadMore(list);
        TestApp.waitFor(() -> rows(list).split("\n").length == listed);
        assertTrue(rows(list).startsWith(firstPage));
        loadMore(list);
        TestApp.waitFor(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(listed, rows(list).split("\n").length);
    }

    /** Lists second-hand houses in Beijing through the backend until it has at least n; returns how many it has. */
    private static int addHousesUpTo(int n) throws Exception {
        TestApp.login("13800000002", "123456");
        String token = PreferenceUtils.getString("TOKEN");
        int listed = 0;
        for (Map<String, Object> house : TestApp.server().table("secondHouses")) {
            listed += String.valueOf(house.get("adcode")).startsWith("1101") ? 1 : 0;
        }
        for (; listed < n; listed++) {
            String query = "token=" + token + "&adcode=110101&sell_price=300&build_area=60&room_count=2&hall_count=1"
                    + "&village_name=" + URLEncoder.encode("东四胡同", "UTF-8") + "&title=" + URLEncoder.encode("东四胡同小两房" + listed, "UTF-8");
            HttpURLConnection http = (HttpURLConnection) new URL(TestApp.server().url() + "/Linker/SecondHouse/addSecondHouse?" + query).openConnection();
            assertEquals(200, http.getResponseCode());
        }
        return listed;
    }
}
