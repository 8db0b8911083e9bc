/*
 * Exercises the settings screen after a login. It checks the version label, the cache size and its
 * clearing, the push switch slid both ways, and the intents started by the remaining entries. A
 * 2048-byte file is written into the app's cache directory before the screen opens, so the size
 * label has a known value to show.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.tools.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    /**
     * Sends a down event at x=1 and then an up event at toX to the same view, which the switch
     * asserts below treat as a slide to that position.
     */
    private void slide(View slip, float toX) {
        slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 1, 0));
    }

    @Test
    public void settingsSwitchPushClearCacheAndOpenPages() throws IOException {
        TestApp.login("13800000001", "123456");
        File cached = new File(MyApplication.getInstance().getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) screen.findViewById(R.id.text_version)).getText().toString());
        TextView size = (TextView) screen.findViewById(R.id.text_cache);
        // The 2048 written bytes divided by 1024 give 2.00, shown with two decimals and the KB
        // suffix.
        assertEquals("2.00KB", size.getText().toString());
        screen.findViewById(R.id.clear_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the clearing queued on the main looper, so that the label and the file
        // are read only after the clearing has finished.
        ShadowLooper.idleMainLooper();
        assertEquals("0K", size.getText().toString());
        assertFalse(cached.exists());

        View push = screen.findViewById(R.id.slipbutton_message);
        // Sliding to the far right turns push off, and the screen records this by saving true
        // under jpushSwitch. Sliding back to 0 saves false, so a true flag means off.
        slide(push, 1000);
        assertEquals("已关闭消息推送！", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceUtils.getBoolean("jpushSwitch"));
        slide(push, 0);
        assertEquals("已打开消息推送！", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.getBoolean("jpushSwitch"));

        // TestApp.click returns the intent the click started. The rule and help pages take their
        // address and title as extras, while complaint and password entries are checked by their
        // target class.
        Intent rule = TestApp.click(screen, R.id.rule_text);
        assertEquals(ApiUrls.ruleUrl, rule.getStringExtra("url"));
        assertEquals("法律声明", rule.getStringExtra("title"));
        Intent help = TestApp.click(screen, R.id.help_text);
        assertEquals(ApiUrls.helpUrl, help.getStringExtra("url"));
        assertEquals("用户帮助", help.getStringExtra("title"));
        assertEquals(TousuActivity.class.getName(), TestApp.click(screen, R.id.tou_su).getComponent().getClassName());
        assertEquals(SetPassActivity.class.getName(), TestApp.click(screen, R.id.lin_set_passw).getComponent().getClassName());
    }
}
