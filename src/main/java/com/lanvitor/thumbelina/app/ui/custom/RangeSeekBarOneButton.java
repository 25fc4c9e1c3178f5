/*
 * The single-thumb form of BaseRangeSeekBar for an upper limit. thumbAt always gives the touch to
 * the max thumb and drawThumbs paints only that one, while the min value stays wherever the base
 * keeps it. Values 0 to 9 index LABELS, so a value maps to its label by position; for example, 3
 * maps to 3万, and the last index is the no-limit step.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A bar with one thumb that selects the upper end of a mileage range, in steps 0..9 where the last
 * step means no limit. The lower end is the selected minimum and has no thumb; the thumb cannot go
 * below it. The listener hears every change while dragging and gets onFingerUp with the final
 * values when the finger is lifted.
 */
public class RangeSeekBarOneButton<T extends Number> extends BaseRangeSeekBar<T> {

    /**
     * The scale drawn under the steps, in 10,000 km.
     */
    private static final String[] LABELS = {"0", "1万", "2万", "3万", "4万", "5万", "6万", "7万", "8万", "不限"};

    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBarOneButton(Context context, AttributeSet attrs) {
        // LABELS.length - 1 makes the top value follow the label count; adding a label adds one
        // step.
        super(context, attrs, LABELS, 0, LABELS.length - 1);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Any touch takes the one thumb, the upper end.
     */
    @Override
    protected Thumb thumbAt(float x) {
        // Since the min thumb is never chosen, touches on this bar never move the lower value.
        return Thumb.MAX;
    }

    @Override
    protected void drawThumbs(Canvas canvas, float minX, float maxX, float y) {
        // minX is ignored; the lower end is implied, not drawn.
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

    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * A type apart from RangeSeekBar's listener, so a class handling both bars implements both
         * interfaces.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBarOneButton<?> bar, T minValue, T maxValue);

        void onFingerUp(T minValue, T maxValue);
    }
}
