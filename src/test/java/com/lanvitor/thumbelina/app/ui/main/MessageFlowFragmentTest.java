/*
 * Drives the main screen's timeline page, which is pager item 1, with Robolectric against a test
 * server that each test fills through DAO calls. The static block calls TestServer.url() once,
 * before any test runs, and @Before clears cookies so each test starts without an earlier session.
 * seedTimeline fixes how many messages exist. openTimeline builds MainActivity, selects the page
 * and caches the list and its parent. The tests then drag, tap or broadcast, wait with
 * TestServer.settle, and compare row counts, shown texts, toasts and the Intents that were
 * started.
 */
package com.lanvitor.thumbelina.app.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.dao.ConsultDao;
import com.lanvitor.thumbelina.app.dao.MessageDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.MessageFlowModel;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.activity.CarDetailActivity;
import com.lanvitor.thumbelina.app.ui.activity.GiftCardActivity;
import com.lanvitor.thumbelina.app.ui.activity.TLReductionActivity;
import com.lanvitor.thumbelina.app.ui.custom.CardView;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog;
import com.lanvitor.thumbelina.app.ui.custom.msglistview.MessageListView;
import com.lanvitor.thumbelina.app.utils.net.TLHttpCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timeline page of the main screen, run against the stand-in's timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFlowFragmentTest {

    static {
        TestServer.url();
    }

    /**
     * Set by openTimeline, so every test must call openTimeline before using list, page or the row
     * helpers.
     */
    private MainActivity main;
    private MessageListView list;
    /**
     * The list's parent, which holds the sibling views the tests look up: the no-network layer,
     * the reload button, the filter button and the first-open guide.
     */
    private View page;

    @Before
    public void newVisitor() {
        NetProxy.clearCookies();
    }

    /**
     * The adviser's welcome, then rounds of SUV conditions (answered with cars) and conditions no
     * car meets (answered in words): 1 + 4 * rounds messages.
     */
    public static void seedTimeline(int rounds) {
        // Each TestServer.call sends one DAO request and waits for it. The welcome message comes
        // first, so it is the oldest message on the timeline.
        TestServer.call(t -> IocContainer.getShare().get(MessageDao.class).initMessage(t));
        ConsultDao consult = IocContainer.getShare().get(ConsultDao.class);
        for (int i = 0; i < rounds; i++) {
            // Each round adds four messages in two saves. With rounds = 3 that gives 1 + 12 = 13
            // messages, and with rounds = 1 it gives 5, which the tests below assert.
            TestServer.call(t -> consult.saveCondition(null, null, Arrays.asList("SUV"), 0, 10000000, null, null, t));
            TestServer.call(t -> consult.saveCondition(null, null, null, 0, 10000, null, null, t));
        }
    }

    /** The texts of the rows the list shows now. */
    public static String shown(ViewGroup group) {
        // Walks the tree depth first and appends each visible TextView's text followed by '|'. A
        // child that is not VISIBLE is skipped with its whole subtree, so recycled rows and GONE
        // labels add nothing. Views that are neither TextViews nor groups also add nothing.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof TextView) {
                sb.append(((TextView) child).getText()).append('|');
            } else if (child instanceof ViewGroup) {
                sb.append(shown((ViewGroup) child));
            }
        }
        return sb.toString();
    }

    private static void drag(View view, float fromY, float toY, boolean moves) {
        // The finger goes down at x = 100. When moves is true, ten MOVE events each cover a tenth
        // of the distance; for 50 → 2000 the first lands at 245. Each move gets 20 ms so
        // animations and handlers can run. When moves is false only DOWN and UP are sent, so equal
        // fromY and toY make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; moves && step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * step / 10, 0));
            TestServer.settle(20);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, toY, 0));
        TestServer.settle(20);
    }

    private void openTimeline() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 1 is the timeline page. The 1500 ms wait lets its first page load before the list
        // is looked up.
        main.getPager().setCurrentItem(1);
        TestServer.settle(1500);
        list = (MessageListView) main.findViewById(R.id.message_list);
        page = (View) list.getParent();
    }

    private int messages() {
        // The adapter count includes header rows, so they are subtracted to give the number of
        // messages.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The list row of the newest recommended-cars message. */
    private int newestCardsRow() {
        // Scans from the end, so the newest message of that type wins. The returned row is the
        // message index plus one; the tests read the message back with row - 1.
        for (int i = MainActivity.localMessageList.size() - 1; i >= 0; i--) {
            if ("thumbelina_custom_view".equals(MainActivity.localMessageList.get(i).getMessage().getType())) {
                return i + 1;
            }
        }
        throw new AssertionError("no recommended cars");
    }

    /** Taps the row and returns the card screen it opens. */
    private Intent openCards(int row) {
        // The click uses the row as both position and id and passes no view. The Intent is
        // returned so a test can build TLReductionActivity from it and later hand the result back
        // to main.
        list.performItemClick(null, row, row);
        Intent cards = shadowOf(main).getNextStartedActivity();
        assertEquals(TLReductionActivity.class.getName(), cards.getComponent().getClassName());
        return cards;
    }

    @Test
    public void timelineShowsTheAdviserLoadsOlderAtTheTopAndReloadsAfterNoNetwork() {
        seedTimeline(3);
        openTimeline();
        // The first page holds the newest 10 of the 13 seeded messages, which the three texts
        // below confirm.
        assertEquals("page 1 holds the newest 10 of 13", 10, messages());
        String newest = shown(list);
        assertTrue(newest, newest.contains("暂时没有符合您条件的车源") && newest.contains("我的购车条件")
                && newest.contains("为您推荐"));

        // Dragging down from near the top pulls in the older page, which brings the count to 13.
        // Scrolling to row 0 is needed because only rows on screen are read by shown().
        drag(list, 50, 2000, true);
        TestServer.settle(3000);
        assertEquals("加载完成!", ShadowToast.getTextOfLatestToast());
        assertEquals(13, messages());
        list.setSelection(0);
        TestServer.settle(100);
        assertTrue(shown(list).contains("您好，我是您的专属购车顾问"));
        // With everything loaded, the second pull only reports the top.
        drag(list, 50, 2000, true);
        TestServer.settle(3000);
        assertEquals("加载到顶部啦!", ShadowToast.getTextOfLatestToast());

        String server = TLHttpCenter.BASE_URL_MAIN;
        // Port 1 on the local host does not answer, so the refresh fails. The finally block
        // restores the address even if the broadcast throws, so later tests reach the test server.
        TLHttpCenter.BASE_URL_MAIN = "http://127.0.0.1:1/pages/";
        try {
            // This local broadcast makes the timeline reload, and that reload is what fails here.
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("messageflow_fragment_need_refresh"));
            TestServer.settle(1500);
        } finally {
            TLHttpCenter.BASE_URL_MAIN = server;
        }
        assertTrue(ShadowToast.showedToast("网络异常，加载失败!"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_net_relative).getVisibility());
        // The reload runs with the real address again, so the error layer hides and the first page
        // of 10 comes back.
        page.findViewById(R.id.reload_button).performClick();
        TestServer.settle(1500);
        assertEquals(View.GONE, page.findViewById(R.id.no_net_relative).getVisibility());
        assertEquals(10, messages());
    }

    @Test
    public void anEmptyOlderPageEndsLoadingAtTheTop() {
        // The timeline is seeded under this logged-in user. The server-side logout below then
        // makes the next older-page request come back empty.
        TestServer.logIn("13700001313");
        seedTimeline(3);
        openTimeline();
        // Logged out, the visitor's timeline has no page 2.
        TestServer.call(t -> IocContainer.getShare().get(UserDao.class).logout(t));
        drag(list, 50, 2000, true);
        TestServer.settle(3000);
        assertEquals("加载到顶部啦!", ShadowToast.getTextOfLatestToast());
        // Once loading ends at the top, the list must not keep showing its loading text.
        assertTrue(!shown(list).contains(main.getString(R.string.msglistview_loading)));
    }

    @Test
    public void recommendedCarsOpenAsCardsMarkedAfterLoginAndTheTimelineReloads() {
        seedTimeline(1);
        openTimeline();
        int row = newestCardsRow();
        MessageFlowModel message = MainActivity.localMessageList.get(row - 1);
        // The cars message starts at status 0. Opening it counts as reading it, which is why the
        // countdown row appears and the reload at the end shows status 1.
        assertEquals(0, message.getMessage().getStatus());
        Intent cards = openCards(row);
        TestServer.settle(100);
        assertTrue("read now, so the countdown shows", shown(list).contains("距下次推荐还有"));

        ActivityController<TLReductionActivity> screen = Robolectric.buildActivity(TLReductionActivity.class, cards).setup();
        TLReductionActivity tl = screen.get();
        TestServer.settle(300);
        ViewGroup stack = (ViewGroup) tl.findViewById(R.id.card_view);
        assertEquals(message.getCars().size(), stack.getChildCount());
        TextView collect = (TextView) tl.findViewById(R.id.collection);
        // Tapping collect while logged out opens LoginDialog. The phone then leads to a second
        // dialog whose captcha is fetched from the test server, and once logged in the first car
        // shows as collected.
        collect.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        String phone = "13700001212";
        ((TextView) login.findViewById(R.id.user_phone_number)).setText(phone);
        login.findViewById(R.id.login_button).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        code.findViewById(R.id.btn_captcha).performClick();
        TestServer.settle(500);
        ((TextView) code.findViewById(R.id.input_captcha)).setText(TestServer.SERVER.codeFor(phone));
        code.findViewById(R.id.login_button).performClick();
        TestServer.settle(1000);
        assertEquals("已收藏", collect.getText().toString());

        float cardMiddle = stack.getHeight() / 2f;
        // Dragging the front card 400 px up moves to the next car, whose collect button is back to
        // the uncollected text. That car is then marked unliked.
        drag(stack, cardMiddle, cardMiddle - 400, true);
        TestServer.settle(500);
        assertEquals("the next car's buttons", "收藏", collect.getText().toString());
        tl.findViewById(R.id.unlike).performClick();
        TestServer.settle(300);

        // The front card opens its detail; the card screen comes back to the front after it.
        drag(stack, cardMiddle, cardMiddle, false);
        Intent detail = shadowOf(tl).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(message.getCars().get(1).getId(), detail.getStringExtra("carId"));
        // Stopping the card screen before delivering the detail's result, then restarting it,
        // follows the lifecycle order of returning from another activity.
        screen.pause().stop();
        shadowOf(tl).receiveResult(detail, Activity.RESULT_CANCELED, null);
        screen.restart().start().resume();

        tl.onBackPressed();
        // The card screen's result is passed to main, which reloads the timeline. The same message
        // then carries the favourite, the unlike and status 1 from the server.
        shadowOf(main).receiveResult(cards, shadowOf(tl).getResultCode(), shadowOf(tl).getResultIntent());
        TestServer.settle(1500);
        MessageFlowModel reloaded = MainActivity.localMessageList.get(row - 1);
        assertTrue("reloaded from the stand-in", reloaded.getCars().get(0).isIsfavorite());
        assertTrue(reloaded.getCars().get(1).isNotLike());
        assertEquals(1, reloaded.getMessage().getStatus());
    }

    @Test
    public void filterButtonOpensTheBuyingGuideWhoseSaveReloadsTheTimeline() {
        seedTimeline(1);
        openTimeline();
        assertEquals(5, messages());
        page.findViewById(R.id.float_filter).performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GiftCardActivity.class.getName(), guide.getComponent().getClassName());
        // The filter button launches the guide with this request code in the extras, and the test
        // checks that it does.
        assertEquals(10101, guide.getIntExtra("gift_requestCode", 0));

        GiftCardActivity gift = Robolectric.buildActivity(GiftCardActivity.class, guide).setup().get();
        TestServer.settle(1500);
        gift.findViewById(R.id.GIFT_MAIN_BRANDS_SAVE).performClick();
        TestServer.settle(2000);
        // Saving finishes the guide and reloads the timeline. The saved conditions and their
        // answer add two messages, so 5 becomes 7.
        assertTrue(gift.isFinishing());
        assertEquals("the saved conditions and their answer", 7, messages());
    }

    @Test
    public void firstCardScreenLeavesAGuideWhoseDragSwitchesThePage() {
        seedTimeline(1);
        openTimeline();
        View guide = page.findViewById(R.id.first_open_guide_relative);
        // The guide layer stays hidden until a card screen has been opened and closed once.
        assertEquals(View.GONE, guide.getVisibility());
        Intent cards = openCards(newestCardsRow());
        TLReductionActivity tl = Robolectric.buildActivity(TLReductionActivity.class, cards).setup().get();
        tl.onBackPressed();
        shadowOf(main).receiveResult(cards, shadowOf(tl).getResultCode(), shadowOf(tl).getResultIntent());
        TestServer.settle(100);
        assertEquals(View.VISIBLE, guide.getVisibility());

        // Dragging the guide 20 px leaves the pager on the timeline, while a 100 px drag switches
        // it to item 0.
        drag(guide, 300, 320, true);
        assertEquals("a short drag keeps the page", 1, main.getPager().getCurrentItem());
        drag(guide, 300, 400, true);
        assertEquals(0, main.getPager().getCurrentItem());

        // Back on the timeline the layer is gone, and a tap on the row reaches the list.
        main.getPager().setCurrentItem(1);
        TestServer.settle(300);
        assertEquals(View.GONE, guide.getVisibility());
        int row = newestCardsRow();
        // Scrolling the row into view first lets the child be found by subtracting the first
        // visible position from the row.
        list.setSelection(row);
        TestServer.settle(100);
        View shown = list.getChildAt(row - list.getFirstVisiblePosition());
        float x = shown.getWidth() / 2f;
        float y = shown.getTop() + shown.getHeight() / 2f;
        // The tap goes to the page rather than the list, so it passes through wherever the guide
        // layer would sit. A card screen starting proves the touch reached the list.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        TestServer.settle(300);
        assertEquals(TLReductionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w400dp-h1200dp")
    public void cardDragValueRisesTo255AtHalfACardAndFallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardView stack = new CardView(activity);
        View[] cards = new View[2];
        for (int i = 0; i < cards.length; i++) {
            TextView card = new TextView(activity);
            card.setHeight(800);
            cards[i] = card;
        }
        stack.addViews(cards);
        final List<Integer> values = new ArrayList<>();
        stack.setMoveCallback(new CardView.MoveCallback() {
            public void move(int src) { values.add(src); }
            public void startMove() { }
            public void endMove(int index) { }
            public void onClick(int index) { }
        });
        activity.setContentView(stack);
        // Idling the main looper runs layout so the stack has its size before touches arrive.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // After DOWN at y = 0, six moves at 100 px steps give six callback values. With 800 px
        // cards the peak of 255 comes at y = 400, half a card, and the values fall symmetrically
        // after it.
        stack.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
        for (int y = 100; y <= 600; y += 100) {
            stack.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertEquals(Arrays.asList(0, 55, 155, 255, 155, 55), values);
    }
}
