/*
 * Draws pageCount square dots in a row at a pitch of two indicator sizes, each slot a dot then a
 * gap, with no gap after the last. onMeasure and onDraw compute the same row width, so a
 * wrap-content size matches what is drawn. Setters that change that width request a new layout;
 * those that change only looks just redraw. A currentPage outside 0 to pageCount - 1 leaves every
 * dot inactive.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centred in the view. The current page is drawn with the active drawable and
 * the others with the inactive one. Dots are indicatorSize wide and one dot apart.
 */
public class TLPageControl extends View {

    /**
     * Side of one dot and width of one gap, in pixels; 0 by default, so nothing shows until it is
     * set.
     */
    private int indicatorSize;
    private int pageCount;
    private int currentPage;
    private Drawable activeDrawable;
    private Drawable inactiveDrawable;

    public TLPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
        requestLayout();
        invalidate();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public void setActiveDrawable(Drawable activeDrawable) {
        this.activeDrawable = activeDrawable;
        invalidate();
    }

    public void setInactiveDrawable(Drawable inactiveDrawable) {
        this.inactiveDrawable = inactiveDrawable;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // n dots and n - 1 gaps; 5 pages at size 10 give 90 plus padding. The max keeps 0 pages at
        // 0 rather than a negative width.
        int width = getPaddingLeft() + getPaddingRight() + Math.max(0, pageCount * 2 - 1) * indicatorSize;
        int height = getPaddingTop() + getPaddingBottom() + indicatorSize;
        // resolveSize lets an EXACTLY spec, or an AT_MOST spec smaller than this, win over the
        // preferred size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rowWidth = Math.max(0, pageCount * 2 - 1) * indicatorSize;
        // Centres within the whole view, padding included; an odd leftover pixel goes to the
        // right, so width 101 and row 90 give left 5.
        int left = (getWidth() - rowWidth) / 2;
        int top = (getHeight() - indicatorSize) / 2;
        for (int i = 0; i < pageCount; i++) {
            Drawable dot = i == currentPage ? activeDrawable : inactiveDrawable;
            if (dot != null) {
                // Example: size 10 and left 5 put dot 2 at x 45.
                int x = left + i * 2 * indicatorSize;
                // Bounds are set on every draw because one drawable instance is reused for all
                // inactive dots.
                dot.setBounds(x, top, x + indicatorSize, top + indicatorSize);
                dot.draw(canvas);
            }
        }
    }
}
