/*
 * Shows a CleanableEditText that has its own focus listener, the way a caller would set one. It
 * checks that the clear control at the right end appears only with both focus and text. It also
 * checks that the caller's listener still gets the focus change, and that a tap on the control
 * empties the field and hides the control.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanableEditTextTest {

    @Test
    public void clearControlEmptiesTheFieldWhenTheCallerHasItsOwnFocusListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CleanableEditText edit = new CleanableEditText(activity, null);
        activity.setContentView(edit);
        final List<Boolean> focusChanges = new ArrayList<Boolean>();
        // As SearchActivity does.
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusChanges.add(hasFocus);
            }
        });
        edit.setText("bmw");
        assertNull("no control without focus", edit.getCompoundDrawables()[2]);

        edit.requestFocus();
        assertNotNull(edit.getCompoundDrawables()[2]);
        // The listener saw exactly one change, to focused, and the control still appeared, so the
        // caller's listener does not take that over.
        assertEquals("[true]", focusChanges.toString());

        // x is 2 px left of the inner edge of the right padding, inside the area the right
        // compound drawable takes. y is the vertical middle.
        float x = edit.getWidth() - edit.getPaddingRight() - 2;
        float y = edit.getHeight() / 2f;
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals("", edit.getText().toString());
        assertNull("an empty field hides the control", edit.getCompoundDrawables()[2]);
    }
}
