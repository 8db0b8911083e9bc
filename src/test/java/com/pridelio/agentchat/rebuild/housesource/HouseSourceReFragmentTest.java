package com.pridelio.agentchat.rebuild.housesource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The house tab; its static helpers drive the house screens for the other tests of this package. */
@RunWith(RobolectricTestRunner.class)
public class HouseSourceReFragmentTest {

    @Test
    public void tabsSwitchListsAndTheAddButtonFollowsApproval() {
        MainActivity main = houseTab("13800000001", "123456").get();
        View add = main.findViewById(R.id.house_re_add_iv);
        assertTrue(rows(main.findViewById(R.id.house_new_listview)).contains("海淀云璟"));
        assertEquals(View.GONE, add.getVisibility());

        tap(main.findViewById(R.id.housesource_table_ll), "二手房");
        assertTrue(secondHouses(main).isShown() && !newHouses(main).isShown());
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(IntohouseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.house_search_iv).performClick();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("secondHouse", search.getStringExtra("houseType"));

        tap(main.findViewById(R.id.housesource_table_ll), "新房");
        assertEquals(View.GONE, add.getVisibility());
        main.findViewById(R.id.house_search_iv).performClick();
        assertEquals("newHouse", shadowOf(main).getNextStartedActivity().getStringExtra("houseType"));
    }

    @Test
    public void addButtonStaysHiddenWithoutApproval() {
        MainActivity main = houseTab("13800000003", "654321").get();
        tap(main.findViewById(R.id.housesource_table_ll), "二手房");
        ListView list = secondHouses(main).findViewById(R.id.house_second_listview);
        TestApp.waitFor(() -> rows(list).contains("万柳书院"));
        assertEquals(View.GONE, main.findViewById(R.id.house_re_add_iv).getVisibility());
    }

    /** Logs in, opens the app's main screen and its house tab, and waits for the new-house list. */
    static ActivityController<MainActivity> houseTab(String phone, String password) {
        TestApp.login(phone, password);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.radio_house).performClick();
        ListView list = main.findViewById(R.id.house_new_listview);
        TestApp.waitFor(() -> !rows(list).isEmpty());
        settle();
        return controller;
    }

    /** The list screens of the tab, which share their spinner ids. */
    static View newHouses(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("mNewHouseReFragment").getView();
    }

    static View secondHouses(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("mSecondHouseReFragment").getView();
    }

    static void settle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The rows a list shows, one line each, or "" while it is hidden or empty. */
    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.isShown() && adapter != null && i < adapter.getCount(); i++) {
            out.append(text(adapter.getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String out = view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += text(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    /** Taps the shown text: the clickable view around it, or its row of a list. */
    static void tap(View root, String text) {
        settle();
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens a NiceSpinner and picks the item. */
    static void pick(View spinner, String item) {
        spinner.performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListAdapter items = popup.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItem(i))) {
                popup.performItemClick(i);
                settle();
                return;
            }
        }
        fail(item);
    }

    /** Pulls the list down past its header and lets go. */
    static void pull(ListView list) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            list.onTouchEvent(MotionEvent.obtain(now, now, actions[i], 50, i == 0 ? 10 : 400, 0));
        }
        settle();
    }

    /** Scrolls to the end of the list and taps its footer. */
    static void loadMore(ListView list) {
        list.setSelection(list.getCount() - 1);
        tap(list, "查看更多");
    }
}
