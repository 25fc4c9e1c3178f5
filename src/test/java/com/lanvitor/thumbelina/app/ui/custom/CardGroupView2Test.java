/*
 * Adds three 100 px TextView cards to a CardGroupView2, shows it, and idles the main looper so its
 * first layout runs. It then checks the next card's margin, that a resize keeps all three
 * children, and that an upward swipe moves the first card above the top while the second takes its
 * place. The looper is idled after each step so posted layout and movement work runs before the
 * assertions.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardGroupView2Test {

    /**
     * Every card has the same 100 px height, so the margin asserted below is a constant share of
     * it.
     */
    private static TextView card(Activity activity) {
        TextView card = new TextView(activity);
        card.setHeight(100);
        return card;
    }

    @Test
    public void cardsAreSizedOnTheFirstLayoutSurviveAResizeAndASwipeUpCentresTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardGroupView2 group = new CardGroupView2(activity, null);
        View a = card(activity);
        View b = card(activity);
        View c = card(activity);
        group.addViews(new View[]{a, b, c});
        activity.setContentView(group);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, group.getChildCount());
        // The next card peeks out three quarters of a 100 px card below the bottom edge.
        assertEquals(-75, ((FrameLayout.LayoutParams) b.getLayoutParams()).bottomMargin);

        group.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 400));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, group.getChildCount());

        // The first card's y after layout is the centred position the second card must reach after
        // the swipe.
        float centre = a.getY();
        group.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // The swipe distance comes from that position, so it scales with wherever layout placed
        // the first card. The 500 ms of looper time afterwards lets the movement finish.
        group.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 300 - (centre + 10) / 1.5f, 0));
        group.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 300 - (centre + 10) / 1.5f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue("the first card went up", a.getY() < 0);
        assertEquals(centre, b.getY(), 0.5f);
    }
}
