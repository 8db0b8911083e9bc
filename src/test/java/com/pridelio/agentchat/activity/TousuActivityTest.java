package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.tools.Portrait_touxiangActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TousuActivityTest {

    /** Taps the picture on the screen, picks a gallery photo in the Portrait picker it opens, crops it and
     *  waits for the upload, then hands the picker's result back to the screen. */
    public static void uploadPhoto(Activity screen, int pictureId) {
        screen.findViewById(pictureId).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        Portrait_touxiangActivity picker;
        try {
            picker = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Portrait_touxiangActivity.class), open).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.MediaColumns.DISPLAY_NAME, "a.jpg");
        Uri picture = picker.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        picker.gallery(null);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        TestApp.waitFor(picker::isFinishing);
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void complaintWithPictureIsSubmitted() {
        TestApp.login("13800000001", "123456");
        TousuActivity screen = Robolectric.buildActivity(TousuActivity.class).setup().get();
        screen.findViewById(R.id.regist_button).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((TextView) screen.findViewById(R.id.set_content)).setText("地图定位不准");
        ((TextView) screen.findViewById(R.id.set_phone)).setText("13900000099");
        uploadPhoto(screen, R.id.id_card);
        int before = TestApp.server().table("feedback").size();
        screen.findViewById(R.id.regist_button).performClick();
        TestApp.waitFor(screen::isFinishing);
        assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> feedback = TestApp.server().table("feedback");
        assertEquals(before + 1, feedback.size());
        Map<String, Object> row = feedback.get(before);
        assertEquals("地图定位不准", row.get("content"));
        assertEquals("13900000099", row.get("mobile"));
        assertTrue(TestApp.server().uploaded((String) row.get("image")).length > 0);
    }
}
