package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with one thumb that selects the upper end of a mileage range, in steps 0..9 where the last
 * step means no limit. The lower end is the selected minimum and has no thumb; the thumb cannot go
 * below it. The listener hears every change while dragging and gets onFingerUp with the final
 * values when the finger is lifted.
 */
public class RangeSeekBarOneButton<T extends Number> extends View {

    /**
     * The scale drawn under the steps, in 10,000 km.
     */
    private static final String[] LABELS = {"0", "1万", "2万", "3万", "4万", "5万", "6万", "7万", "8万", "不限"};

    private static final int COLOR_TRACK = Color.rgb(0xcc, 0xcc, 0xcc);
    private static final int COLOR_RANGE = Color.rgb(0xff, 0x88, 0x00);
    private static final int COLOR_THUMB_PRESSED = Color.rgb(0xff, 0xdd, 0xb3);
    private static final int COLOR_LABEL = Color.rgb(0x66, 0x66, 0x66);

    private final int absoluteMin = 0;
    private final int absoluteMax = LABELS.length - 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private final float labelGap;
    /**
     * Space left of the scale's start and right of its end, room for a thumb or half a label.
     */
    private final float sidePadding;

    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private boolean thumbPressed;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBarOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 3 * density;
        labelGap = 4 * density;
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        float widestLabel = 0;
        for (String label : LABELS) {
            widestLabel = Math.max(widestLabel, paint.measureText(label));
        }
        sidePadding = Math.max(thumbRadius, widestLabel / 2);
    }

    public void setSelectedMinValue(T value) {
        normalizedMin = valueToNormalized(value.intValue());
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = valueToNormalized(value.intValue());
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                thumbPressed = true;
                setPressed(true);
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (thumbPressed) {
                    trackTouch(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (thumbPressed) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        trackTouch(x);
                    }
                    thumbPressed = false;
                    setPressed(false);
                    invalidate();
                    if (listener != null) {
                        listener.onFingerUp(getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the thumb to the step under x, not below the minimum.
     */
    private void trackTouch(float x) {
        double normalized = valueToNormalized(normalizedToValue(screenToNormalized(x)));
        normalizedMax = Math.max(normalized, normalizedMin);
        invalidate();
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @SuppressWarnings("unchecked")
    private T getSelectedMinValue() {
        return (T) Integer.valueOf(normalizedToValue(normalizedMin));
    }

    @SuppressWarnings("unchecked")
    private T getSelectedMaxValue() {
        return (T) Integer.valueOf(normalizedToValue(normalizedMax));
    }

    private double valueToNormalized(int value) {
        return Math.max(0d, Math.min(1d, (double) (value - absoluteMin) / (absoluteMax - absoluteMin)));
    }

    private int normalizedToValue(double normalized) {
        return (int) Math.round(absoluteMin + normalized * (absoluteMax - absoluteMin));
    }

    private float normalizedToScreen(double normalized) {
        return (float) (sidePadding + normalized * (getWidth() - 2 * sidePadding));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * sidePadding;
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - sidePadding) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (200 * getResources().getDisplayMetrics().density);
        int height = (int) (2 * thumbRadius + labelGap + paint.getFontSpacing()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + thumbRadius;
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_TRACK);
        canvas.drawRect(sidePadding, centerY - lineHeight / 2, getWidth() - sidePadding, centerY + lineHeight / 2, paint);
        paint.setColor(COLOR_RANGE);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        paint.setColor(thumbPressed ? COLOR_THUMB_PRESSED : Color.WHITE);
        canvas.drawCircle(maxX, centerY, thumbRadius - lineHeight, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineHeight);
        paint.setColor(COLOR_RANGE);
        canvas.drawCircle(maxX, centerY, thumbRadius - lineHeight, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_LABEL);
        float labelY = centerY + thumbRadius + labelGap - paint.ascent();
        for (int i = 0; i < LABELS.length; i++) {
            canvas.drawText(LABELS[i], normalizedToScreen((double) i / (LABELS.length - 1)), labelY, paint);
        }
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBarOneButton<?> bar, T minValue, T maxValue);

        void onFingerUp(T minValue, T maxValue);
    }
}
