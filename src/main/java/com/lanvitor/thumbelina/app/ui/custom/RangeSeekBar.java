/*
 * The two-thumb form of BaseRangeSeekBar. It fills in the hooks the base calls: which thumb a
 * touch grabs, how the thumbs are drawn and where value changes go. Changes are forwarded to one
 * optional listener. Each bar parses its bounds from the first and last entries of years when
 * constructed, so years must be non-empty and hold integer text, or construction throws.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A bar with two thumbs that selects a range of registration years, one step a year, from the
 * first to the last entry of years. The thumb nearest the touch follows the finger; the lower
 * thumb cannot pass the upper one. The listener hears every change while dragging and gets
 * onFingerUp with the final values when the finger is lifted.
 */
public class RangeSeekBar<T extends Number> extends BaseRangeSeekBar<T> {

    /**
     * The years the bar spans, in order; also drawn as its scale.
     */
    public static String[] years = {"2006", "2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014"};

    /**
     * Null until set; both callbacks are dropped while it is.
     */
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // With the default array this gives a range of 2006 to 2014 over nine labels.
        super(context, attrs, years, Integer.parseInt(years[0]), Integer.parseInt(years[years.length - 1]));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected Thumb thumbAt(float x) {
        // Delegates to the base class's nearest-thumb choice, so a touch anywhere on the track
        // takes one of the two thumbs.
        return nearestThumb(x);
    }

    @Override
    protected void drawThumbs(Canvas canvas, float minX, float maxX, float y) {
        // The min thumb is drawn first, so where the two meet the max thumb is painted over it.
        drawThumb(canvas, minX, y, Thumb.MIN);
        drawThumb(canvas, maxX, y, Thumb.MAX);
    }

    @Override
    protected void onValuesChanged(T minValue, T maxValue) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, minValue, maxValue);
        }
    }

    @Override
    protected void onFingerUp(T minValue, T maxValue) {
        if (listener != null) {
            listener.onFingerUp(minValue, maxValue);
        }
    }

    /**
     * The first callback also receives the bar, so one listener can serve several bars.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);

        void onFingerUp(T minValue, T maxValue);
    }
}
