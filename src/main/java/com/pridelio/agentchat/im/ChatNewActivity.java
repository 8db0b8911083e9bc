/*
 * Shows and sends text in a one-to-one IM conversation. onCreate opens the C2C conversation for
 * the identifier extra, requests recent history and registers a global message listener. Both feed
 * the shared messages list, which MessageAdapter renders oldest first. Outgoing messages are
 * appended at once and redrawn when the send callback reports, so their status label reflects the
 * final send result. onResume records the peer in AppConfig.chatIdentifier and marks the
 * conversation read; onDestroy removes the listener.
 */
package com.pridelio.agentchat.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.tools.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单聊页面：extras "identifier"（对方IM账号），可选 "Name"（对方名字）
 */
public class ChatNewActivity extends MyBaseActivity {

    public static final String CHAT_TYPE_C2C = "C2C";

    /**
     * The upper bound on the history fetched once in onCreate; older messages are never loaded.
     */
    private static final int HISTORY_COUNT = 50;

    private String identifier;
    private TIMConversation conversation;
    /**
     * Kept oldest first. History is inserted at the front, and live and sent messages are appended
     * at the end.
     */
    private List<TIMMessage> messages = new ArrayList<TIMMessage>();
    private MessageAdapter adapter;

    private ListView messageList;
    private EditText inputText;

    private TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            // Set only when at least one message belongs to this chat, so unrelated traffic
            // neither marks this conversation read nor redraws the list.
            boolean mine = false;
            for (TIMMessage msg : msgs) {
                // Keeps only one-to-one messages whose peer is this screen's identifier. Group
                // messages and other peers are ignored.
                if (msg.getConversation().getType() == TIMConversationType.C2C
                        && identifier.equals(msg.getConversation().getPeer())) {
                    messages.add(msg);
                    mine = true;
                }
            }
            if (mine) {
                conversation.setReadMessage();
                showMessages();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);

        identifier = getIntent().getStringExtra("identifier");
        // The optional Name is stored first, so the title shows whatever ImManager then returns as
        // the display name for identifier.
        ImManager.getInstance().setDisplayName(identifier, getIntent().getStringExtra("Name"));
        ((TextView) findViewById(R.id.chat_title)).setText(ImManager.getInstance().getDisplayName(identifier));
        findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageList = (ListView) findViewById(R.id.chat_list);
        inputText = (EditText) findViewById(R.id.chat_input);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
        ((Button) findViewById(R.id.chat_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });

        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, identifier);
        // Asks for up to HISTORY_COUNT messages, with no starting message given.
        conversation.getMessage(HISTORY_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(logTag, "history failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> history) {
                // 历史消息按新到旧返回
                List<TIMMessage> ordered = new ArrayList<TIMMessage>(history);
                // Reversed to oldest first to match the list order.
                Collections.reverse(ordered);
                // The listener is added right after this request, so messages it appends before
                // history arrives may also appear in history. Any history entry equal to one
                // already in the list is dropped before the rest is prepended.
                ordered.removeAll(messages);
                messages.addAll(0, ordered);
                showMessages();
            }
        });
        // Registered only after identifier, conversation and the views exist, because the listener
        // uses all of them.
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so it names the peer of the chat most recently brought to the
        // front.
        AppConfig.chatIdentifier = identifier;
        conversation.setReadMessage();
    }

    @Override
    protected void onDestroy() {
        // Without this the listener would stay registered with TIMManager after the screen is
        // gone.
        TIMManager.getInstance().removeMessageListener(messageListener);
        super.onDestroy();
    }

    private void sendText() {
        // Trimmed first, so whitespace-only input counts as empty and is not sent.
        String text = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(this, "请输入消息内容");
            return;
        }
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        // Both outcomes only redraw the list. The message is already listed, and its changed
        // status is picked up by statusOf.
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(logTag, "send failed. code: " + code + " errmsg: " + desc);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                adapter.notifyDataSetChanged();
            }
        });
        // Added right after sendMessage is called, so it appears immediately; the send callback
        // later redraws it with its final status.
        messages.add(msg);
        inputText.setText("");
        showMessages();
    }

    private void showMessages() {
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message after every change.
        messageList.setSelection(messages.size() - 1);
    }

    private static String textOf(TIMMessage msg) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            // Text elements contribute their text, and any other element shows as its type in
            // brackets. Several elements are joined without separators.
            text.append(elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText() : "[" + elem.getType() + "]");
        }
        return text.toString();
    }

    private static String statusOf(TIMMessage msg) {
        // Incoming messages get no status, and the adapter also hides the label for them.
        if (!msg.isSelf()) {
            return "";
        }
        if (msg.status() == TIMMessageStatus.Sending) {
            return "发送中";
        }
        // Any status other than Sending or SendSucc is shown as 发送失败.
        return msg.status() == TIMMessageStatus.SendSucc ? "已发送" : "发送失败";
    }

    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder only
            // when convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatNewActivity.this).inflate(R.layout.item_chat_message, parent, false);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.msg_item);
                holder.textView = (TextView) convertView.findViewById(R.id.msg_text);
                holder.statusView = (TextView) convertView.findViewById(R.id.msg_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TIMMessage msg = messages.get(position);
            // Own messages align to the end of the row and the peer's to the start.
            holder.itemLayout.setGravity(msg.isSelf() ? Gravity.END : Gravity.START);
            holder.textView.setText(textOf(msg));
            holder.statusView.setText(statusOf(msg));
            holder.statusView.setVisibility(msg.isSelf() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    class ViewHolder {
        LinearLayout itemLayout;
        TextView textView;
        TextView statusView;
    }
}
