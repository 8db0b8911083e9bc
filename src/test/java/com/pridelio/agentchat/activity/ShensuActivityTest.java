/*
 * Fills the appeal form one field at a time and checks the message that each missing or bad field
 * gives. It then checks that a complete appeal reaches the backend's appeals table together with
 * its uploaded picture. A second test sends a phone number that the screen lets through, and
 * expects the server's reason as a toast while the form stays open.
 */
package com.pridelio.agentchat.activity;

import static com.pridelio.agentchat.TestApp.submit;
import static com.pridelio.agentchat.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.tools.PortraitShensuActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShensuActivityTest {

    @Test
    public void appealAsksForEachFieldThenUploadsAndSubmits() {
        TestApp.login("13800000001", "123456");
        ShensuActivity screen = Robolectric.buildActivity(ShensuActivity.class).setup().get();
        assertEquals("请填写姓名", submit(screen, R.id.regist_button));
        type(screen, R.id.set_name, "张伟");
        assertEquals("请请填写手机号码", submit(screen, R.id.regist_button));
        type(screen, R.id.set_phone, "13800000001");
        // Seventeen digits, one short of an 18-character identity number, so the number is refused
        // before the full value is typed.
        type(screen, R.id.set_md, "11010519900307123");
        assertEquals("请填写正确的身份证号码", submit(screen, R.id.regist_button));
        type(screen, R.id.set_md, "110105199003071239");
        assertEquals("请填写工号", submit(screen, R.id.regist_button));
        type(screen, R.id.set_brokerno, "ZY0002");
        assertEquals("请上传身份认证照片", submit(screen, R.id.regist_button));

        // Attaches an ID photo through the named picker screen; without it, the form stops at the
        // photo message above.
        TestApp.pickPhoto(screen, R.id.id_card, PortraitShensuActivity.class);
        // The row count is taken before submitting, so the new row can be found at index before
        // whatever earlier tests have added.
        int before = TestApp.server().table("appeals").size();
        submit(screen, R.id.regist_button);
        TestApp.waitFor(screen::isFinishing);
        assertEquals("申诉已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        List<Map<String, Object>> appeals = TestApp.server().table("appeals");
        assertEquals(before + 1, appeals.size());
        assertEquals("ZY0002", appeals.get(before).get("job_number"));
        // The picture column holds the name the server stored the upload under, and a non-empty
        // byte array shows that the file arrived.
        assertTrue(TestApp.server().uploaded((String) appeals.get(before).get("picture")).length > 0);
    }

    @Test
    public void rejectedAppealShowsTheServersReasonAndStays() {
        TestApp.login("13800000001", "123456");
        ShensuActivity screen = Robolectric.buildActivity(ShensuActivity.class).setup().get();
        type(screen, R.id.set_name, "张伟");
        // A five-digit phone passes the screen's own checks, so the request reaches the server,
        // and the server's rejection text is what the toast must show.
        type(screen, R.id.set_phone, "12345");
        type(screen, R.id.set_md, "110105199003071239");
        type(screen, R.id.set_brokerno, "ZY0002");
        TestApp.pickPhoto(screen, R.id.id_card, PortraitShensuActivity.class);
        submit(screen, R.id.regist_button);
        TestApp.waitFor(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
