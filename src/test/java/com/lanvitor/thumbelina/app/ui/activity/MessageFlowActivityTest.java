package com.lanvitor.thumbelina.app.ui.activity;

import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.ui.custom.msglistview.MessageListView;
import com.lanvitor.thumbelina.app.ui.main.MessageFlowFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The timeline as a screen of its own, started with a chat's "userId".
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFlowActivityTest {

    static {
        TestServer.url();
    }

    @Test
    public void showsTheTimelineAndClearsTheChatsUnreadCount() {
        NetProxy.clearCookies();
        MessageFlowFragmentTest.seedTimeline(1);
        EMConversation chat = EMChatManager.getInstance().getConversation("tl_adviser");
        EMMessage received = EMMessage.createSendMessage(EMMessage.Type.TXT);
        received.direct = EMMessage.Direct.RECEIVE;
        chat.addMessage(received);
        assertEquals(1, chat.getUnreadMsgCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageFlowActivity.class).putExtra("userId", "tl_adviser");
        MessageFlowActivity screen = Robolectric.buildActivity(MessageFlowActivity.class, intent).setup().get();
        TestServer.settle(1500);
        assertEquals(0, chat.getUnreadMsgCount());
        MessageListView list = (MessageListView) screen.findViewById(R.id.message_list);
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
        String shown = MessageFlowFragmentTest.shown(list);
        assertTrue(shown, shown.contains("为您推荐") && shown.contains("暂时没有符合您条件的车源"));
    }
}
