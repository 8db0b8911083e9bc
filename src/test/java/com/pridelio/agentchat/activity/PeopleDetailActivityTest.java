/*
 * Tests the contact detail screen for an agent contact and a client contact. Each is created for a
 * fresh user through the PeopleFragmentTest helpers and opened from its row on the main screen's
 * people tab. The detail screen's edit button finishes it and starts the add-people screen in edit
 * mode. Save and delete there change the test server's contacts table, which is read back filtered
 * by mobile. Each mobile gets a time-based suffix so that runs do not collide.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.fragment.PeopleFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PeopleDetailActivityTest {

    /** A new user's only contact, opened from its row in the list. */
    private static PeopleDetailActivity openDetail(int group, String name, String mobile) {
        TestApp.newUser();
        PeopleFragmentTest.addContact(group, name, mobile);
        MainActivity main = PeopleFragmentTest.openPeopleTab().get();
        // Contacts of group 2 are listed only after switching to the jingjiren tab; the looper is
        // idled so that the switch takes effect.
        if (group == 2) {
            main.findViewById(R.id.jingjiren).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The list must show exactly this one name, which holds because the user is new.
        TestApp.waitFor(() -> PeopleFragmentTest.rows(main).equals(name + ","));
        PeopleFragmentTest.row(main, name).performClick();
        return TestApp.next(main, PeopleDetailActivity.class);
    }

    private static List<Map<String, Object>> contacts(String mobile) {
        return TestApp.server().table("contacts").stream().filter(c -> mobile.equals(c.get("mobile"))).collect(Collectors.toList());
    }

    private static AddPeopleActivity edit(PeopleDetailActivity detail) {
        detail.findViewById(R.id.title_right).performClick();
        assertTrue(detail.isFinishing());
        return TestApp.next(detail, AddPeopleActivity.class);
    }

    @Test
    public void detailShowsTheAgentCallsAndSavesAnEdit() {
        // The last four digits of the current millis form the suffix, zero-padded, so a time
        // ending in 120007 gives 0007.
        String mobile = String.format("1370000%04d", System.currentTimeMillis() % 10000);
        PeopleDetailActivity detail = openDetail(2, "王经纪", mobile);
        assertTrue(TestApp.texts(detail).contains("经纪人详情\n编辑\n姓名\n王经纪\n手机号\n" + mobile
                + "\n地区\n北京市-北京市-朝阳区\n门店\n测试门店\n备注\n老朋友"));
        // Tapping call starts ACTION_CALL with a tel: URI of the contact's mobile.
        detail.findViewById(R.id.callphone).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + mobile, call.getDataString());

        AddPeopleActivity add = edit(detail);
        assertTrue(TestApp.texts(add).contains("编辑经纪人"));
        TestApp.type(add, R.id.edit_beizhu, "已成交");
        add.findViewById(R.id.baocun_button).performClick();
        TestApp.waitFor(add::isFinishing);
        Map<String, Object> saved = contacts(mobile).get(0);
        // Exactly one row with that mobile must remain, which shows the edit changed the row in
        // place rather than adding a copy.
        assertEquals(1, contacts(mobile).size());
        assertEquals("王经纪|已成交|北京市|北京市|朝阳区|测试门店", saved.get("name") + "|" + saved.get("comment") + "|"
                + saved.get("province") + "|" + saved.get("city") + "|" + saved.get("district") + "|" + saved.get("address"));
    }

    @Test
    public void deletingFromTheEditScreenRemovesTheContact() {
        String mobile = String.format("1360000%04d", System.currentTimeMillis() % 10000);
        AddPeopleActivity add = edit(openDetail(1, "赵客户", mobile));
        // The delete button is visible in edit mode.
        assertEquals(View.VISIBLE, add.findViewById(R.id.delete_btn).getVisibility());
        add.findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting asks for confirmation. After the positive button the screen closes, the success
        // toast shows and no row with that mobile remains.
        TestApp.waitFor(add::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contacts(mobile).size());
    }

    @Test
    public void detailOpensWithoutAType() {
        // No type extra is given, yet the screen must still open and show the name.
        Intent intent = new Intent().putExtra("name", "钱客户");
        assertTrue(TestApp.texts(Robolectric.buildActivity(PeopleDetailActivity.class, intent).setup().get()).contains("钱客户"));
    }
}
