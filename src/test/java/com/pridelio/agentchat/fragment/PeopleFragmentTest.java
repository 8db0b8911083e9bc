/*
 * Drives the people tab of the main screen through Robolectric, and its static helpers are also
 * used by ChatNewActivityTest. addContact seeds contacts through the app's own request path, and
 * openPeopleTab walks from the splash screen to the main screen and waits for the IM login. The
 * list helpers then read or touch what the tab shows: rows, row, badge, loadMore and pull. Each
 * test seeds its data first, opens the tab second and reads rows last, because the list only fills
 * from server answers that arrive after the tab opens.
 */
package com.pridelio.agentchat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.SplashActivity;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.activity.AddPeopleActivity;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.im.ChatNewActivity;
import com.pridelio.agentchat.request.bean.BeanAddLianxiren;
import com.pridelio.agentchat.responbean.addressbook;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PeopleFragmentTest {

    /** Adds a contact of the logged-in user through the app's request layer. */
    public static void addContact(int group, String name, String mobile) {
        // group chooses which list the contact lands in: the tests use 1 for the default client
        // list and 2 for the list behind the jingjiren tab.
        BeanAddLianxiren bean = new BeanAddLianxiren();
        bean.group_id = group;
        bean.name = name;
        bean.mobile = mobile;
        bean.comment = "老朋友";
        bean.province = "北京市";
        bean.city = "北京市";
        bean.district = "朝阳区";
        bean.address = "测试门店";
        bean.user_type = "1";
        // The one-slot array lets the lambda store the answer, and waitFor polls until it is set.
        // The call therefore returns only after the server has replied, so a screen opened next
        // already sees the new contact.
        String[] body = new String[1];
        MyApplication.getInstance().postBeanRequest(MyApplication.getInstance(), bean, response -> body[0] = (String) response);
        TestApp.waitFor(() -> body[0] != null);
    }

    /** Through the splash to the main screen (which logs into IM), then the people tab, touched as a phone is;
     *  what the start itself opened (the permission request) is cleared. */
    public static ActivityController<MainActivity> openPeopleTab() {
        // Touch mode is set before any activity is built, so views start in the state a phone's
        // touch screen gives them, which the finger gestures in pull depend on.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling two seconds of main-looper time lets work the splash screen posted with a delay
        // run, so the intent it starts is recorded; MainActivity is then built from that same
        // intent.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Blocks until the IM manager reports a logged-in user, so messages the tests deliver
        // later reach an open session.
        TestApp.waitFor(() -> TIMManager.getInstance().getLoginUser() != null);
        main.get().findViewById(R.id.radio_people).performClick();
        ShadowLooper.idleMainLooper();
        // Clearing what the start recorded means a test's next getNextStartedActivity returns only
        // what the test itself triggered.
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    public static ListView list(MainActivity main) {
        // The lookup goes through fl_chilid, which holds the tab's fragment, so only the people
        // list is found.
        return (ListView) main.findViewById(R.id.fl_chilid).findViewById(R.id.list_fragment);
    }

    /** Names of the rows, each followed by a comma. */
    public static String rows(MainActivity main) {
        ListView list = list(main);
        StringBuilder out = new StringBuilder();
        // Before the first answer the adapter is null and the result is "". Null items are
        // skipped. Each name ends in a comma, so contains("李娜,") matches a whole name, and
        // split(",").length counts rows: "a,b," gives 2 because trailing empty parts are dropped,
        // but "" still gives 1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row != null) {
                out.append(((addressbook) row).name).append(',');
            }
        }
        return out.toString();
    }

    /** The shown row of that name, or null. */
    public static View row(MainActivity main, String name) {
        ListView list = list(main);
        // A ListView has no child views until it is measured and laid out. An exact 480 by 2000
        // pass makes it create the rows that fit, and only those rows are searched, so a name
        // further down returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The unread count a row shows, "" when none. */
    public static String badge(MainActivity main, String name) {
        // Throws a NullPointerException when no shown row has that name, because row then returns
        // null.
        TextView unread = (TextView) row(main, name).findViewById(R.id.recent_unread_num);
        // Visibility decides the result rather than the text, so a hidden badge that still holds
        // an old count reads as "".
        return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
    }

    /** Taps the list's footer, which loads the next page. */
    public static void loadMore(MainActivity main) {
        // The last adapter position is taken to be the footer. getView builds a fresh view for it,
        // and the click goes to that view's first child.
        ListView list = list(main);
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** A finger pulls the list down past the header and lets go. */
    public static void pull(ListView list) {
        // The finger goes down at y 10 and then moves from 50 to 410 in 40-pixel steps, ten moves
        // in all, so the drag crosses the header gradually before ACTION_UP at 410 releases it.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 50; y <= 410; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 410, 0));
    }

    @Test
    public void peopleTabShowsClientsThenAgentsAndAddsOfTheShownKind() {
        TestApp.login("13800000001", "123456");
        MainActivity main = openPeopleTab().get();
        // The default tab lists clients; waiting for a known client name makes sure the first page
        // has arrived before the tab is switched.
        TestApp.waitFor(() -> rows(main).contains("陈先生"));
        main.findViewById(R.id.jingjiren).performClick();
        // Once jingjiren is clicked, agents must be listed and the client row must be gone, which
        // shows the list was replaced rather than appended to.
        TestApp.waitFor(() -> rows(main).contains("李娜,"));
        assertFalse(rows(main).contains("陈先生"));
        main.findViewById(R.id.jiahao).performClick();
        // jiahao starts AddPeopleActivity for a result. TYPE "2" must match the jingjiren tab that
        // is shown, and 10000 is the request code it must use.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddPeopleActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("2", next.intent.getStringExtra("TYPE"));
        assertEquals(10000, next.requestCode);
    }

    @Test
    public void listLoadsMoreOnTheFooterAndPullingRefreshesPageOne() {
        TestApp.newUser();
        // Eleven contacts are one more than a page holds. Waiting for 10 rows checks the page
        // size, the footer brings in the eleventh row, and pulling reloads page one so the count
        // drops back to 10. %04d gives distinct 11-digit mobiles, from 13900000000 to 13900000010.
        for (int i = 0; i < 11; i++) {
            addContact(1, "客户" + i, String.format("1390000%04d", i));
        }
        MainActivity main = openPeopleTab().get();
        TestApp.waitFor(() -> rows(main).split(",").length == 10);
        loadMore(main);
        TestApp.waitFor(() -> rows(main).split(",").length == 11);
        pull(list(main));
        TestApp.waitFor(() -> rows(main).split(",").length == 10);
    }

    @Test
    public void unreadCountsComeFromEachPeersChatAndReadingClearsThemAndTheDot() {
        TestApp.newUser();
        // Nine filler agents plus two named ones make 11, one past a page, so the later loadMore
        // rebuilds the rows after the chat has been closed.
        for (int i = 0; i < 9; i++) {
            addContact(2, "经纪人" + i, String.format("1390001%04d", i));
        }
        addContact(2, "李娜", "13800000002");
        addContact(2, "王强", "13800000003");
        ActivityController<MainActivity> controller = openPeopleTab();
        MainActivity main = controller.get();
        // The IM messages go out before the tab switch: two from agent_1002, the peer of 李娜's
        // mobile 13800000002, and one from agent_1004. 李娜's row must show 2, while 王强's row must
        // show no badge.
        TIMManager.getInstance().deliver("agent_1002", "一");
        TIMManager.getInstance().deliver("agent_1002", "二");
        TIMManager.getInstance().deliver("agent_1004", "三");
        main.findViewById(R.id.jingjiren).performClick();
        ShadowLooper.idleMainLooper();
        TestApp.waitFor(() -> rows(main).startsWith("王强,李娜,"));
        assertEquals("2", badge(main, "李娜"));
        assertEquals("", badge(main, "王强"));
        // msg_prompt is the dot named in the test: it is visible while messages are unread and
        // must be GONE once the chat has been read and the screen resumes.
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_prompt).getVisibility());

        row(main, "李娜").findViewById(R.id.liaotian).performClick();
        // Running the chat activity through its whole lifecycle, from the intent the liaotian
        // button started, is how the test reads the conversation. The badge is then checked after
        // loadMore rebuilds the rows, and again after a pause and resume.
        Robolectric.buildActivity(ChatNewActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
        loadMore(main);
        TestApp.waitFor(() -> rows(main).split(",").length == 11);
        assertEquals("", badge(main, "李娜"));
        controller.pause().resume();
        TestApp.waitFor(() -> main.findViewById(R.id.msg_prompt).getVisibility() == View.GONE);
        assertEquals("", badge(main, "李娜"));
        TestApp.answered();
    }

    @Test
    public void restoredScreenKeepsItsTabAndAddType() {
        TestApp.login("13800000001", "123456");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The fragment is hosted in a plain FragmentActivity, so recreate rebuilds it from its
        // saved state without MainActivity's own tab handling.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new People_Fragment()).commit();
        for (int tab : new int[] {R.id.lianxiren, R.id.jingjiren}) {
            ShadowLooper.idleMainLooper();
            host.get().findViewById(tab).performClick();
            host.recreate();
            ShadowLooper.idleMainLooper();
            TextView shown = (TextView) host.get().findViewById(tab);
            // After recreate, the clicked tab must still use the top_bar colour, and jiahao must
            // send the matching TYPE: "1" for lianxiren and "2" for jingjiren.
            assertEquals(host.get().getResources().getColor(R.color.top_bar), shown.getCurrentTextColor());
            host.get().findViewById(R.id.jiahao).performClick();
            assertEquals(tab == R.id.lianxiren ? "1" : "2", shadowOf(host.get()).getNextStartedActivity().getStringExtra("TYPE"));
        }
        TestApp.answered();
    }

    @Test
    public void emptyAndOfflineListsSayWhy() {
        TestApp.newUser();
        ActivityController<MainActivity> controller = openPeopleTab();
        MainActivity main = controller.get();
        View people = main.findViewById(R.id.fl_chilid);
        TextView empty = (TextView) people.findViewById(R.id.lin_mat_txt);
        // A non-null adapter shows the first answer has come back. A new user has no contacts, so
        // the empty block must be visible with its text.
        TestApp.waitFor(() -> list(main).getAdapter() != null);
        assertEquals(View.VISIBLE, people.findViewById(R.id.lin_mat_content).getVisibility());
        assertEquals("暂无联系人", empty.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, pausing and resuming makes the fragment load again, and the same
        // text view must then carry the network message instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals("网络异常，请检查网络配置", empty.getText().toString());
    }
}
