/*
 * Submits a complaint with content, a contact number and a picture, after first checking that
 * empty content is refused. It then reads the backend's feedback table to confirm the stored row
 * and the uploaded image.
 */
package com.pridelio.agentchat.activity;

import static com.pridelio.agentchat.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.tools.PortraitTousuActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TousuActivityTest {

    @Test
    public void complaintWithPictureIsSubmitted() {
        TestApp.login("13800000001", "123456");
        TousuActivity screen = Robolectric.buildActivity(TousuActivity.class).setup().get();
        assertEquals("请填写反馈内容", TestApp.submit(screen, R.id.regist_button));

        type(screen, R.id.set_content, "地图定位不准");
        type(screen, R.id.set_phone, "13900000099");
        TestApp.pickPhoto(screen, R.id.id_card, PortraitTousuActivity.class);
        // Counting the rows before the click lets the new row be read at index before, whatever
        // earlier tests stored.
        int before = TestApp.server().table("feedback").size();
        screen.findViewById(R.id.regist_button).performClick();
        // The screen finishes only after the server has answered, so the toast and the table are
        // read after this wait.
        TestApp.waitFor(screen::isFinishing);
        assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> feedback = TestApp.server().table("feedback");
        assertEquals(before + 1, feedback.size());
        Map<String, Object> row = feedback.get(before);
        assertEquals("地图定位不准", row.get("content"));
        assertEquals("13900000099", row.get("mobile"));
        // The image column names the stored upload, and non-empty bytes show that the picture
        // itself reached the server.
        assertTrue(TestApp.server().uploaded((String) row.get("image")).length > 0);
    }
}
