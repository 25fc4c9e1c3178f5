/*
 * On create, takes the chat id from the extras, sets the title, opens that id's conversation from
 * the chat SDK, clears its unread count and lists all its loaded messages, scrolled to the end.
 * The adapter reads the messages field directly, so sending refetches the list into that field
 * before notifying the adapter. No callback is passed when sending, so nothing here reacts to
 * success or failure.
 */
package com.lanvitor.thumbelina.app.ui.activity.chat.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.db.social.RecentFriend;
import com.lanvitor.thumbelina.app.lanvitor.activity.BaseActivity;
import com.lanvitor.thumbelina.app.model.CarDetailModel;

import java.util.List;

/**
 * 聊天页面: one chat, with a user (extra "userId") or a group (extras "chatType" 2 and "groupId").
 * Lists the conversation's messages and sends the text typed in the box. Opened by
 * LanvitorUtil.moveToChatActivity, which also passes "recentFriend" or, from the car detail page,
 * "carDetailModel"; they give the name in the title.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared with the "chatType" extra. Any other value, including a missing extra that defaults
     * to 1, opens a one-to-one chat.
     */
    public static final int CHATTYPE_GROUP = 2;

    private ListView messageListv;
    private EditText editContent;
    /**
     * The user id or group id; both the conversation lookup and each sent message's receiver use
     * it.
     */
    private String toChatUsername;
    private EMConversation conversation;
    /**
     * The same list the adapter shows; it is replaced on each send.
     */
    private List<EMMessage> messages;
    private MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initView();
    }

    private void initView() {
        // The default of 1 means a missing extra opens a user chat; a group chat needs both
        // chatType 2 and groupId.
        if (getIntent().getIntExtra("chatType", 1) == CHATTYPE_GROUP) {
            toChatUsername = getIntent().getStringExtra("groupId");
        } else {
            toChatUsername = getIntent().getStringExtra("userId");
        }
        // Either extra may be absent; each is checked for null before use.
        RecentFriend recentFriend = (RecentFriend) getIntent().getSerializableExtra("recentFriend");
        CarDetailModel carDetailModel = (CarDetailModel) getIntent().getSerializableExtra("carDetailModel");
        TextView tv_title = (TextView) findViewById(R.id.tv_chat_title);
        // The title falls back in order: the recent friend's name, then the seller's name, then
        // the raw chat id. Opened from car detail with no recentFriend, for example, the seller's
        // name is shown.
        if (recentFriend != null) {
            tv_title.setText(recentFriend.getFriendName());
        } else if (carDetailModel != null && carDetailModel.getSellerDto() != null) {
            tv_title.setText(carDetailModel.getSellerDto().getName());
        } else {
            tv_title.setText(toChatUsername);
        }

        // The conversation is looked up by the same id for users and groups, so both kinds share
        // the rest of this path.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        // 把此会话的未读数置为0
        conversation.resetUnreadMsgCount();
        messages = conversation.getAllMessages();
        messageListv = (ListView) findViewById(R.id.chat_message_list);
        messageAdapter = new MessageAdapter();
        messageListv.setAdapter(messageAdapter);
        // Scrolls to the newest message, which is last in the list.
        messageListv.setSelection(messages.size() - 1);

        editContent = (EditText) findViewById(R.id.et_chat_content);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chat_send:
                // trim drops surrounding whitespace, so text made only of spaces counts as empty
                // and is not sent.
                sendText(editContent.getText().toString().trim());
                break;
        }
    }

    /**
     * Sends a text message to this chat and shows it at the end of the list. Empty text is not
     * sent.
     */
    private void sendText(String content) {
        if (content.length() == 0) {
            return;
        }
        // A text message; setReceipt below names the user or group id as its receiver.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(content));
        message.setReceipt(toChatUsername);
        EMChatManager.getInstance().sendMessage(message, null);
        // Clears the box as soon as the message is handed to the SDK.
        editContent.setText("");
        // Refetches so the adapter, which reads the messages field, sees the new message;
        // notifying without this step would redraw the old list.
        messages = conversation.getAllMessages();
        messageAdapter.notifyDataSetChanged();
        messageListv.setSelection(messages.size() - 1);
    }

    /**
     * One row per message: its text, on the right for a sent one and on the left for a received
     * one. A message that is not text shows no text.
     */
    private class MessageAdapter extends BaseAdapter {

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
            // Rows have no stable id, so the position is used instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list passes one and inflates a new row otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_message, parent, false);
            }
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_chat_message);
            EMMessage message = messages.get(position);
            if (message.getBody() instanceof TextMessageBody) {
                tv_content.setText(((TextMessageBody) message.getBody()).getMessage());
            } else {
                // Cleared on purpose, because a recycled row may still hold another message's
                // text.
                tv_content.setText("");
            }
            // direct separates sent from received. Gravity is set on every row so a recycled row
            // never keeps the other side's alignment.
            tv_content.setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
            return convertView;
        }
    }
}
