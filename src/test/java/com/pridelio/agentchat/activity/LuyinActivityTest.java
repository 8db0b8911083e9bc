package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LuyinActivityTest {

    /** The screen's VM policy would end every later test's process on any leak it detects there. */
    @After
    public void laxPolicy() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    @Test
    public void recordPlayAndUploadAVoiceNote() throws Exception {
        TestApp.login("13800000001", "123456");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent().putExtra("houseid", "207").putExtra("userid", "1001");
        LuyinActivity screen = Robolectric.buildActivity(LuyinActivity.class, intent).setup().get();

        List<File> earlier = Arrays.asList(Environment.getExternalStorageDirectory().listFiles());
        screen.findViewById(R.id.lu_startt).performClick();
        File[] recorded = Environment.getExternalStorageDirectory().listFiles(file -> !earlier.contains(file));
        assertEquals(1, recorded.length);
        byte[] voice = "RIFF voice note".getBytes("UTF-8");
        try (FileOutputStream microphone = new FileOutputStream(recorded[0])) {
            microphone.write(voice);
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("0:03", ((TextView) screen.findViewById(R.id.jishi)).getText().toString());
        screen.findViewById(R.id.lu_stop).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shagchuan).getVisibility());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded[0].getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        screen.findViewById(R.id.lu_bofang).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lu_pause).getVisibility());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lu_bofang).getVisibility());

        int before = TestApp.server().table("uploads").size();
        screen.findViewById(R.id.shagchuan).performClick();
        TestApp.waitFor(screen::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> uploads = TestApp.server().table("uploads");
        assertEquals(before + 1, uploads.size());
        Map<String, Object> note = uploads.get(before);
        assertEquals("207|3|1001", note.get("hid") + "|" + note.get("time_length") + "|" + note.get("user_id"));
        assertArrayEquals(voice, TestApp.server().uploaded(String.valueOf(note.get("url"))));
        recorded[0].delete();
    }

    @Test
    public void recordingStopsOnItsOwnAtSixtySeconds() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LuyinActivity screen = Robolectric.buildActivity(LuyinActivity.class).setup().get();
        screen.findViewById(R.id.lu_startt).performClick();
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lu_stop).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("1:00", ((TextView) screen.findViewById(R.id.jishi)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.lu_stop).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shagchuan).getVisibility());
    }
}
