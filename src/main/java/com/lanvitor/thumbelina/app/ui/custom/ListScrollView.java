/*
 * Decides once per gesture, on ACTION_DOWN, whether the touch began over a registered inner view.
 * It then refuses to intercept every event of that gesture, so the child keeps the whole stream
 * even if the finger drifts off it. Both sides of the hit test use screen coordinates, so inner
 * views may sit at any depth in the scroll content and the scroll offset needs no correction.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that leaves a gesture to its inner views when it starts on one of them, so nested
 * lists and seek bars keep their own scrolling and dragging.
 */
public class ListScrollView extends ScrollView {

    private View[] innerViews;
    /**
     * Set on each ACTION_DOWN and kept until the next one, so one decision covers the whole
     * gesture.
     */
    private boolean touchOnInner;

    public ListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The views whose touches this view must not take. Null entries are skipped.
     */
    public void setInnerView(View[] views) {
        innerViews = views;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchOnInner = isOnInnerView(ev.getRawX(), ev.getRawY());
        }
        if (touchOnInner) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isOnInnerView(float rawX, float rawY) {
        if (innerViews == null) {
            return false;
        }
        int[] location = new int[2];
        Rect rect = new Rect();
        for (View view : innerViews) {
            // isShown also checks ancestors, so a view inside a hidden panel cannot block
            // scrolling over the area it would cover.
            if (view == null || !view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(location);
            // The rect is the view's whole on-screen box, not clipped by the scroll view's edges.
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) rawX, (int) rawY)) {
                return true;
            }
        }
        return false;
    }
}
