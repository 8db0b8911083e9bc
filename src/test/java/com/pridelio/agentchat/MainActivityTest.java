/*
 * Robolectric tests of the main screen after a login with a test account. They cover tab switching
 * by hiding and showing fragments and the unread dot driven by EventBus messages. They check that
 * the contact list reloads on an activity result and that a missing token leads through a
 * forced-logout dialog to login. Further tests cover the double back press that closes the screen,
 * the city-switch dialog after a location fix in another city, and the statistics rows written to
 * the test backend. City settings live in static AppConfig fields and system properties, so they
 * are reset around every test.
 */
package com.pridelio.agentchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.home.ui.CarouselView;
import com.pridelio.agentchat.request.bean.BeanAddLianxiren;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs both before and after each test, because a city switch changes the static AppConfig
     * fields that later tests read.
     */
    @Before
    @After
    public void defaultCity() {
        System.clearProperty("agentchat.location.city");
        System.clearProperty("agentchat.location.citycode");
        AppConfig.defaultCity = "北京市";
        AppConfig.defaultCityCode = "110100";
        AppConfig.lbsCity = AppConfig.lbsLatitude = null;
    }

    /**
     * Logs in first so the screen starts with a token instead of showing the forced-logout dialog.
     */
    private static MainActivity start() {
        TestApp.login("13800000001", "123456");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View homeView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("mainFragment").getView();
    }

    @Test
    public void tabsSwitchByHideShowAndTheUnreadDotFollowsMessages() {
        MainActivity main = start();
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment home = fragments.findFragmentByTag("mainFragment");
        Fragment people = fragments.findFragmentByTag("peopleMainFragment");
        View dot = main.findViewById(R.id.msg_prompt);
        assertFalse(home.isHidden());
        assertTrue(people.isHidden() && fragments.findFragmentByTag("houseMainFragment").isHidden()
                && fragments.findFragmentByTag("centerMainFragment").isHidden());
        assertEquals(View.GONE, dot.getVisibility());

        // Message 37 shows the dot and 38 hides it.
        EventBus.getDefault().post(new EventMessage(37, null));
        assertEquals(View.VISIBLE, dot.getVisibility());
        EventBus.getDefault().post(new EventMessage(38, null));
        assertEquals(View.GONE, dot.getVisibility());
        EventBus.getDefault().post(new EventMessage(37, null));
        main.findViewById(R.id.radio_people).performClick();
        // The tab switch is applied only once the main looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(home.isHidden());
        assertFalse(people.isHidden());
        // Opening the contacts tab also hides the dot.
        assertEquals(View.GONE, dot.getVisibility());
        // The same fragment instance is still registered, so tabs are hidden and shown, not
        // recreated.
        assertEquals(home, fragments.findFragmentByTag("mainFragment"));
    }

    @Test
    public void aSavedContactReloadsTheContactList() {
        MainActivity main = start();
        main.findViewById(R.id.radio_people).performClick();
        TestApp.waitFor(() -> TestApp.texts(main).contains("陈先生"));
        main.findViewById(R.id.jiahao).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();

        BeanAddLianxiren contact = new BeanAddLianxiren();
        contact.group_id = 1;
        contact.name = "新客户" + System.nanoTime() % 100000;
        // Name and number come from nanoTime so repeated runs don't collide. 10000000 plus a value
        // below 90000000 always has 8 digits, giving an 11-digit number.
        contact.mobile = "139" + (10000000 + System.nanoTime() % 90000000);
        contact.user_type = "1";
        String[] saved = new String[1];
        // The contact is saved straight through the request queue, not through the add screen, so
        // the list changes only when the result arrives.
        MyApplication.getInstance().postBeanRequest(main, contact, response -> saved[0] = (String) response);
        TestApp.waitFor(() -> saved[0] != null);
        assertFalse(TestApp.texts(main).contains(contact.name));

        // Result code 10000 for the add request is what makes the list reload.
        shadowOf(main).receiveResult(add, 10000, null);
        TestApp.waitFor(() -> TestApp.texts(main).contains(contact.name));
    }

    @Test
    public void withoutTokenTheForcedLogoutDialogLeadsToLogin() {
        TestApp.server();
        // Clearing the preferences leaves no token, so the forced-logout dialog appears as soon as
        // the screen is set up.
        PreferenceUtils.clearAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号在其他设备登陆，您被迫下线", shadowOf(dialog).getMessage().toString());
        // Drains the activities started during setup so that only those started by the button are
        // examined.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        boolean toLogin = false;
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            // The login screen must be started with FLAG_ACTIVITY_CLEAR_TOP; any started intent
            // that matches counts.
            toLogin |= next.getComponent().getClassName().equals(LoginActivity.class.getName())
                    && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        }
        assertTrue(toLogin);
        TestApp.answered();
    }

    @Test
    public void aSecondBackPressClosesAndLateAnswersFindNoScreen() {
        TestApp.login("13800000001", "123456");
        synchronized (TestApp.server()) { // the server answers only after the screen is gone
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = screen.get();
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // The first press only warns; the second, sent while the warning is still in effect,
            // finishes the screen.
            main.dispatchKeyEvent(back);
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            main.dispatchKeyEvent(back);
            assertTrue(main.isFinishing());
            // Destroying inside the block means every held backend answer arrives after the screen
            // is gone.
            screen.destroy();
        }
        TestApp.answered();
    }

    @Test
    public void aFixInAnotherCityOffersTheSwitchAndReloads() {
        // These properties stand for a location fix, and the test shows them copied into
        // AppConfig.locationCity and locationCityCode at start.
        System.setProperty("agentchat.location.city", "上海市");
        System.setProperty("agentchat.location.citycode", "310100");
        MainActivity main = start();
        assertEquals("上海市", AppConfig.locationCity);
        assertEquals("310100", AppConfig.locationCityCode);
        AlertDialog dialog = null;
        // Keeps the last shown AlertDialog, because other dialogs may also be shown.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) {
                dialog = (AlertDialog) shown;
            }
        }
        assertEquals("您当前所在城市为上海,是否切换?", shadowOf(dialog).getMessage().toString());
        TestApp.answered(); // the first city's lists are in before the switch, as no late answer is dropped
        // Resetting the cached banners means the wait below succeeds only once the new city's
        // banners are written.
        SpUtils.putString("HOME_BANNER_LIST_JSON", "[]");
        // The negative button is the one that accepts the switch.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("上海市", AppConfig.defaultCity);
        assertEquals("310100", AppConfig.defaultCityCode);
        // The home title shows the city without its trailing 市.
        assertEquals("上海", ((TextView) homeView(main).findViewById(R.id.iv_back)).getText().toString());
        CarouselView banners = (CarouselView) homeView(main).findViewById(R.id.home_carouselView);
        TestApp.waitFor(() -> SpUtils.getString("HOME_BANNER_LIST_JSON").contains("陆家嘴星汇开盘"));
        assertEquals(2, banners.getAdapter().getCount());
        main.findViewById(R.id.radio_house).performClick();
        TestApp.waitFor(() -> TestApp.texts(main).contains("陆家嘴星汇"));
        // The house list must hold only the new city's listings.
        assertFalse(TestApp.texts(main).contains("海淀云璟"));
    }

    @Test
    public void tabClicksAndTheHomeLoadAreCounted() {
        // Counts taken before start exclude rows from earlier tests, so get(loads) and get(clicks)
        // select the first new rows.
        int loads = records("ZH_IO_L05001").size();
        int clicks = records("ZH_IO_C07002").size();
        MainActivity main = start();
        main.findViewById(R.id.radio_house).performClick();
        TestApp.waitFor(() -> records("ZH_IO_L05001").size() > loads && records("ZH_IO_C07002").size() > clicks);
        Map<String, Object> click = records("ZH_IO_C07002").get(clicks);
        assertEquals("ZH_IO_P07001", click.get("pageId"));
        assertEquals("click", click.get("action"));
        assertEquals("1001", click.get("brokerId"));
        // With no location fix, the reset defaults give these location fields.
        assertEquals("北京市 北京市 东城区 116.4074 39.9042", click.get("lbsProvince") + " " + click.get("lbsCity") + " "
                + click.get("lbsRegion") + " " + click.get("longitude") + " " + click.get("latitude"));
        assertEquals("load", records("ZH_IO_L05001").get(loads).get("action"));
    }

    /**
     * Returns the statistics rows for one unit id in table order.
     */
    private static List<Map<String, Object>> records(String unitId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : TestApp.server().table("statistics")) {
            if (unitId.equals(row.get("unitId"))) {
                found.add(row);
            }
        }
        return found;
    }
}
