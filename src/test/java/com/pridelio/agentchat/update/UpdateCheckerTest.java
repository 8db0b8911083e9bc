/*
 * Robolectric tests of the update check, run against the test server, which offers version 1.1.0.
 * One test triggers the check on main-screen start and another from the settings screen. A third
 * covers the version comparison itself.
 */
package com.pridelio.agentchat.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.activity.SettingActivity;
import com.pridelio.agentchat.weidget.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void aNewerVersionOffersTheUpdateOnStart() {
        TestApp.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check runs in the background, so the test waits until the update dialog is the
        // latest dialog.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1.0", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // This empty loop drains the activities already started, so the next started activity is
        // the one the positive button opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download is an ACTION_VIEW on the APK link of the offered version.
        assertTrue(download.getDataString().endsWith("/download/agentchat-1.1.0.apk"));
    }

    @Test
    public void theSameVersionSaysSoInTheSettings() {
        TestApp.login("13800000001", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The installed versionName is set equal to the offered one before the click, so the check
        // finds nothing newer.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "1.1.0";
        TextView version = (TextView) settings.findViewById(R.id.text_version);
        settings.findViewById(R.id.new_version).performClick();
        TestApp.waitFor(() -> version.getText().toString().equals("已是最新版本 1.1.0"));
        // When there is no update, no update dialog appears; only the label changes.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(UpdateChecker.isNewer("1.1.0", "1.0"));
        // Parts are compared as numbers: 10 > 9, even though the string "1.10" sorts before "1.9".
        assertTrue(UpdateChecker.isNewer("1.10", "1.9"));
        assertTrue(UpdateChecker.isNewer("2", "1.9.9"));
        // The missing third part counts as equal here, so "1.0" is not newer than "1.0.0".
        assertFalse(UpdateChecker.isNewer("1.0", "1.0.0"));
        // The second part decides (0 < 1), so the larger third part never matters.
        assertFalse(UpdateChecker.isNewer("1.0.9", "1.1"));
        assertFalse(UpdateChecker.isNewer("1.1.0", "1.1.0"));
    }
}
