/*
 * Turns an incoming instant message into a system notification unless the app is in the foreground
 * with the chat for that same sender already open. notify first calls fillContent, which stores a
 * title and a preview text in two static fields. showNotification then reads those fields,
 * together with the message's sender data, to build the notification and its launch intent. The
 * title is set only for C2C conversations, so a group message updates the text but keeps whatever
 * name was stored for an earlier message.
 */
package com.pridelio.agentchat.tools;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.im.ChatNewActivity;
import com.pridelio.agentchat.im.ImManager;

public class ChatNotifications {

    private static String senderName;
    private static String messageText;

    public static class Notifier {

        private static int notificationId;

        public static void notify(TIMMessage msg, Context context)
        {
            // Returns with no side effects when either argument is null.
            if (msg == null || context == null) return;

            fillContent(msg);

            if (AppStateUtils.isAppInBackground(context)) {
                showNotification(msg, context);
            } else {
                // The top activity's class name is compared with the full ChatNewActivity name
                // built from the package prefix. If that screen is on top but
                // AppConfig.chatIdentifier holds a different sender, the notification is still
                // shown.
                String name = AppStateUtils.getTopActivityName(context);
                Log.i("hate","栈顶Activity:"+name);

                // Skip the notification only when the chat with this sender is already open
                if (!name.equals("com.pridelio.agentchat.im."+ ChatNewActivity.class.getSimpleName())|| !msg.getSender().equals(AppConfig.chatIdentifier)) {
                    showNotification(msg, context);
                }
            }
        }

        private static void fillContent(TIMMessage msg)
        {
            if (msg == null) return;

            TIMConversationType type = msg.getConversation().getType();

            if (type == TIMConversationType.Group || type == TIMConversationType.C2C) {

                switch (type) {
                    case C2C:
                        senderName = ImManager.getInstance().getDisplayName(msg.getConversation().getPeer());
                        break;
                }


                // Only element 0 decides the preview. A text element supplies its own text, images
                // and sound get fixed bracketed labels, and every other kind gets a generic label.
                switch (msg.getElement(0).getType()) {
                    case Text:
                        messageText = ((TIMTextElem) msg.getElement(0)).getText();
                        break;

                    case Image:
                        messageText = "[图片]";
                        break;

                    case Sound:
                        messageText = "[语音]";
                        break;

                    default:
                        messageText = "一条新消息";
                        break;
                }
            }
        }

        private static void showNotification(TIMMessage msg, Context context)
        {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("isopenim", true);
            // The identifier and groupID extras both carry the sender, and Name and groupName both
            // carry the sender's nickname, whether the message came from a group or a C2C chat.
            intent.putExtra("chatType", msg.getElement(0).getType());
            intent.putExtra("identifier", msg.getSender());
            intent.putExtra("Name", msg.getSenderProfile().getNickName());
            intent.putExtra("groupID", msg.getSender());
            intent.putExtra("groupName", msg.getSenderProfile().getNickName());
            // Two PendingIntents with equal request codes and equal intents are treated as one,
            // whatever their extras. Taking the request code from uptimeMillis gives each
            // notification its own intent, so FLAG_UPDATE_CURRENT does not overwrite the extras of
            // an earlier notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationUtils.showNotification(context, senderName, messageText, R.drawable.icon_, pendingIntent);
        }


        public static void resetNotificationId()
        {
            notificationId = 0;
        }
    }

}
