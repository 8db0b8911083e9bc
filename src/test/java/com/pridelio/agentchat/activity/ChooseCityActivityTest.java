/*
 * Tests the city picker. Opened from the home tab's city label, it lists cities from the backend,
 * jumps to a letter from its side bar, filters by typed text and returns the picked city. The home
 * tab then reloads its banner and house lists for that city. A second test shows the list still
 * loads when there is no network, from what an earlier screen stored.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.rebuild.home.ui.CarouselView;
import com.pridelio.agentchat.sortlist.CityBean;
import com.pridelio.agentchat.tools.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

    /**
     * Runs around each test because AppConfig's city fields are static; a city picked in one test
     * would otherwise carry into the next.
     */
    @Before
    @After
    public void defaultCity() {
        AppConfig.defaultCity = "北京市";
        AppConfig.defaultCityCode = "110100";
    }

    private static ListView cities(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        // The adapter is set only once the city list has loaded, so callers wait here.
        TestApp.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String name(ListAdapter adapter, int position) {
        return ((CityBean) adapter.getItem(position)).getName();
    }

    @Test
    public void aPickedCityComesBackToTheHomeTab() {
        TestApp.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getSupportFragmentManager().findFragmentByTag("mainFragment").getView();
        home.findViewById(R.id.iv_back).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(3, request.getIntExtra("type", 0));
        ChooseCityActivity screen = Robolectric.buildActivity(ChooseCityActivity.class, request).setup().get();
        ListView list = cities(screen);
        assertEquals("北京市", name(list.getAdapter(), 0));
        assertEquals("上海市", name(list.getAdapter(), 1));

        View sideBar = screen.findViewById(R.id.sidrbar);
        // The side bar is treated as 27 equal slots, and 18.5/27 of its height is the middle of
        // the slot at index 18, which the assertion shows is S. With a height of 540, the touch
        // lands at y 370.
        float letterS = sideBar.getHeight() * 18.5f / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, letterS, 0));
        assertEquals("S", ((TextView) screen.findViewById(R.id.dialog)).getText().toString());
        // The list jumps to the first city under S, at position 1.
        assertEquals(1, list.getSelectedItemPosition());

        TestApp.type(screen, R.id.filter_edit, "shang");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("上海市", name(list.getAdapter(), 0));
        // The click alone sets the static code and finishes the screen; the home tab learns of the
        // city only through the result delivered below.
        list.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
        assertEquals("310100", AppConfig.defaultCityCode);

        TestApp.answered(); // the first city's lists are in before the switch, as no late answer is dropped
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // The label shows the picked name without its last character.
        assertEquals("上海", ((TextView) home.findViewById(R.id.iv_back)).getText().toString());
        // The cached banner JSON changes only once the new city's request has been answered.
        TestApp.waitFor(() -> SpUtils.getString("HOME_BANNER_LIST_JSON").contains("陆家嘴星汇开盘"));
        assertEquals(2, ((CarouselView) home.findViewById(R.id.home_carouselView)).getAdapter().getCount());
        main.findViewById(R.id.radio_house).performClick();
        TestApp.waitFor(() -> TestApp.texts(main).contains("陆家嘴星汇"));
    }

    @Test
    public void offlineTheListComesFromTheCache() {
        TestApp.login("13800000001", "123456");
        ChooseCityActivity online = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        cities(online);
        // With no active network the next screen cannot fetch, so its two cities must come from
        // what the first screen stored.
        shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView list = cities(Robolectric.buildActivity(ChooseCityActivity.class).setup().get());
        assertEquals(2, list.getAdapter().getCount());
    }
}
