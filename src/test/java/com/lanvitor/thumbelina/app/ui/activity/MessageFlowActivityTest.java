/*
 * Opens MessageFlowActivity with the "userId" extra "tl_adviser" on a timeline seeded by
 * MessageFlowFragmentTest.seedTimeline. The tests cover the rows shown, the recommendation
 * countdown, how MessageFlowAdapter binds partial items, the fallback when the server cannot be
 * reached, and the end of loading on an empty older page. Most tests open the screen through
 * open(), which waits for the first load before returning the controller. Each test clears cookies
 * first so its seeded session is the only one in play.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.model.MessageFlowModel;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.adapter.MessageFlowAdapter;
import com.lanvitor.thumbelina.app.ui.custom.msglistview.MessageListView;
import com.lanvitor.thumbelina.app.ui.main.MessageFlowFragmentTest;
import com.lanvitor.thumbelina.app.utils.net.TLHttpCenter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The timeline as a screen of its own, started with a chat's "userId".
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFlowActivityTest {

    static {
        // Runs once when the class loads, ahead of every test in the class.
        TestServer.url();
    }

    @Test
    public void showsTheTimelineAndClearsTheChatsUnreadCount() {
        NetProxy.clearCookies();
        MessageFlowFragmentTest.seedTimeline(1);
        EMConversation chat = EMChatManager.getInstance().getConversation("tl_adviser");
        EMMessage received = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // Marking the message RECEIVE makes the conversation count it as unread, which the next
        // assert confirms as 1 before the screen opens.
        received.direct = EMMessage.Direct.RECEIVE;
        chat.addMessage(received);
        assertEquals(1, chat.getUnreadMsgCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageFlowActivity.class).putExtra("userId", "tl_adviser");
        MessageFlowActivity screen = Robolectric.buildActivity(MessageFlowActivity.class, intent).setup().get();
        // The 1500 ms wait covers both the timeline load and the reset of the chat's unread count
        // to 0.
        TestServer.settle(1500);
        assertEquals(0, chat.getUnreadMsgCount());
        MessageListView list = (MessageListView) screen.findViewById(R.id.message_list);
        // The adapter count includes the list's header views, so subtracting them leaves only
        // timeline rows: 5 for this seed.
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
        String shown = MessageFlowFragmentTest.shown(list);
        assertTrue(shown, shown.contains("为您推荐") && shown.contains("暂时没有符合您条件的车源"));
    }

    /**
     * Runs setup on the controller and waits 1500 ms for the first load. It returns the controller
     * rather than the activity so a test can later drive pause, stop and destroy.
     */
    private static ActivityController<MessageFlowActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageFlowActivity.class).putExtra("userId", "tl_adviser");
        ActivityController<MessageFlowActivity> screen = Robolectric.buildActivity(MessageFlowActivity.class, intent).setup();
        TestServer.settle(1500);
        return screen;
    }

    /**
     * Reads the text of the TextView with the given id inside a row; it fails if the row has no
     * such view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String countdown(View row) {
        return text(row, R.id.recommend_time_count);
    }

    @Test
    public void theCountdownTicksOnTheRowShownAndStopsWithTheScreen() {
        NetProxy.clearCookies();
        MessageFlowFragmentTest.seedTimeline(1);
        ActivityController<MessageFlowActivity> screen = open();
        MessageListView list = (MessageListView) screen.get().findViewById(R.id.message_list);
        // The row one past MainActivity.timePosition is the one clicked and inspected; the same
        // number serves as position and id.
        int row = MainActivity.timePosition + 1;
        list.performItemClick(null, row, row);
        TestServer.settle(100);
        // getChildAt counts only visible children, so the first visible position is subtracted:
        // row 3 with first visible 1 is child 2.
        View shown = list.getChildAt(row - list.getFirstVisiblePosition());
        assertTrue(countdown(shown), countdown(shown).contains("距下次推荐还有"));

        // A new view for the row takes the countdown; the list's own row then takes it back.
        View other = list.getAdapter().getView(row, null, list);
        ((MessageFlowAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        TestServer.settle(100);
        shown = list.getChildAt(row - list.getFirstVisiblePosition());
        String before = countdown(shown), otherBefore = countdown(other);
        // Over 2100 ms the list's row must change its countdown text while the detached view keeps
        // its text.
        TestServer.settle(2100);
        assertNotEquals(before, countdown(shown));
        assertEquals(otherBefore, countdown(other));

        // After the full teardown, a second equal wait must leave the row's countdown text
        // unchanged.
        screen.pause().stop().destroy();
        before = countdown(shown);
        TestServer.settle(2100);
        assertEquals(before, countdown(shown));
    }

    /** A timeline item as the server sends it; its cars' pictures are not in the reply. */
    private static MessageFlowModel message(String json) {
        // Gson is built with an exclusion strategy so the JSON can be parsed straight into
        // MessageFlowModel.
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // No field is skipped by name; exclusion works only by class.
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                // Any field typed Bitmap is skipped, so it stays at its default after parsing.
                return clazz == Bitmap.class;
            }
        }).create().fromJson(json, MessageFlowModel.class);
    }

    @Test
    public void aRecommendWithoutCarsOrAMessageOfAnotherTypeShowsOnlyItsOwn() {
        NetProxy.clearCookies();
        MessageFlowFragmentTest.seedTimeline(1);
        MessageFlowActivity screen = open().get();
        // The adapter gets three items: a recommendation with one car, one with no cars array, and
        // one with no type. 60000 and 0 are passed as they stand.
        MessageFlowAdapter adapter = new MessageFlowAdapter(screen, Arrays.asList(
                message("{message:{type:'thumbelina_custom_view',status:1,message:'为您推荐1辆车'},cars:[{pictureBig:''}]}"),
                message("{message:{type:'thumbelina_custom_view',status:1,message:'为您推荐'}}"),
                message("{message:{message:'新的一天'}}")), new DisplayImageOptions.Builder().build(), 60000, 0);
        ViewGroup parent = (ViewGroup) screen.findViewById(R.id.message_list);
        View row = adapter.getView(0, null, parent);
        assertEquals("1", text(row, R.id.message_car_totalnum));
        // Passing the first row back as convertView checks that binding the carless item clears
        // the car text and total and hides the countdown, rather than keeping item 0's values.
        row = adapter.getView(1, row, parent);
        assertEquals("", text(row, R.id.recommend_car_text));
        assertEquals("", text(row, R.id.message_car_totalnum));
        assertEquals(View.GONE, row.findViewById(R.id.recommend_time_count).getVisibility());

        // The untyped item gets a view of its own and shows its message text.
        View other = adapter.getView(2, null, parent);
        assertNotNull(other);
        assertTrue(MessageFlowFragmentTest.shown((ViewGroup) other).contains("新的一天"));
    }

    @Test
    public void showsTheTimelineKeptByTheMainScreenWhenTheServerIsOutOfReach() {
        NetProxy.clearCookies();
        MessageFlowFragmentTest.seedTimeline(1);
        // A first open against the reachable server keeps a timeline, which the second open below
        // must show.
        open();
        String server = TLHttpCenter.BASE_URL_MAIN;
        // The base URL is a public static, so changing it redirects the next open to an address
        // the test expects to be out of reach.
        TLHttpCenter.BASE_URL_MAIN = "http://127.0.0.1:1/pages/";
        try {
            MessageListView list = (MessageListView) open().get().findViewById(R.id.message_list);
            assertNotNull(list.getAdapter());
            assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
        } finally {
            // Restored in finally so that a failed assert does not leave later tests pointed at
            // the unreachable address.
            TLHttpCenter.BASE_URL_MAIN = server;
        }
    }

    @Test
    public void anEmptyHistoryPageEndsTheLoading() {
        NetProxy.clearCookies();
        MessageFlowFragmentTest.seedTimeline(3);
        MessageListView list = (MessageListView) open().get().findViewById(R.id.message_list);
        // A new session has no timeline, so the older page comes back empty.
        NetProxy.clearCookies();
        // A drag down to the top row asks for the older page.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // The drag goes down 195 px per step over ten steps, from y 50 to 50 + 195 * 10 = 2000. A
        // 20 ms wait after each move lets the list follow the drag.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, 100, 50 + 195 * step, 0));
            TestServer.settle(20);
        }
        // While the drag is held, the list shows its loading text.
        assertTrue(MessageFlowFragmentTest.shown(list).contains("加载中…"));
        // The release is at y 2000, the same point as the last move.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 2000, 0));
        // After release, 3000 ms allows the empty older page to arrive. The toast and the loading
        // text being gone show that loading has ended.
        TestServer.settle(3000);
        assertEquals("加载到顶部啦!", ShadowToast.getTextOfLatestToast());
        assertFalse(MessageFlowFragmentTest.shown(list).contains("加载中…"));
    }
}
