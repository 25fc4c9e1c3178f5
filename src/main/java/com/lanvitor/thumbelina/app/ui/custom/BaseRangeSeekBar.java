/*
 * Keeps the selection as two fractions from 0 to 1, normalizedMin and normalizedMax, and converts
 * them to whole values between absoluteMin and absoluteMax and to x positions across the width
 * less sidePadding on each side. A touch down asks the subclass which thumb it takes. Each tracked
 * position then snaps to the nearest whole value and is stored, clamped so the lower fraction
 * never passes the upper. onValuesChanged fires on every tracked position and onFingerUp once when
 * the touch ends, a cancel included.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * What RangeSeekBar and RangeSeekBarOneButton share: a scale of whole steps with its labels drawn
 * under it, a selected range from min to max, and the touch handling that moves a thumb along it.
 * The lower end cannot pass the upper one. A subclass says which thumb a touch takes, draws its
 * thumbs and passes the changes on to its listener.
 */
public abstract class BaseRangeSeekBar<T extends Number> extends View {

    private static final int COLOR_TRACK = Color.rgb(0xcc, 0xcc, 0xcc);
    private static final int COLOR_RANGE = Color.rgb(0xff, 0x88, 0x00);
    private static final int COLOR_THUMB_PRESSED = Color.rgb(0xff, 0xdd, 0xb3);
    private static final int COLOR_LABEL = Color.rgb(0x66, 0x66, 0x66);

    /**
     * pressedThumb holds one of these while a finger is down and null otherwise.
     */
    protected enum Thumb {
        MIN, MAX
    }

    /**
     * The scale drawn under the steps, first to last.
     */
    private final String[] labels;
    /**
     * The values at the two ends of the scale. They must differ, because every conversion divides
     * by their difference.
     */
    private final int absoluteMin;
    private final int absoluteMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private final float labelGap;
    /**
     * Space left of the scale's start and right of its end, room for a thumb or half a label.
     */
    private final float sidePadding;

    /**
     * Fractions of the scale, 0 the left end and 1 the right; both start at the ends, so the whole
     * range is selected until a value is set.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * drawThumb lightens the thumb equal to this one.
     */
    private Thumb pressedThumb;

    protected BaseRangeSeekBar(Context context, AttributeSet attrs, String[] labels, int absoluteMin, int absoluteMax) {
        super(context, attrs);
        this.labels = labels;
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        float density = getResources().getDisplayMetrics().density;
        // Sizes are dp times density so they look the same on any screen; text size uses
        // scaledDensity to follow the user's font setting.
        thumbRadius = 12 * density;
        lineHeight = 3 * density;
        labelGap = 4 * density;
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        float widestLabel = 0;
        for (String label : labels) {
            widestLabel = Math.max(widestLabel, paint.measureText(label));
        }
        // Uses whichever is larger, a thumb's radius or half the widest label, so neither the end
        // thumbs nor the centred end labels are clipped: a 36 px radius with a 50 px label gives
        // 36 px.
        sidePadding = Math.max(thumbRadius, widestLabel / 2);
    }

    public void setSelectedMinValue(T value) {
        // The value is clamped into the scale and stored; no listener is called for a value set
        // from code.
        normalizedMin = valueToNormalized(value.intValue());
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = valueToNormalized(value.intValue());
        invalidate();
    }

    /**
     * The thumb that a touch going down at x takes.
     */
    protected abstract Thumb thumbAt(float x);

    /**
     * Draws the thumbs at the range's ends, minX and maxX, on the line at y.
     */
    protected abstract void drawThumbs(Canvas canvas, float minX, float maxX, float y);

    /**
     * Hears every change while dragging.
     */
    protected abstract void onValuesChanged(T minValue, T maxValue);

    /**
     * Hears the final values when the finger is lifted.
     */
    protected abstract void onFingerUp(T minValue, T maxValue);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes nothing, so touches fall through to the parent.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = thumbAt(x);
                setPressed(true);
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A down already moves the thumb to the touched step, so a tap with no drag also
                // changes the value.
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while no thumb is pressed.
                if (pressedThumb != null) {
                    trackTouch(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    // Only an up moves the thumb one last time; a cancel keeps the last tracked
                    // position.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        trackTouch(x);
                    }
                    pressedThumb = null;
                    setPressed(false);
                    invalidate();
                    // Called after the thumb is released, so the listener sees nothing pressed.
                    onFingerUp(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The thumb nearest x.
     */
    protected Thumb nearestThumb(float x) {
        float toMin = Math.abs(x - normalizedToScreen(normalizedMin));
        float toMax = Math.abs(x - normalizedToScreen(normalizedMax));
        if (toMin == toMax) {
            // Thumbs on one spot: the side of the touch decides.
            return x < normalizedToScreen(normalizedMin) ? Thumb.MIN : Thumb.MAX;
        }
        // Otherwise the closer thumb wins: with thumbs at x 100 and 300, a touch at 180 is 80 from
        // MIN and 120 from MAX, so MIN is taken.
        return toMin < toMax ? Thumb.MIN : Thumb.MAX;
    }

    /**
     * Moves the pressed thumb to the step under x, snapped to a whole step.
     */
    private void trackTouch(float x) {
        // Converting to a whole value and back snaps the position: with a scale of 0 to 10, a
        // finger at 0.285 of the track gives round(2.85) = 3, stored as 0.3.
        double normalized = valueToNormalized(normalizedToValue(screenToNormalized(x)));
        if (pressedThumb == Thumb.MIN) {
            // Clamped against the other end, so dragging MIN past MAX stops it at MAX; the range
            // can shrink to a single value but never invert.
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
        // Reports every tracked position, even when the snapped value has not changed.
        onValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
    }

    @SuppressWarnings("unchecked")
    private T getSelectedMinValue() {
        // The stored fraction is rounded to the nearest whole value.
        return (T) Integer.valueOf(normalizedToValue(normalizedMin));
    }

    @SuppressWarnings("unchecked")
    private T getSelectedMaxValue() {
        return (T) Integer.valueOf(normalizedToValue(normalizedMax));
    }

    private double valueToNormalized(int value) {
        // Clamped to 0..1, so values outside the scale pin to an end: on a scale of 0 to 50, 20
        // gives 0.4 and 60 gives 1.
        return Math.max(0d, Math.min(1d, (double) (value - absoluteMin) / (absoluteMax - absoluteMin)));
    }

    private int normalizedToValue(double normalized) {
        // Math.round picks the nearest step: on 0 to 50, 0.37 gives round(18.5) = 19.
        return (int) Math.round(absoluteMin + normalized * (absoluteMax - absoluteMin));
    }

    private float normalizedToScreen(double normalized) {
        // Maps 0 to sidePadding and 1 to the width minus sidePadding.
        return (float) (sidePadding + normalized * (getWidth() - 2 * sidePadding));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * sidePadding;
        // Before layout, or when the padding fills the whole view, every touch maps to the left
        // end.
        if (width <= 0) {
            return 0d;
        }
        // Touches beyond either end clamp to that end.
        return Math.max(0d, Math.min(1d, (x - sidePadding) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 200 dp wide and just tall enough for a thumb, the gap and one line of labels;
        // resolveSize lets the parent's spec override either size.
        int width = (int) (200 * getResources().getDisplayMetrics().density);
        int height = (int) (2 * thumbRadius + labelGap + paint.getFontSpacing()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track runs through the thumbs' centres, one radius below the top padding.
        float centerY = getPaddingTop() + thumbRadius;
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_TRACK);
        canvas.drawRect(sidePadding, centerY - lineHeight / 2, getWidth() - sidePadding, centerY + lineHeight / 2, paint);
        paint.setColor(COLOR_RANGE);
        // The selected part is drawn over the grey track, between the two thumb positions.
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        // Thumbs are drawn after the track so they cover its ends.
        drawThumbs(canvas, minX, maxX, centerY);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_LABEL);
        // ascent is negative, so subtracting it lowers the baseline until the label's top sits
        // labelGap below the thumb's bottom.
        float labelY = centerY + thumbRadius + labelGap - paint.ascent();
        for (int i = 0; i < labels.length; i++) {
            // Label i sits at fraction i/(n-1), so at least two labels are needed; with 6 labels
            // they sit at 0, 0.2, 0.4, 0.6, 0.8 and 1.
            canvas.drawText(labels[i], normalizedToScreen((double) i / (labels.length - 1)), labelY, paint);
        }
    }

    /**
     * Draws one thumb at x, y, lighter while it is pressed.
     */
    protected void drawThumb(Canvas canvas, float x, float y, Thumb thumb) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressedThumb == thumb ? COLOR_THUMB_PRESSED : Color.WHITE);
        // The fill and the ring share the radius thumbRadius minus lineHeight, so the stroke,
        // centred on that radius, ends half a lineHeight inside thumbRadius.
        canvas.drawCircle(x, y, thumbRadius - lineHeight, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineHeight);
        paint.setColor(COLOR_RANGE);
        canvas.drawCircle(x, y, thumbRadius - lineHeight, paint);
    }
}
