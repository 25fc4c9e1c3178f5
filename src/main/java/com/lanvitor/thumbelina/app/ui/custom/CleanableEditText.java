/*
 * Adds a tap-to-clear icon in the right compound drawable slot of a text field. Visibility is
 * recomputed from two sources, the text watcher after each edit and onFocusChanged on each focus
 * move, and both go through setClearVisible. That method swaps only the right slot, so left, top
 * and bottom drawables set by the layout or a caller survive. A tap is found in onTouchEvent by
 * testing the icon's horizontal band. Emptying the text fires the watcher, which hides the icon
 * again.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lanvitor.thumbelina.app.R;

/**
 * An EditText with a clear control at its right end. The control shows while the field has focus
 * and text, and a tap on it empties the field. Focus is tracked in onFocusChanged, so a caller's
 * own OnFocusChangeListener does not stop it.
 */
public class CleanableEditText extends EditText {

    private Drawable clearDrawable;

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(R.drawable.cleanable_edit_clear, context.getTheme());
        // setCompoundDrawables draws a drawable with the bounds it already has, so they are set
        // here to its intrinsic size before first use.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // hasFocus is checked as well, so text set in code on an unfocused field keeps the
                // icon hidden.
                setClearVisible(hasFocus() && s.length() > 0);
            }
        });
        // Starts hidden even when the layout gives initial text; the icon first appears on focus.
        setClearVisible(false);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release over the control, between the text area and the right padding, empties the field.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // setText runs afterTextChanged with an empty Editable, which hides the icon. The
            // check on slot 2 above means the band only acts while the icon is shown. Returning
            // true keeps this release from the base class.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setClearVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot; the other three are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
