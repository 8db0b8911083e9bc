/*
 * Fills registration step 3 for a freshly created account. The avatar and the ID photo go through
 * their portrait pickers, and each upload is acknowledged by the pending-review toast. Sex, name
 * and ID number are then set. A wrong ID number must be refused, while a valid one saves the
 * profile and starts the main screen. The saved account's fields are then read back from the test
 * server.
 */
package com.pridelio.agentchat.activity;

import static com.pridelio.agentchat.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.tools.PortraitActivity;
import com.pridelio.agentchat.tools.Portrait_touxiangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Registration step 3, started as step 2 starts it: avatar and ID photo through the pickers, sex, name, ID number. */
@RunWith(RobolectricTestRunner.class)
public class Regist_ZiliaoEditActivityTest {

    @Test
    public void profileWithPicturesGoesToMain() {
        TestApp.newAccount("13712340031", "abc123");
        Regist_ZiliaoEditActivity form = Robolectric.buildActivity(Regist_ZiliaoEditActivity.class).setup().get();
        TestApp.pickPhoto(form, R.id.rl_avatar, Portrait_touxiangActivity.class);
        assertEquals("上传成功，请等待审核通过", ShadowToast.getTextOfLatestToast());
        TestApp.pickPhoto(form, R.id.id_card, PortraitActivity.class);
        assertEquals("上传成功，请等待审核通过", ShadowToast.getTextOfLatestToast());

        TestApp.choose(form, R.id.set_sex, 0);
        type(form, R.id.set_name, "陈晨");
        type(form, R.id.set_md, "110105198801011234");
        // The two ID numbers differ only in their last character; the first is refused with the
        // ID-format message, and no save takes place.
        assertEquals("请填写正确的身份证号码", TestApp.submit(form, R.id.regist_button));

        type(form, R.id.set_md, "110105198801011236");
        form.findViewById(R.id.regist_button).performClick();
        TestApp.waitFor(form::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> account = TestApp.server().account("13712340031");
        assertEquals("陈晨", account.get("name"));
        // Sex option index 0 is stored as 1.
        assertEquals("1", account.get("sex"));
        assertEquals("110105198801011236", account.get("id_number"));
        // The avatar and the ID image are checked only by a fragment of their stored paths, each
        // under its own upload folder.
        assertTrue(String.valueOf(account.get("avatar")).contains("/Uploads/1006/"));
        assertTrue(String.valueOf(account.get("id_image")).contains("/Uploads/1002/"));
    }
}
