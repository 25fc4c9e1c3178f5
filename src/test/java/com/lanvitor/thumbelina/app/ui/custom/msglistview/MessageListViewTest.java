/*
 * Puts a MessageListView with 40 plain rows into an activity, counts onLoadMore calls, and drags
 * the list toward its top three times. The first drag that reaches the header loads once. A second
 * drag before stopLoading loads nothing more. A drag after stopLoading loads again, so stopLoading
 * is what allows the next load.
 */
package com.lanvitor.thumbelina.app.ui.custom.msglistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Older messages load when the user scrolls up to the header row, once per stopLoading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageListViewTest {

    /**
     * Counts onLoadMore calls. A new instance per test starts it at zero.
     */
    private int loads;

    private void dragDown(MessageListView list) {
        long t = 0;
        list.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        // Moves 20 px at a time from y 40 to 2000, which is 99 moves 10 ms apart. The looper is
        // idled after each move so the list's posted work runs before the next one.
        for (int y = 40; y <= 2000; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, 50, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, 50, 2000, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scrollingUpToTheHeaderLoadsMoreOnceUntilStopLoading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageListView list = new MessageListView(activity, null);
        String[] rows = new String[40];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "message " + i;
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        list.setMessageListViewListener(new MessageListView.IMessageListViewListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the first layout shows the top without loading", 0, loads);
        assertEquals(1, list.getHeaderViewsCount());

        // Jumping to the last row first means the drag must scroll the list back up to reach the
        // header.
        list.setSelection(rows.length);
        shadowOf(Looper.getMainLooper()).idle();
        dragDown(list);
        assertEquals(1, loads);

        dragDown(list);
        assertEquals("no second load while loading", 1, loads);

        list.stopLoading();
        dragDown(list);
        assertEquals(2, loads);
    }
}
