/*
 * Checks two deploy screens. The bind screen is started with a scanned value in its intent, and
 * the device-select screen is started with none. Each must show its title first and its button
 * labels somewhere in the text that TestApp.texts collects, and tapping its back arrow must finish
 * it.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeployScreensTest {

    @Test
    public void bindAndSelectDeployOpenWithTitlesAndBackCloses() {
        // The scanned value is supplied under the SAOMIAO_MESSAGE extra of the intent that starts
        // the bind screen.
        Intent scanned = new Intent().putExtra("SAOMIAO_MESSAGE", "ABCD1024*7");
        BindDeployActivity bind = Robolectric.buildActivity(BindDeployActivity.class, scanned).setup().get();
        String texts = TestApp.texts(bind);
        // startsWith pins the title as the first collected text; each label carries the trailing
        // newline that TestApp.texts puts after every text, so partial matches are ruled out.
        assertTrue(texts, texts.startsWith("绑定一体机\n") && texts.contains("部署编号\n") && texts.contains("绑定\n"));
        bind.findViewById(R.id.iv_back).performClick();
        assertTrue(bind.isFinishing());

        SelectDeployDeviceActivity select = Robolectric.buildActivity(SelectDeployDeviceActivity.class).setup().get();
        texts = TestApp.texts(select);
        assertTrue(texts, texts.startsWith("选择一体机\n") && texts.contains("确定\n"));
        select.findViewById(R.id.iv_back).performClick();
        assertTrue(select.isFinishing());
    }
}
