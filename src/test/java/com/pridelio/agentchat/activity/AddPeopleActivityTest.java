/*
 * Tests the add-contact form end to end against the backend. Filling every field saves a contact
 * row that the server's table shows, and returns result code 10000 to the people tab, which then
 * reloads its list. The form's own checks and the server's refusal of a duplicate keep the screen
 * open without saving. Dialogs are driven through Robolectric's record of the latest alert dialog.
 */
package com.pridelio.agentchat.activity;

import static com.pridelio.agentchat.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.fragment.PeopleFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddPeopleActivityTest {

    /**
     * Skips the loading dialog, a ProgressDialog that is also an AlertDialog, and waits until a
     * choice dialog is up and showing.
     */
    private static AlertDialog shownDialog() {
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void addedAgentIsSavedAndTheAgentListReloads() {
        String me = TestApp.newUser();
        // The tap on jingjiren switches the people tab's list, whose adapter is set only once the
        // server answers.
        MainActivity main = PeopleFragmentTest.openPeopleTab().get();
        main.findViewById(R.id.jingjiren).performClick();
        ShadowLooper.idleMainLooper();
        TestApp.waitFor(() -> PeopleFragmentTest.list(main).getAdapter() != null);
        main.findViewById(R.id.jiahao).performClick();
        // Taken from the for-result queue so the same intent can be answered later with
        // receiveResult.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        AddPeopleActivity add = Robolectric.buildActivity(AddPeopleActivity.class, next.intent).setup().get();
        assertEquals("添加经纪人", ((TextView) add.findViewById(R.id.title_name)).getText().toString());

        type(add, R.id.edit_name, "王经纪");
        type(add, R.id.edit_phone, "13800000003");
        type(add, R.id.edit_beizhu, "同小区");
        add.findViewById(R.id.lin_diqu).performClick();
        // Accepts the region dialog as it opens; the assertion after shows the preselected
        // province, city and district joined into the address.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("北京市北京市东城区", ((TextView) add.findViewById(R.id.edit_address)).getText().toString());
        type(add, R.id.edit_mendian, "示例门店");
        add.findViewById(R.id.baocun_button).performClick();
        TestApp.waitFor(add::isFinishing);
        // 10000 is the code handed back to the main screen below to make the list reload.
        assertEquals(10000, shadowOf(add).getResultCode());

        Object owner = TestApp.server().account(me).get("id");
        // A new user owns no other contact, so the first row owned by this account is the one just
        // saved.
        Map<String, Object> saved = TestApp.server().table("contacts").stream().filter(c -> owner.equals(c.get("owner"))).findFirst().get();
        // Province and district come from the region dialog; the city is not among the checked
        // columns.
        assertEquals("[2, 王经纪, 13800000003, 同小区, 北京市, 东城区, 示例门店]", List.of(saved.get("group_id"), saved.get("name"),
                saved.get("mobile"), saved.get("comment"), saved.get("province"), saved.get("district"), saved.get("address")).toString());

        // Delivers the form's result to the main screen as the system would; the list then shows
        // exactly the one new name.
        shadowOf(main).receiveResult(next.intent, 10000, null);
        TestApp.waitFor(() -> PeopleFragmentTest.rows(main).equals("王经纪,"));
    }

    @Test
    public void formChecksNameAndPhoneAndShowsTheServersRefusal() {
        TestApp.newUser();
        PeopleFragmentTest.addContact(1, "陈先生", "13900000011");
        // With TYPE "1" the lin_mendian row starts hidden.
        AddPeopleActivity add = Robolectric.buildActivity(AddPeopleActivity.class, new Intent().putExtra("TYPE", "1")).setup().get();
        assertEquals(View.GONE, add.findViewById(R.id.lin_mendian).getVisibility());
        // Counted before the tries, so the refused save can be shown to add no row.
        int contacts = TestApp.server().table("contacts").size();

        add.findViewById(R.id.baocun_button).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_name, "测试");
        // An empty number, a ten-digit one and one starting with 12 all fail the local check with
        // the same toast, before any request is sent.
        for (String phone : new String[] {"", "1390000001", "12900000011"}) {
            type(add, R.id.edit_phone, phone);
            add.findViewById(R.id.baocun_button).performClick();
            assertEquals(phone, "请填写手机号码", ShadowToast.getTextOfLatestToast());
        }
        type(add, R.id.edit_phone, "13900000011");
        add.findViewById(R.id.baocun_button).performClick();
        // The same number as the contact added above, so the server refuses it and the toast
        // carries its message.
        TestApp.waitFor(() -> "该联系人已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(contacts, TestApp.server().table("contacts").size());

        add.findViewById(R.id.people_type).performClick();
        // Item 1 of the type dialog switches the form to the other type, which shows both extra
        // rows.
        shadowOf(shownDialog()).clickOnItem(1);
        assertEquals("经纪人", ((TextView) add.findViewById(R.id.people_type)).getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.lin_mendian).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.lin_diqu).getVisibility());
    }
}
