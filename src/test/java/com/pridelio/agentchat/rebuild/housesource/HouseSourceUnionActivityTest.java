package com.pridelio.agentchat.rebuild.housesource;

import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.houseTab;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.rows;
import static com.pridelio.agentchat.rebuild.housesource.HouseSourceReFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.activity.AddagentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HouseSourceUnionActivityTest {

    @Test
    public void anAgentPickedFromTheBrokersIsAddedAndDeleted() {
        MainActivity main = houseTab("13800000001", "123456").get();
        ListView list = SecondHouseReFragmentTest.open(main);
        HouseSourceDetailActivity detail = HouseSourceDetailActivityTest.detail(main, list, "万柳书院南北通透三房", "二手房详情");
        WebView page = detail.findViewById(R.id.pwv_webView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://houses.example/old_house_detail.html#union=201");
        Intent unionIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        HouseSourceUnionActivity union = Robolectric.buildActivity(HouseSourceUnionActivity.class, unionIntent).setup().get();
        TextView tip = union.findViewById(R.id.housesource_union_nodata_tip_tv);
        TestApp.waitFor(tip::isShown);
        assertEquals("暂未添加联卖经纪人点击“+”添加", tip.getText().toString());

        union.findViewById(R.id.iv_title_right_search).performClick();
        Intent pickIntent = shadowOf(union).getNextStartedActivityForResult().intent;
        AddagentActivity picker = Robolectric.buildActivity(AddagentActivity.class, pickIntent).setup().get();
        ListView brokers = picker.findViewById(R.id.addagent_lv);
        for (int i = 0; i < 20; i++) { HouseSourceReFragmentTest.settle(); try { Thread.sleep(100); } catch (Exception e) { } }
        System.out.println("DBG brokers=" + rows(brokers) + " shown=" + brokers.isShown() + " count=" + brokers.getAdapter().getCount() + " " + brokers.getVisibility());
        TestApp.waitFor(() -> rows(brokers).contains("孙经理 13900000021"));
        tap(brokers, "孙经理");
        assertTrue(picker.isFinishing());
        shadowOf(union).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ListView agents = union.findViewById(R.id.housesource_union_listview);
        TestApp.waitFor(() -> rows(agents).equals("孙经理 13900000021 删除 \n"));
        assertEquals("添加成功!!!", ShadowToast.getTextOfLatestToast());

        tap(agents, "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(tip::isShown);
        assertEquals("删除成功!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("暂未添加联卖经纪人点击“+”添加", tip.getText().toString());

        tap(union.findViewById(R.id.union_ok_rl), "保存");
        shadowOf(detail).receiveResult(unionIntent, shadowOf(union).getResultCode(), null);
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
