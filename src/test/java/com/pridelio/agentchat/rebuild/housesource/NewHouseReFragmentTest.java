package com.pridelio.agentchat.rebuild.housesource;

import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.houseTab;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.loadMore;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.newHouses;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.pick;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.pull;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.rows;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.secondHouses;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.settle;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.app.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewHouseReFragmentTest {

    @After
    public void backToBeijing() {
        AppConfig.defaultCityCode = "110100";
        AppConfig.defaultCity = "北京市";
    }

    @Test
    public void filtersNarrowTheListAndRetryDropsThem() {
        MainActivity main = houseTab("13800000001", "123456").get();
        View screen = newHouses(main);
        ListView list = main.findViewById(R.id.house_new_listview);
        TextView tip = main.findViewById(R.id.house_new_nodata_tip_tv);
        assertTrue(rows(list).startsWith("海淀云璟 68000元/㎡ 海淀区\t89~143㎡ 住宅 地铁沿线 精装修 佣金奖励：成交奖励1万元 \n"));
        assertEquals(5, rows(list).split("\n").length);

        pick(screen.findViewById(R.id.tip_spinner), "海淀区");
        TestApp.waitFor(() -> rows(list).split("\n").length == 2 && rows(list).contains("中关村天境"));
        pick(screen.findViewById(R.id.tip_spinner_second), "三居");
        TestApp.waitFor(() -> rows(list).split("\n").length == 1 && rows(list).startsWith("海淀云璟"));
        pick(screen.findViewById(R.id.tip_spinner_third), "0-5000元");
        TestApp.waitFor(tip::isShown);
        assertEquals("暂时没有匹配的房源...", tip.getText().toString());

        tap(screen, "暂时没有匹配的房源...");
        TestApp.waitFor(() -> rows(list).split("\n").length == 5);
        assertEquals("区域", ((TextView) screen.findViewById(R.id.tip_spinner)).getText().toString());
    }

    @Test
    public void pagingStopsAtTheEndAndOfflineShowsTheLastList() {
        MainActivity main = houseTab("13800000001", "123456").get();
        View screen = newHouses(main);
        ListView list = main.findViewById(R.id.house_new_listview);
        String firstPage = rows(list);
        pick(screen.findViewById(R.id.tip_spinner), "朝阳区");
        TestApp.waitFor(() -> rows(list).split("\n").length == 2);
        pick(screen.findViewById(R.id.tip_spinner), "区域");
        TestApp.waitFor(() -> rows(list).equals(firstPage));

        loadMore(list);
        TestApp.waitFor(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(firstPage, rows(list));
        assertFalse(TestApp.texts(main).contains("查看更多"));
        pull(list);
        TestApp.waitFor(() -> !TestApp.texts(main).contains("正在刷新..."));
        assertTrue(TestApp.texts(main).contains("查看更多"));

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        offline.findViewById(R.id.radio_house).performClick();
        settle();
        assertEquals(firstPage, rows(offline.findViewById(R.id.house_new_listview)));
    }

    @Test
    public void aNewCityReloadsBothLists() {
        MainActivity main = houseTab("13800000001", "123456").get();
        ListView list = main.findViewById(R.id.house_new_listview);
        main.findViewById(R.id.radio_shouye).performClick();
        main.findViewById(R.id.iv_back).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        AppConfig.defaultCityCode = "310100";
        AppConfig.defaultCity = "上海市";
        Intent picked = new Intent().putExtra("adcode", "310100").putExtra("cityName", "上海市");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, picked);
        TestApp.waitFor(() -> rows(list).contains("陆家嘴星汇"));
        assertFalse(rows(list).contains("海淀云璟"));
        View secondTip = secondHouses(main).findViewById(R.id.house_second_nodata_tip_rl);
        TestApp.waitFor(() -> secondTip.getVisibility() == View.VISIBLE);
        assertEquals("暂时没有匹配的房源...", ((TextView) secondHouses(main).findViewById(R.id.house_second_nodata_tip_tv)).getText().toString());
    }
}
