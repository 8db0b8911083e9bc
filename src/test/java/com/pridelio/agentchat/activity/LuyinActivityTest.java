/*
 * Exercises the voice-note screen. Start creates a new file in external storage, and a timer then
 * ticks every second and stops the recording by itself at sixty seconds. Play swaps the play and
 * pause buttons until playback ends, and upload sends the file with its house id, length and user
 * id to the test server. Other tests cover storage where no file can be created and the release of
 * the timer handler and media players on stop, replay and destroy; these are read through
 * reflection on the fields timerHandler, audioFile and player. Playback lengths come from
 * ShadowMediaPlayer media info registered per file path.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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
        // External storage is marked mounted before the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent().putExtra("houseid", "207").putExtra("userid", "1001");
        LuyinActivity screen = Robolectric.buildActivity(LuyinActivity.class, intent).setup().get();

        // A snapshot of the folder taken before start lets the filter below find exactly the file
        // that start created.
        List<File> earlier = Arrays.asList(Environment.getExternalStorageDirectory().listFiles());
        screen.findViewById(R.id.lu_startt).performClick();
        File[] recorded = Environment.getExternalStorageDirectory().listFiles(file -> !earlier.contains(file));
        assertEquals(1, recorded.length);
        // Known bytes are written into the recorded file so that the uploaded content can be
        // compared byte for byte below.
        byte[] voice = "RIFF voice note".getBytes("UTF-8");
        try (FileOutputStream microphone = new FileOutputStream(recorded[0])) {
            microphone.write(voice);
        }
        // Three seconds of looper time move the timer to 0:03, shown as minutes and zero-padded
        // seconds.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("0:03", ((TextView) screen.findViewById(R.id.jishi)).getText().toString());
        screen.findViewById(R.id.lu_stop).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shagchuan).getVisibility());

        // Registers a 3000 ms length for the file's path so the shadow player can play it. Idling
        // four seconds then lets playback finish and the play button return.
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
        // The saved length is 3, matching the three ticks before stop, and hid and user_id come
        // from the intent extras.
        assertEquals("207|3|1001", note.get("hid") + "|" + note.get("time_length") + "|" + note.get("user_id"));
        // The bytes stored under the saved url must equal those written into the recording file.
        assertArrayEquals(voice, TestApp.server().uploaded(String.valueOf(note.get("url"))));
        recorded[0].delete();
    }

    @Test
    public void recordingStopsOnItsOwnAtSixtySeconds() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LuyinActivity screen = Robolectric.buildActivity(LuyinActivity.class).setup().get();
        screen.findViewById(R.id.lu_startt).performClick();
        // At 59 seconds recording is still running. By 62 the timer has read 1:00 and stopped
        // itself, hiding stop and showing upload.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lu_stop).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("1:00", ((TextView) screen.findViewById(R.id.jishi)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.lu_stop).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shagchuan).getVisibility());
    }

    /** No file can be made in the storage folder: starting and stopping keep the screen. */
    @Test
    public void startWhereNoFileCanBeMade() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage points at a folder that is never created, so the recording file cannot be made
        // there.
        ShadowEnvironment.setExternalStorageDirectory(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone").toPath());
        LuyinActivity screen = Robolectric.buildActivity(LuyinActivity.class).setup().get();
        screen.findViewById(R.id.lu_startt).performClick();
        screen.findViewById(R.id.lu_stop).performClick();
        // After start and stop, the start button is still shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lu_startt).getVisibility());
    }

    /** Stopping ends the timer's tick; playing again frees the earlier player; closing frees the rest. */
    @Test
    public void stopPlayAgainAndCloseReleaseWhatTheScreenHeld() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<LuyinActivity> controller = Robolectric.buildActivity(LuyinActivity.class).setup();
        LuyinActivity screen = controller.get();
        // The handler is read before recording so that its pending tick messages can be checked
        // after stop and after destroy.
        Handler tick = ReflectionHelpers.getField(screen, "timerHandler");
        screen.findViewById(R.id.lu_startt).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(R.id.lu_stop).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two seconds after stop, no tick may be pending, which shows that stopping does not
        // reschedule the tick.
        assertFalse(tick.hasMessages(1));

        File recorded = ReflectionHelpers.getField(screen, "audioFile");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        screen.findViewById(R.id.lu_bofang).performClick();
        MediaPlayer first = ReflectionHelpers.getField(screen, "player");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Playing again while the first player is still running must release that player, leaving
        // its shadow in the END state.
        screen.findViewById(R.id.lu_bofang).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = ReflectionHelpers.getField(screen, "player");

        screen.findViewById(R.id.lu_startt).performClick();
        // Recording is started again and the lifecycle is then run through destroy. No tick may
        // remain, and the second player must end up released.
        controller.pause().stop().destroy();
        assertFalse(tick.hasMessages(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        recorded.delete();
    }
}
