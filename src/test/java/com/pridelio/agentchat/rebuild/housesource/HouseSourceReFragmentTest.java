/*
 * Tests the house tab of the main screen and lends its helpers to the other house tests. houseTab
 * logs in, builds MainActivity through mainScreen, selects the house tab and waits until the
 * new-house list has rows. mainScreen records every controller in opened, and closeAll, run after
 * each test, destroys them all and empties the list. The view helpers read a list's rows as text,
 * tap shown text, pick spinner items, drag a list to refresh and tap its footer to load more. Each
 * of them idles the main looper through settle, so that posted work and answers are handled before
 * the next check. The tests cover tab switching, filters, paging, the offline cache, a city
 * change, a restored activity and failing loads.
 */
package com.pridelio.agentchat.rebuild.housesource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.activity.IntohouseActivity;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The house tab with its new-house and second-hand lists; its static helpers also serve the other tests here. */
@RunWith(RobolectricTestRunner.class)
public class HouseSourceReFragmentTest {

    /**
     * Holds every main screen built by mainScreen. Being static it spans tests, and only closeAll
     * empties it.
     */
    private static final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @After
    public void close() {
        closeAll();
        // One test points the server property at a missing path, so the test server's real url is
        // put back here.
        System.setProperty("agentchat.server", TestApp.server().url());
        // One test switches the default city, so it is set back to the first city here.
        AppConfig.defaultCityCode = "110100";
        AppConfig.defaultCity = "北京市";
    }

    @Test
    public void tabsSwitchListsAndTheAddButtonFollowsApproval() {
        MainActivity main = houseTab("13800000001", "123456").get();
        View add = main.findViewById(R.id.house_re_add_iv);
        // While the new-house list is in front, the add button is hidden.
        assertEquals(View.GONE, add.getVisibility());
        tap(main.findViewById(R.id.housesource_table_ll), "二手房");
        assertTrue(secondHouses(main).isShown() && !newHouses(main).isShown());
        // On the second-hand list the add button shows only after the account's approval has
        // arrived, so the check waits for it rather than asserting at once.
        TestApp.waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        assertEquals(IntohouseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.house_search_iv).performClick();
        // The second-hand search is started for a result with its house type, while the new-house
        // search below is a plain start.
        assertEquals("secondHouse", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("houseType"));

        tap(main.findViewById(R.id.housesource_table_ll), "新房");
        assertTrue(newHouses(main).isShown() && add.getVisibility() == View.GONE);
        main.findViewById(R.id.house_search_iv).performClick();
        assertEquals("newHouse", shadowOf(main).getNextStartedActivity().getStringExtra("houseType"));
    }

    @Test
    public void addButtonStaysHiddenWithoutApproval() {
        // This login is not approved, so the add button stays hidden even on the second-hand list.
        MainActivity main = houseTab("13800000003", "654321").get();
        openSecondHouses(main);
        assertEquals(View.GONE, main.findViewById(R.id.house_re_add_iv).getVisibility());
    }

    @Test
    public void newHouseFiltersNarrowTheListAndRetryDropsThem() {
        MainActivity main = houseTab("13800000001", "123456").get();
        View screen = newHouses(main);
        ListView list = main.findViewById(R.id.house_new_listview);
        TextView tip = main.findViewById(R.id.house_new_nodata_tip_tv);
        // A row joins its visible texts with a space after each one, and a text may itself hold a
        // tab, so the first row can be matched exactly.
        assertTrue(rows(list).startsWith("海淀云璟 68000元/㎡ 海淀区\t89~143㎡ 住宅 地铁沿线 精装修 佣金奖励：成交奖励1万元 \n"));
        // split drops the trailing empty string, so five lines means five rows.
        assertEquals(5, rows(list).split("\n").length);

        // Filters add up as they are picked: the district leaves two houses, the room count leaves
        // one, and the price range leaves none.
        pick(screen.findViewById(R.id.tip_spinner), "海淀区");
        TestApp.waitFor(() -> rows(list).split("\n").length == 2 && rows(list).contains("中关村天境"));
        pick(screen.findViewById(R.id.tip_spinner_second), "三居");
        TestApp.waitFor(() -> rows(list).split("\n").length == 1 && rows(list).startsWith("海淀云璟"));
        pick(screen.findViewById(R.id.tip_spinner_third), "0-5000元");
        TestApp.waitFor(tip::isShown);
        assertEquals("暂时没有匹配的房源...", tip.getText().toString());

        // Tapping the no-data tip reloads with every filter cleared, and the district spinner
        // returns to its default label.
        tap(screen, "暂时没有匹配的房源...");
        TestApp.answered();
        assertEquals(5, rows(list).split("\n").length);
        assertEquals("区域", ((TextView) screen.findViewById(R.id.tip_spinner)).getText().toString());
    }

    @Test
    public void newHouseLoadMoreStopsAtTheEndUntilARefresh() {
        MainActivity main = houseTab("13800000001", "123456").get();
        View screen = newHouses(main);
        ListView list = main.findViewById(R.id.house_new_listview);
        // This unfiltered first page tells the waits below when the list is back to its start.
        String firstPage = rows(list);
        pick(screen.findViewById(R.id.tip_spinner), "朝阳区");
        TestApp.waitFor(() -> rows(list).split("\n").length == 2);
        // Picking the default district label clears the filter and brings back the first page.
        pick(screen.findViewById(R.id.tip_spinner), "区域");
        TestApp.waitFor(() -> rows(list).equals(firstPage));

        // Loading more after this first page yields nothing: a toast says so, the rows stay the
        // same, and the footer's load-more text is gone.
        loadMore(list);
        TestApp.waitFor(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(firstPage, rows(list));
        assertFalse(TestApp.texts(main).contains("查看更多"));
        // A pull refresh shows the header's refresh label with its time and lets load more run
        // again, which gives a second no-more-data toast.
        pull(list);
        TestApp.waitFor(() -> TestApp.texts(main).contains("下拉刷新\n最近更新:"));
        loadMore(list);
        TestApp.waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void offlineTheLastNewHouseListReceivedIsShown() {
        MainActivity main = houseTab("13800000001", "123456").get();
        ListView list = main.findViewById(R.id.house_new_listview);
        // A filtered load differs from the default list, so a match below shows that the last
        // answer received is kept, not the first.
        pick(newHouses(main).findViewById(R.id.tip_spinner), "朝阳区");
        TestApp.waitFor(() -> rows(list).split("\n").length == 2);

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen built next must show the stored list instead of a
        // fresh answer.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity offline = mainScreen().get();
        offline.findViewById(R.id.radio_house).performClick();
        settle();
        assertEquals(rows(list), rows(offline.findViewById(R.id.house_new_listview)));
    }

    @Test
    public void aNewCityReloadsBothLists() {
        MainActivity main = houseTab("13800000001", "123456").get();
        ListView list = main.findViewById(R.id.house_new_listview);
        main.findViewById(R.id.radio_shouye).performClick();
        // The back icon of the home fragment starts the city chooser for a result.
        main.getSupportFragmentManager().findFragmentByTag("mainFragment").getView().findViewById(R.id.iv_back).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // AppConfig is set to the new city before the chooser's result is delivered, as the
        // chooser would leave it.
        AppConfig.defaultCityCode = "310100";
        AppConfig.defaultCity = "上海市";
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("adcode", "310100").putExtra("cityName", "上海市"));
        main.findViewById(R.id.radio_house).performClick();
        // The new-house list reloads for the new city: that city's house appears and the first
        // city's house does not.
        TestApp.waitFor(() -> rows(list).contains("陆家嘴星汇"));
        assertFalse(rows(list).contains("海淀云璟"));
        View secondTip = secondHouses(main).findViewById(R.id.house_second_nodata_tip_rl);
        // The second-hand list reloads as well, finds nothing for this city and shows its no-data
        // tip.
        TestApp.waitFor(() -> secondTip.getVisibility() == View.VISIBLE);
        assertEquals("暂时没有匹配的房源...", ((TextView) secondTip.findViewById(R.id.house_second_nodata_tip_tv)).getText().toString());
    }

    @Test
    public void secondHouseFiltersNarrowTheListAndASavedHouseReloadsIt() {
        ActivityController<MainActivity> controller = houseTab("13800000001", "123456");
        View screen = secondHouses(controller.get());
        ListView list = openSecondHouses(controller.get());
        // Only some rows carry a confirmation tag, either confirmed or awaiting confirmation.
        assertTrue(rows(list).startsWith("万柳书院南北通透三房 850万 3房2厅108㎡ \n万柳书院精装两房 待确认 560万 2房1厅76㎡ \n"));

        pick(screen.findViewById(R.id.tip_spinner), "朝阳区");
        TestApp.waitFor(() -> rows(list).startsWith("朝阳公园一号大平层 已确认 3200万 6房3厅320㎡ \n朝阳公园温馨一房 380万 1房1厅45㎡ \n"));
        assertFalse(rows(list).contains("万柳书院"));
        ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Row 1 is built from row 0's view as convertView, so a reused view must drop row 0's
        // confirmed tag.
        assertNull(TestApp.find(shown.getView(1, shown.getView(0, null, list), list), "已确认"));
        pick(screen.findViewById(R.id.tip_spinner_third), "500万-1000万");
        TestApp.waitFor(() -> screen.findViewById(R.id.house_second_nodata_tip_rl).isShown());

        // A value saved under the added-house key marks a newly saved house. On resume the list
        // reloads with its filters cleared and the key is removed.
        PreferenceUtils.saveString(SecondHouseReFragment.spHousesourceAddKey, "sp_sen_housesource_add_key");
        controller.pause().resume();
        TestApp.waitFor(() -> rows(list).contains("万柳书院南北通透三房"));
        assertEquals("价格", ((TextView) screen.findViewById(R.id.tip_spinner_third)).getText().toString());
        assertNull(PreferenceUtils.getString(SecondHouseReFragment.spHousesourceAddKey));
    }

    @Test
    public void secondHouseLoadMoreAppendsTheNextPage() throws Exception {
        TestApp.login("13800000002", "123456");
        // Counts the server's second-hand houses whose adcode starts with 1101. The loop below
        // then adds houses until there are twelve, so the list runs past one page of ten.
        int listed = 0;
        for (Map<String, Object> house : TestApp.server().table("secondHouses")) {
            listed += String.valueOf(house.get("adcode")).startsWith("1101") ? 1 : 0;
        }
        for (; listed < 12; listed++) {
            String query = "token=" + PreferenceUtils.getString("TOKEN") + "&adcode=110101&sell_price=300&build_area=60"
                    + "&village_name=" + URLEncoder.encode("东四胡同", "UTF-8") + "&title=" + URLEncoder.encode("东四胡同两房" + listed, "UTF-8");
            // Each house is added straight through the server's add url with the token of the
            // second login, and each request must answer 200.
            URL add = new URL(TestApp.server().url() + "/Linker/SecondHouse/addSecondHouse?" + query);
            assertEquals(200, ((HttpURLConnection) add.openConnection()).getResponseCode());
        }
        // One load more should show every house up to 20, two pages of ten. For example, twelve
        // houses give ten on the first page and then two appended.
        int total = Math.min(listed, 20);
        ListView list = openSecondHouses(houseTab("13800000001", "123456").get());
        TestApp.waitFor(() -> rows(list).split("\n").length == 10);
        String firstPage = rows(list);
        loadMore(list);
        TestApp.waitFor(() -> rows(list).split("\n").length == total);
        // Load more appends, so the first page stays in place at the top.
        assertTrue(rows(list).startsWith(firstPage));
    }

    @Test
    public void aRestoredHouseTabKeepsOneOfEachListAndAListViewCanBeMadeAgain() {
        ActivityController<MainActivity> controller = houseTab("13800000001", "123456");
        // recreate destroys and rebuilds the activity, which restores its fragments from saved
        // state.
        controller.recreate();
        TestApp.answered();
        settle();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // After the restore there must be exactly one new-house and one second-hand fragment, none
        // doubled.
        int lists = 0;
        for (Fragment fragment : fragments.getFragments()) {
            lists += fragment instanceof NewHouseReFragment || fragment instanceof SecondHouseReFragment ? 1 : 0;
        }
        assertEquals(2, lists);

        Fragment newList = fragments.findFragmentByTag("mNewHouseReFragment");
        // Detaching and then attaching, each executed at once, destroys the fragment's view and
        // makes a new one, whose list must fill again.
        fragments.beginTransaction().detach(newList).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(newList).commit();
        fragments.executePendingTransactions();
        ListView list = newList.getView().findViewById(R.id.house_new_listview);
        TestApp.waitFor(() -> rows(list).startsWith("海淀云璟"));
    }

    @Test
    public void listsOutliveFailedMalformedAndOfflineLoads() {
        MainActivity main = houseTab("13800000001", "123456").get();
        ListView secondList = openSecondHouses(main);
        String secondRows = rows(secondList);
        // The pull is made while the server from TestApp.htmlServer runs. The rows must stay as
        // they were, and nothing may be left refreshing.
        HttpServer malformed = TestApp.htmlServer();
        pull(secondList);
        TestApp.answered();
        malformed.stop(0);
        assertEquals(secondRows, rows(secondList));
        assertIdle(main);

        // A path that does not exist makes every request fail, yet refreshing and loading more on
        // both lists must still end.
        System.setProperty("agentchat.server", TestApp.server().url() + "/gone");
        pull(secondList);
        loadMore(secondList);
        assertIdle(main);
        tap(main.findViewById(R.id.housesource_table_ll), "新房");
        ListView newList = main.findViewById(R.id.house_new_listview);
        pull(newList);
        loadMore(newList);
        assertIdle(main);

        // With no network, pull refreshes on both lists must end without leaving a progress label.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(newList);
        assertIdle(main);
        tap(main.findViewById(R.id.housesource_table_ll), "二手房");
        pull(secondList);
        assertIdle(main);
    }

    /** Once the answers are in, the shown list neither refreshes nor loads more. */
    private static void assertIdle(MainActivity main) {
        // The answers are let through and the looper is idled, so that replies are handled before
        // the labels are read.
        TestApp.answered();
        settle();
        // The failure message holds every text shown on the screen.
        assertFalse(TestApp.texts(main), TestApp.texts(main).contains("正在刷新") || TestApp.texts(main).contains("正在加载"));
    }

    /** Logs in, opens the app's main screen (touched by a finger, in the default city) on its house tab, and waits for the new-house list. */
    static ActivityController<MainActivity> houseTab(String phone, String password) {
        TestApp.login(phone, password);
        // The default city is set before the screen is built, so the lists load the first city's
        // houses.
        AppConfig.defaultCityCode = "110100";
        AppConfig.defaultCity = "北京市";
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        ActivityController<MainActivity> controller = mainScreen();
        controller.get().findViewById(R.id.radio_house).performClick();
        ListView list = controller.get().findViewById(R.id.house_new_listview);
        // rows stays empty until the list is shown and has items, so this waits for the first
        // answer.
        TestApp.waitFor(() -> !rows(list).isEmpty());
        TestApp.answered();
        settle();
        return controller;
    }

    static ActivityController<MainActivity> mainScreen() {
        // setup runs create, start and resume, and the controller is recorded so that closeAll
        // will destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller;
    }

    /** Closes the main screens, so that their lists stop listening to the app's events. */
    static void closeAll() {
        TestApp.answered();
        DialogUtils.dismissLoadingDialog();
        for (ActivityController<MainActivity> controller : opened) {
            controller.destroy();
        }
        // Emptied so that no later test destroys these screens a second time.
        opened.clear();
    }

    /** The list screens of the tab, which share their spinner ids. */
    static View newHouses(MainActivity main) {
        // Both fragments are found by tag. Their spinners share ids, so they must be looked up
        // inside one fragment's view rather than from the activity.
        return main.getSupportFragmentManager().findFragmentByTag("mNewHouseReFragment").getView();
    }

    static View secondHouses(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("mSecondHouseReFragment").getView();
    }

    static ListView openSecondHouses(MainActivity main) {
        tap(main.findViewById(R.id.housesource_table_ll), "二手房");
        ListView list = secondHouses(main).findViewById(R.id.house_second_listview);
        // The default second-hand list holds a house named after this street, so its appearance
        // shows that the first page has loaded.
        TestApp.waitFor(() -> rows(list).contains("东四胡同"));
        return list;
    }

    static void settle() {
        // Advances the main looper by 100 ms and runs the tasks that fall due in that time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The rows a list shows, one line each, or "" while it is hidden or empty. */
    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // When a list has a header or footer, its adapter is wrapped. Reading the wrapped one
        // means header and footer are never counted as rows.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        StringBuilder out = new StringBuilder();
        // A hidden list gives "" even when it has items, which lets waits tell which tab is in
        // front.
        for (int i = 0; list.isShown() && adapter != null && i < adapter.getCount(); i++) {
            // Each row view is built fresh, with no view to reuse.
            out.append(text(adapter.getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    private static String text(View view) {
        // A view that is not visible adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each non-empty text is followed by a space, so a row with texts A and B reads "A B ".
        String out = view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += text(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    /** Taps the shown text: the clickable view around it, or its row of a list. */
    static void tap(View root, String text) {
        settle();
        View view = TestApp.find(root, text);
        // The assertion message names the text that was missing or not shown.
        assertTrue(text, view != null && view.isShown());
        // Climbs from the found view to the first ancestor with a click listener, stopping at a
        // list row, which is a direct child of an AdapterView.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            // A row with no listener of its own is clicked through its list, with its position and
            // id, as a real tap on the row would be.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        // Settling before the tap lets layout finish so the text can be found, and settling after
        // it lets the click's posted work run.
        settle();
    }

    /** Opens a NiceSpinner and picks the item. */
    static void pick(View spinner, String item) {
        spinner.performClick();
        // Clicking the spinner shows a ListPopupWindow, and the latest one is this spinner's list.
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListAdapter items = popup.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared with equals, so the adapter must hold the item strings
            // themselves.
            if (item.equals(items.getItem(i))) {
                popup.performItemClick(i);
                settle();
                return;
            }
        }
        // An item the spinner does not offer fails the test with that item's name.
        fail(item);
    }

    /** Drags the list down to its top and on past its header, and lets go. */
    static void pull(ListView list) {
        // Every event shares one time stamp, and only the y position changes.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 0, 0));
        // Fifty moves of 40 pixels carry the finger from y 0 to y 2000, where it lifts.
        for (int y = 40; y <= 2000; y += 40) {
            list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 2000, 0));
        settle();
    }

    /** Scrolls to the end of the list and taps its footer. */
    static void loadMore(ListView list) {
        // Selecting the last position scrolls the footer into view, so that its load-more text is
        // shown and tap can find it.
        list.setSelection(list.getCount() - 1);
        tap(list, "查看更多");
    }
}
