/*
 * Watches each touch. A down on no item is remembered, and an up near it that also lands on no
 * item becomes an item click before GridView sees it. Every other touch reaches GridView
 * unchanged.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A full-height grid like AdapterGridView where a tap on the blank part, outside every item, also
 * reaches the item-click listener, with position INVALID_POSITION and a null view.
 */
public class AdapterGridViewClickBlank extends AdapterGridView {

    private float downX;
    private float downY;
    /**
     * True only between a down outside every item and the matching up.
     */
    private boolean downOnBlank;

    public AdapterGridViewClickBlank(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOnBlank = pointToPosition((int) downX, (int) downY) == INVALID_POSITION;
                break;
            case MotionEvent.ACTION_UP:
                // Movement under the system touch slop still counts as a tap: with a slop of 8 px,
                // a drift of 5 px clicks and a drift of 10 px does not.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (downOnBlank && Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop
                        && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
                    // Reset so the next touch starts fresh.
                    downOnBlank = false;
                    performItemClick(null, INVALID_POSITION, INVALID_ROW_ID);
                    // Consumes the up so GridView does not handle it as well.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
