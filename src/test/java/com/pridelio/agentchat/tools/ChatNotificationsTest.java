/*
 * Robolectric tests that turn incoming IM messages into system notifications, with the TIMManager
 * stub standing in for the chat cloud. deliver() pushes a message through the stub, and
 * notifications() reads what the shadow NotificationManager has recorded. newUserWithLiNa()
 * creates a fresh user with one contact. openAgents() waits until her row has loaded, which is
 * what lets a sender id resolve to a name. The tests cover three things: the notification title
 * and its tap intent, suppression while the chat with that sender is in front, and the
 * forced-offline dialog logging the user out.
 */
package com.pridelio.agentchat.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.fragment.PeopleFragmentTest;
import com.pridelio.agentchat.im.ChatNewActivity;
import com.pridelio.agentchat.im.ImManager;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatNotificationsTest {

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static void deliver(String from, String text) {
        TIMManager.getInstance().deliver(from, text);
        // The stub answers on the main thread, so the looper is idled to run those posted
        // callbacks before anything is asserted.
        ShadowLooper.idleMainLooper();
    }

    private static void openAgents(MainActivity main) {
        main.findViewById(R.id.jingjiren).performClick();
        ShadowLooper.idleMainLooper();
        // "李娜," is the whole agents list, meaning she is the only loaded contact.
        TestApp.waitFor(() -> PeopleFragmentTest.rows(main).equals("李娜,"));
    }

    /** 李娜's chat, opened from her row in the agents tab. */
    private static ActivityController<ChatNewActivity> openChat(MainActivity main) {
        openAgents(main);
        PeopleFragmentTest.row(main, "李娜").findViewById(R.id.liaotian).performClick();
        // The chat screen is built from the intent that her row's chat button started, so it gets
        // the same extras the app sends.
        return Robolectric.buildActivity(ChatNewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static MainActivity newUserWithLiNa() {
        TestApp.newUser();
        PeopleFragmentTest.addContact(2, "李娜", "13800000002");
        return PeopleFragmentTest.openPeopleTab().get();
    }

    @Test
    public void messageFromALoadedContactIsNotifiedByNameAndOpensTheMainScreenWithTheDot() {
        ImManager.getInstance().logout();
        MainActivity main = newUserWithLiNa();
        // The agents tab is loaded before delivery, so the sender can be shown by name rather than
        // by id.
        openAgents(main);
        deliver("agent_1002", "今晚有空吗");
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("李娜", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今晚有空吗", notification.extras.getString(Notification.EXTRA_TEXT));

        // The saved intent is what a tap on the notification would fire. Building MainActivity
        // from it checks that the unread dot is shown.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        assertEquals(View.VISIBLE, opened.findViewById(R.id.msg_prompt).getVisibility());
    }

    @Test
    public void noNotificationWhileTheChatWithTheSenderIsOpenInFront() {
        MainActivity main = newUserWithLiNa();
        ChatNewActivity chat = openChat(main).get();
        // The shadow ActivityManager is given one task whose top activity is the chat screen,
        // which is how the chat counts as in front here.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(chat, ChatNewActivity.class);
        ActivityManager activityManager = (ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));

        deliver("agent_1002", "在吗");
        assertEquals(0, notifications().size());
        // The earlier message was suppressed, so index 0 holds this one. Because agent_1003 has no
        // loaded contact, its raw id becomes the title.
        deliver("agent_1003", "你好");
        assertEquals("agent_1003", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void forcedOfflineDialogLogsOutToTheLoginScreen() {
        TestApp.newUser();
        MainActivity main = PeopleFragmentTest.openPeopleTab().get();
        assertTrue(TIMManager.getInstance().forceOffline());
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号在其他设备登陆，您被迫下线", shadowOf(dialog).getMessage().toString());
        // The negative button leads back to the login screen, and both the stored token and the IM
        // login user are cleared.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(PreferenceUtils.getString("TOKEN"));
        assertNull(TIMManager.getInstance().getLoginUser());
    }
}
