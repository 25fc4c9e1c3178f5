/*
 * Lays out a two-thumb RangeSeekBar and a one-thumb RangeSeekBarOneButton at 1000 px wide, sets
 * their selected values, and drags across them. Every value change and every finger lift is
 * recorded as min-max text. The year bar checks which thumb a drag picks, and that the lower thumb
 * is held at the upper one. The mileage bar checks which step a position maps to, and that its
 * value is held at the minimum.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars turn a touch position into a value on their scale and report it when the finger lifts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RangeSeekBarTest {

    /**
     * A round width makes each drag target an easy fraction of the scale.
     */
    private static final int WIDTH = 1000;

    /**
     * Both lists are instance fields, and JUnit makes a new instance for each test, so every test
     * starts with them empty.
     */
    private final List<String> changes = new ArrayList<String>();
    private final List<String> fingerUps = new ArrayList<String>();

    /**
     * The bars have no parent, so they are measured and laid out by hand to give them a width to
     * map touches onto.
     */
    private static void layout(View bar) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, WIDTH, 100);
    }

    private static void drag(View bar, float fromX, float toX) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    @Test
    public void yearBarMovesTheNearestThumbAndTheLowerOneStopsAtTheUpper() {
        RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(RuntimeEnvironment.getApplication(), null);
        layout(bar);
        bar.setSelectedMinValue(2006);
        bar.setSelectedMaxValue(2014);
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                changes.add(minValue + "-" + maxValue);
            }

            @Override
            public void onFingerUp(Integer minValue, Integer maxValue) {
                fingerUps.add(minValue + "-" + maxValue);
            }
        });

        // From the right end to the middle of the scale: the upper thumb, at 2010.
        drag(bar, WIDTH, WIDTH / 2f);
        // Only the last change is checked, since a move can report several. 2010 is the middle of
        // 2006 to 2014.
        assertEquals("2006-2010", changes.get(changes.size() - 1));
        assertEquals("[2006-2010]", fingerUps.toString());

        // The lower thumb dragged past the upper one stops on it.
        drag(bar, 0, WIDTH);
        // The drag runs from the left end to the right, yet the lower value stops at 2010 instead
        // of passing the upper.
        assertEquals("[2006-2010, 2010-2010]", fingerUps.toString());
    }

    @Test
    public void mileageBarTakesTheStepUnderTheFingerButNotBelowTheMinimum() {
        RangeSeekBarOneButton<Integer> bar = new RangeSeekBarOneButton<Integer>(RuntimeEnvironment.getApplication(), null);
        layout(bar);
        bar.setSelectedMinValue(0);
        bar.setSelectedMaxValue(9);
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBarOneButton.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBarOneButton<?> bar, Integer minValue, Integer maxValue) {
                changes.add(minValue + "-" + maxValue);
            }

            @Override
            public void onFingerUp(Integer minValue, Integer maxValue) {
                fingerUps.add(minValue + "-" + maxValue);
            }
        });

        // 30% along a 0..9 scale is step 3 (30,000 km).
        drag(bar, WIDTH, WIDTH * 0.3f);
        assertEquals("[0-3]", fingerUps.toString());

        bar.setSelectedMinValue(2);
        // With the minimum at 2, a drag from the middle down to 0 ends at 2, not 0.
        drag(bar, WIDTH / 2f, 0);
        assertEquals("[0-3, 2-2]", fingerUps.toString());
    }
}
