package antistatic.spinnerwheel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

/** The price wheels rest on this: a drag turns the wheel by rows and it settles on one item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractWheelTest {

    @Test
    public void dragSettlesOnNearestItemAndTellsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractWheel wheel = new AbstractWheel(activity, null);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity,
                new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}));
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(3);
        activity.setContentView(wheel, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        final int[] calls = new int[2];
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel w) {
                calls[0]++;
            }

            @Override
            public void onScrollingFinished(AbstractWheel w) {
                calls[1]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        float row = wheel.getHeight() / 5f;

        // Drag up by 2.6 rows: the wheel settles 3 items further on, then tells the listener once.
        float y = 300;
        touch(wheel, MotionEvent.ACTION_DOWN, y);
        for (int i = 1; i <= 13; i++) {
            touch(wheel, MotionEvent.ACTION_MOVE, y - i * 0.2f * row);
        }
        touch(wheel, MotionEvent.ACTION_UP, y - 2.6f * row);
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, wheel.getCurrentItem());
        assertEquals(1, calls[1]);
    }

    private static void touch(AbstractWheel wheel, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }
}
