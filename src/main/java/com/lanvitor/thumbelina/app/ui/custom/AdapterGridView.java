/*
 * Overrides only measuring: the height spec handed to GridView is replaced by a very large
 * AT_MOST, while the parent's width spec passes through unchanged.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to the full height of its items, so it can sit inside a list row or a
 * scrolling page and show every item without scrolling itself.
 */
public class AdapterGridView extends GridView {

    public AdapterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes the grid lay out all of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by two keeps the size within the bits MeasureSpec reserves for size,
        // since its top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
