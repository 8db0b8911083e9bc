/*
 * Logs in a seeded account and opens the message screen. The user tab must list its message with
 * time and body but no system notice. After a switch to the system tab, that tab must list its
 * notices but not one other notice or the user message. A fresh user's screen must show the empty
 * tip with the list hidden, so its whole collected text is just the two tab labels and the empty
 * message.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MymessageActivityTest {

    @Test
    public void userAndSystemTabsListTheirMessagesAndANewUserHasNone() {
        TestApp.login("13800000001", "123456");
        MymessageActivity screen = Robolectric.buildActivity(MymessageActivity.class).setup().get();
        // Messages arrive from the server, so the test waits until the full title, time and body
        // sequence appears.
        TestApp.waitFor(() -> TestApp.texts(screen).contains("预约已确认\n2024-05-02 10:00:00\n陈先生到访海淀云璟的预约已确认\n"));
        assertFalse(TestApp.texts(screen).contains("系统升级通知"));

        screen.findViewById(R.id.xitong_message).performClick();
        TestApp.waitFor(() -> TestApp.texts(screen).contains("北京新盘上线\n2024-05-04 12:00:00\n海淀云璟开放认筹\n系统升级通知\n"));
        assertFalse(TestApp.texts(screen).contains("上海新盘上线"));
        assertFalse(TestApp.texts(screen).contains("预约已确认"));

        TestApp.newUser();
        MymessageActivity empty = Robolectric.buildActivity(MymessageActivity.class).setup().get();
        TestApp.waitFor(() -> empty.findViewById(R.id.my_message_nodata_tip_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.list_fragment).getVisibility());
        assertEquals("用户消息\n系统消息\n暂无消息\n", TestApp.texts(empty));
    }
}
