/*
 * Checks the red packet screen for a user who has packets and for an agent who has none. The
 * helpers build rows straight from the adapter rather than from laid-out children, so any position
 * can be read. open clicks a row and requires a WebActivity intent, and text reads a hidden
 * TextView as "". The personal tab is shown first; hb_qiye switches the same list to company
 * packets, whose pages and share links carry their own hid and activity id.
 */
package com.pridelio.agentchat.rebuild.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.rebuild.home.WebActivity;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyRedPacketActivityTest {

    private MyRedPacketActivity screen;
    private ListView list;

    private View row(int position) {
        // A new view is built on every call, so two calls for the same position return different
        // objects and nothing set on one carries over to the other.
        return list.getAdapter().getView(position, null, list);
    }

    private Intent open(int position) {
        // The position is also passed as the id, so the list's item click listener sees the same
        // number twice.
        list.performItemClick(row(position), position, position);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private String text(View row, int id) {
        View view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void personalAndCompanyPacketsOpenTheirPagesAndShare() {
        TestApp.login("13800000001", "123456");
        screen = Robolectric.buildActivity(MyRedPacketActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.list_hb);
        TestApp.waitFor(() -> list.getAdapter() != null);
        // The user has three personal packets: a shareable one, one whose state shows review
        // pending and whose click leads to the pay page with its order and amount, and a closed
        // one without a share button.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("海淀云璟分享红包", text(row(0), R.id.hb_item_name));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.hb_item_share).getVisibility());
        assertEquals("待审核", text(row(1), R.id.hb_item_state));
        assertEquals("已关闭", text(row(2), R.id.hb_item_state));
        assertEquals(View.GONE, row(2).findViewById(R.id.hb_item_share).getVisibility());

        Intent pay = open(1);
        assertEquals("申请充值", pay.getStringExtra("title"));
        assertTrue(pay.getStringExtra("url").endsWith("hongbao_pay.html?hb_order=HB9002&hb_amount=200"));
        Intent detail = open(0);
        assertEquals("海淀云璟", detail.getStringExtra("title"));
        assertTrue(detail.getStringExtra("url").contains("marketing_detail.html?hid=101&user_id=1001&"));
        row(0).findViewById(R.id.hb_item_share).performClick();
        // The share is read from ShareAction.last; its target url must carry hid 101, activity
        // HB9001 and user 1001, the ids of the first packet.
        assertTrue(ShareAction.last.getTargetUrl().contains("xinfanglianjieqi.html?hid=101&activityId=HB9001&user_id=1001&"));

        screen.findViewById(R.id.hb_qiye).performClick();
        TestApp.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("国贸中心公馆企业红包", text(row(0), R.id.hb_item_name));
        // Company rows also show a receive time; only its prefix is checked, so the test does not
        // depend on the exact day.
        assertTrue(text(row(0), R.id.hb_item_time).startsWith("领取时间：2024-"));
        Intent company = open(0);
        assertEquals("国贸中心公馆", company.getStringExtra("title"));
        assertTrue(company.getStringExtra("url").contains("hid=102&user_id=1001&"));
        row(0).findViewById(R.id.hb_item_share).performClick();
        assertTrue(ShareAction.last.getTargetUrl().contains("hid=102&activityId=HB9101&user_id=1001&"));
    }

    @Test
    public void agentWithoutPacketsSeesTheEmptyTipOnBothTabs() {
        TestApp.login("13800000003", "654321");
        screen = Robolectric.buildActivity(MyRedPacketActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.list_hb);
        View tip = screen.findViewById(R.id.select_hb_tip_rl);
        TestApp.answered();
        // With no packets the tip replaces the list, and the company tab must show the same state.
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        screen.findViewById(R.id.hb_qiye).performClick();
        TestApp.answered();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
