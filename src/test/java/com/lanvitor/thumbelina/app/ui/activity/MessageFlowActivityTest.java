package com.lanvitor.thumbelina.app.ui.activity;

import android.content.Intent;
import android.view.MotionEvent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.ui.custom.msglistview.MessageListView;
import com.lanvitor.thumbelina.app.ui.main.MessageFlowFragmentTest;
import com.lanvitor.thumbelina.app.utils.net.TLHttpCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

    private static MessageFlowActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageFlowActivity.class).putExtra("userId", "tl_adviser");
        MessageFlowActivity screen = Robolectric.buildActivity(MessageFlowActivity.class, intent).setup().get();
        TestServer.settle(1500);
        return screen;
    }

    @Test
    public void showsTheTimelineKeptByTheMainScreenWhenTheServerIsOutOfReach() {
        NetProxy.clearCookies();
        MessageFlowFragmentTest.seedTimeline(1);
        open();
        String server = TLHttpCenter.BASE_URL_MAIN;
        TLHttpCenter.BASE_URL_MAIN = "http://127.0.0.1:1/pages/";
        try {
            MessageListView list = (MessageListView) open().findViewById(R.id.message_list);
            assertNotNull(list.getAdapter());
            assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
        } finally {
            TLHttpCenter.BASE_URL_MAIN = server;
        }
    }

    @Test
    public void anEmptyHistoryPageEndsTheLoading() {
        NetProxy.clearCookies();
        MessageFlowFragmentTest.seedTimeline(3);
        MessageListView list = (MessageListView) open().findViewById(R.id.message_list);
        // A new session has no timeline, so the older page comes back empty.
        NetProxy.clearCookies();
        // A drag down to the top row asks for the older page.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, 100, 50 + 195 * step, 0));
            TestServer.settle(20);
        }
        assertTrue(MessageFlowFragmentTest.shown(list).contains("加载中…"));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 2000, 0));
        TestServer.settle(3000);
        assertEquals("加载到顶部啦!", ShadowToast.getTextOfLatestToast());
        assertFalse(MessageFlowFragmentTest.shown(list).contains("加载中…"));
    }
}
