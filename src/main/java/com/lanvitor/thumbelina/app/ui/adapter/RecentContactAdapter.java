/*
 * Shows one row per chat conversation, taking the friend's picture and name from a separate
 * RecentFriend list matched on the conversation's user name. The unread count, last-message
 * preview and time come from the conversation itself. Both lists are set from outside: the
 * conversation list alone decides the row count, and the friend list must be set before rows are
 * bound, because each lookup walks it. Each row keeps its holder, conversation and friend as a
 * tag, and the adapter, registered as every row's click listener, reads them back to open a screen
 * chosen by the friend's type string.
 */
package com.lanvitor.thumbelina.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.db.social.RecentFriend;
import com.lanvitor.thumbelina.app.utils.chat.utils.SmileUtils;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;

import java.util.Date;
import java.util.List;

/**
 * 最近联系人适配器
 * 
 */
public class RecentContactAdapter extends BaseAdapter implements View.OnClickListener {
    public static enum CurrentAdapterType {CONVERSATION_TYPE, RECENT_CONTACT_TYPE, NO_TYPE}

    /**
     * Holder of the row being bound. getView overwrites it on every call, so it means something
     * only within one getView.
     */
    private ViewHolder holder;
    private LayoutInflater inflater;
    private Activity mActivity;
    private List<EMConversation> conversationList;
    private List<RecentFriend> recentFriends;
    private DisplayImageOptions options;
    private CurrentAdapterType currentAdapterType;
    /**
     * Tag key shared by getView, which stores the holder, and onClick, which reads it back from
     * the clicked row.
     */
    private final int KEY_HOLDER_TAG = -100;


    public RecentContactAdapter(Activity activity) {
        this.mActivity = activity;
        inflater = activity.getLayoutInflater();
        // Head pictures fall back to the default received-head drawable for empty or failed URLs.
        // They are cached in memory and on disc and are drawn with rounded corners of radius 200.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_head_received_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.ic_head_received_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    /**
     * 设置对话
     *
     * @param conversationList
     */
    public void setEMConversation(List<EMConversation> conversationList) {
        this.conversationList = conversationList;
    }

    /**
     * 设置最近联系人
     *
     * @param recentFriends
     */
    public void setRecentFriends(List<RecentFriend> recentFriends) {
        this.recentFriends = recentFriends;
    }

    @Override
    public int getCount() {
        // Zero rows until a non-empty conversation list is set, so setRecentFriends alone shows
        // nothing.
        if (conversationList != null && conversationList.size() > 0) {
            return conversationList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Neither item nor id is used by this adapter; rows carry their data in the holder tag
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            this.holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_recent_contact, null);
            holder.loadViews(convertView);
            convertView.setTag(KEY_HOLDER_TAG, holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag(KEY_HOLDER_TAG);
        }

        EMConversation conversation = conversationList.get(position);
        // The conversation and its friend are stored on the holder so onClick can act on the
        // touched row without knowing its position.
        holder.conversation = conversation;
        holder.recentFriend = getMyConversation(conversation.getUserName());

        holder.fill(conversation);

        // The adapter itself handles every row's click, and the row's data comes from its tag.
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        ViewHolder clickedHolder = (ViewHolder) v.getTag(KEY_HOLDER_TAG);
        EMConversation conversation = clickedHolder.conversation;
        RecentFriend friend = clickedHolder.recentFriend;
        String friendType = "";
        if (friend != null) {
            friendType = friend.getFriendType();
        }

        // Types 1, 3 and 4 open the chat screen, 2 opens the message flow and 5 opens the order
        // screen. A row with no matching friend has type "", and it does nothing, as does any
        // other value.
        if ("1".equals(friendType)) {
            LanvitorUtil.moveToChatActivity(mActivity, conversation, friend, false, null);
        } else if ("2".equals(friendType)) {
            LanvitorUtil.moveToMessageFlow(mActivity, conversation);
        } else if ("3".equals(friendType)) {
            LanvitorUtil.moveToChatActivity(mActivity, conversation, friend, false, null);
        } else if ("4".equals(friendType)) {
            LanvitorUtil.moveToChatActivity(mActivity, conversation, friend, false, null);
        } else if ("5".equals(friendType)) {
            LanvitorUtil.moveToMyOrder(mActivity, false, conversation);
        }
    }
    private class ViewHolder {
        RecentFriend recentFriend;
        EMConversation conversation;
        ImageView iv_head;
        TextView tv_friend_name;
        TextView tv_msg;
        TextView tv_time;
        TextView tv_msg_count;

        public void loadViews(View view) {
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_msg_count = (TextView) view.findViewById(R.id.tv_msg_count);
            tv_friend_name = (TextView) view.findViewById(R.id.tv_friend_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        }

        public void fill(EMConversation conversation) {
            if (conversationList == null || conversationList.size() <= 0) {
                return;
            }
            RecentFriend recentFriend = getMyConversation(conversation.getUserName());

            // 设置头像
            if (recentFriend != null) {
                ImageLoader.getInstance().displayImage(recentFriend.getFriendImg(), iv_head, options);
                tv_friend_name.setText(recentFriend.getFriendName());
            } else {
                // The default head and no name, so a recycled row keeps no other friend's.
                ImageLoader.getInstance().displayImage(null, iv_head, options);
                tv_friend_name.setText("");
            }

            // 设置未读消息
            if (conversation.getUnreadMsgCount() > 0) {
                tv_msg_count.setVisibility(View.VISIBLE);
                tv_msg_count.setText("" + conversation.getUnreadMsgCount());
            } else {
                tv_msg_count.setVisibility(View.GONE);
            }

            // 设置最后一条消息及时间
            EMMessage message = conversation.getLastMessage();
            // The preview goes through SmileUtils before display, and the SPANNABLE buffer type
            // keeps whatever spans that returns.
            tv_msg.setText(SmileUtils.getSmiledText(mActivity, getMessageDigest(message, mActivity)), TextView.BufferType.SPANNABLE);
            tv_time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
        }
    }

    /**
     * Builds the one-line preview of a message: a localized label for location, picture, voice,
     * video and file messages, and the message's own text for plain text. A received location
     * formats the value of getFrom into its label, while a sent one uses the prefix string alone.
     */
    private String getMessageDigest(EMMessage message, Context context) {
        String digest;
        switch (message.getType()) {
            case LOCATION: // 位置消息
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    digest = getStrng(context, R.string.location_recv);
                    digest = String.format(digest, message.getFrom());
                    return digest;
                } else {
                    digest = getStrng(context, R.string.location_prefix);
                }
                break;
            case IMAGE: // 图片消息
                ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
                digest = getStrng(context, R.string.picture);
                break;
            case VOICE:// 语音消息
                digest = getStrng(context, R.string.voice);
                break;
            case VIDEO: // 视频消息
                digest = getStrng(context, R.string.video);
                break;
            case TXT: // 文本消息
                // Text flagged is_voice_call gets the voice-call label in front of its text.
                // Otherwise a messageType attribute of "3" shows the car label, and a missing
                // attribute reads as "50", so the text itself is shown.
                if (!message.getBooleanAttribute("is_voice_call", false)) {
                    if ("3".equals(message.getStringAttribute("messageType", "50"))) {
                        digest = getStrng(context, R.string.car);
                    } else {
                        TextMessageBody txtBody = (TextMessageBody) message.getBody();
                        digest = txtBody.getMessage();
                    }
                } else {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
                }
                break;
            case FILE: // 普通文件消息
                digest = getStrng(context, R.string.file);
                break;
            default:
                // An unknown type is logged to stderr and gives an empty preview.
                System.err.println("error, unknow type");
                return "";
        }

        return digest;
    }

    String getStrng(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 根据好友ID查找最近联系人
     * @param friendId
     * @return 找到的联系人，没有则为null
     */
    public RecentFriend getMyConversation(String friendId) {
        // Linear scan that returns the first friend whose id equals friendId, or null when none
        // does. Both recentFriends and friendId must be non-null, since the loop iterates one and
        // calls equals on the other.
        for (RecentFriend recentFriend : recentFriends) {
            if (friendId.equals(recentFriend.getFriendId())) {
                return recentFriend;
            }
        }
        return null;
    }
}
