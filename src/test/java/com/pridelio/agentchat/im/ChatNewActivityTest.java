/*
 * Checks both ways into a chat from the jingjiren list: the row's liaotian button and the wechat
 * button on the contact's detail screen. 李娜 has the IM identity agent_1002 and 孙经理 has none, so
 * each path is tried with both contacts: the first opens ChatNewActivity and the second only shows
 * a toast. The chat's content is read through TestApp.texts, whose lines must list the title, a
 * message delivered before the chat opened, the sent reply with its status line, and a message
 * received while the chat is open.
 */
package com.pridelio.agentchat.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.activity.PeopleDetailActivity;
import com.pridelio.agentchat.fragment.PeopleFragmentTest;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatNewActivityTest {

    @Test
    public void chatFromTheListAndTheDetailShowsHistorySendsAndReceives() {
        TestApp.newUser();
        PeopleFragmentTest.addContact(2, "李娜", "13800000002");
        PeopleFragmentTest.addContact(2, "孙经理", "13900000021");
        MainActivity main = PeopleFragmentTest.openPeopleTab().get();
        main.findViewById(R.id.jingjiren).performClick();
        ShadowLooper.idleMainLooper();
        TestApp.waitFor(() -> PeopleFragmentTest.rows(main).equals("孙经理,李娜,"));
        // This message is delivered before the chat opens, so it must show up as history.
        TIMManager.getInstance().deliver("agent_1002", "房子还在吗");

        PeopleFragmentTest.row(main, "孙经理").findViewById(R.id.liaotian).performClick();
        assertEquals("还没有开通微聊", ShadowToast.getTextOfLatestToast());
        PeopleFragmentTest.row(main, "李娜").findViewById(R.id.liaotian).performClick();
        ActivityController<ChatNewActivity> controller = Robolectric.buildActivity(ChatNewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ChatNewActivity chat = controller.get();
        TestApp.waitFor(() -> TestApp.texts(chat).startsWith("李娜\n房子还在吗\n"));
        TestApp.type(chat, R.id.chat_input, "还在，欢迎看房");
        chat.findViewById(R.id.chat_send).performClick();
        // startsWith on the joined lines also checks order: the sent text and its status line must
        // come before any later message.
        TestApp.waitFor(() -> TestApp.texts(chat).startsWith("李娜\n房子还在吗\n还在，欢迎看房\n已发送\n"));
        TIMManager.getInstance().deliver("agent_1002", "明天下午可以吗");
        // A message delivered while the chat is open must be added below the sent reply without
        // reopening the screen.
        TestApp.waitFor(() -> TestApp.texts(chat).startsWith("李娜\n房子还在吗\n还在，欢迎看房\n已发送\n明天下午可以吗\n"));
        controller.pause().stop().destroy();

        PeopleFragmentTest.row(main, "李娜").performClick();
        PeopleDetailActivity detail = TestApp.next(main, PeopleDetailActivity.class);
        detail.findViewById(R.id.wechat).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatNewActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen passes the contact's IM identity as the identifier extra; for 孙经理 it
        // only shows a toast and starts no activity.
        assertEquals("agent_1002", next.getStringExtra("identifier"));
        PeopleFragmentTest.row(main, "孙经理").performClick();
        detail = TestApp.next(main, PeopleDetailActivity.class);
        detail.findViewById(R.id.wechat).performClick();
        assertEquals("此人暂未开通微聊", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
