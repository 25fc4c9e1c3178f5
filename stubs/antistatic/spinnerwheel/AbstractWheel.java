/*
 * Stands for antistatic.spinnerwheel.AbstractWheel of android-spinnerwheel (no artifact is served);
 * a small working replacement written from its callers, SelectPriceActivity and GiftCardActivity.
 * It is itself the vertical wheel, so layouts name this class.
 */
package antistatic.spinnerwheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * A vertical wheel of items with the current item in the middle row. A drag turns it item by item;
 * on release it settles on the item nearest the middle. Scrolling listeners hear when a drag (or an
 * animated setCurrentItem) starts and when the wheel has come to rest.
 */
public class AbstractWheel extends View {

    /** Time the wheel takes to come to rest, in ms. */
    private static final int SETTLE_DURATION = 300;

    private ArrayWheelAdapter<?> viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    /** How far the rows are moved down from their rest position, in px. */
    private float scrollingOffset;
    private int itemHeight;
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private boolean scrolling;
    private float lastTouchY;
    private ValueAnimator settleAnimator;
    private final Paint linePaint = new Paint();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
    }

    /** How many rows the wheel shows when its height is not fixed by the layout. */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /**
     * Takes only this stub's ArrayWheelAdapter; the library's wheel takes any WheelViewAdapter.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        viewAdapter = adapter;
        itemViews.clear();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes item {@code index} the current one. An index outside the items is ignored. Animated, the
     * wheel turns to it and the scrolling listeners are told; otherwise it jumps there.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()
                || index == currentItem) {
            return;
        }
        stopSettling();
        if (animated) {
            startScrolling();
            // The old item stays in the middle at first; the offset then runs down to 0.
            scrollingOffset += (index - currentItem) * getItemHeight();
            currentItem = index;
            animateToRest();
        } else {
            scrollingOffset = 0;
            currentItem = index;
            invalidate();
            if (scrolling) {
                finishScrolling();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                stopSettling();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                lastTouchY = event.getY();
                if (dy != 0) {
                    startScrolling();
                    doScroll(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    // On release this wheel only settles on the item nearest the middle. The
                    // library's wheel also flings on a fast release and keeps turning past further
                    // items.
                    settle();
                }
                break;
        }
        return true;
    }

    /** Moves the rows by {@code dy} px; each whole row passed changes the current item. */
    private void doScroll(float dy) {
        int height = getItemHeight();
        if (height == 0) {
            return;
        }
        int last = viewAdapter.getItemsCount() - 1;
        scrollingOffset += dy;
        // Rows moved down bring earlier items into the middle.
        int item = currentItem - (int) (scrollingOffset / height);
        item = Math.max(0, Math.min(last, item));
        scrollingOffset -= (currentItem - item) * height;
        currentItem = item;
        // No turning past the first or the last item.
        if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == last && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    /** After a drag: picks the item nearest the middle and turns the rest of the way to it. */
    private void settle() {
        int height = getItemHeight();
        if (height > 0 && Math.abs(scrollingOffset) > height / 2f) {
            int item = scrollingOffset > 0 ? currentItem - 1 : currentItem + 1;
            if (item >= 0 && item < viewAdapter.getItemsCount()) {
                scrollingOffset -= (currentItem - item) * height;
                currentItem = item;
            }
        }
        animateToRest();
    }

    private void animateToRest() {
        settleAnimator = ValueAnimator.ofFloat(scrollingOffset, 0);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollingOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                scrollingOffset = 0;
                invalidate();
                finishScrolling();
            }
        });
        settleAnimator.start();
    }

    /** Stops a running settle where it is, without telling the listeners. */
    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.removeAllListeners();
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        scrolling = false;
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            view = viewAdapter.getItem(index);
            itemViews.put(index, view);
        }
        return view;
    }

    /** Height of one row: that of the first item view, or 0 when there are no items. */
    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View view = getItemView(0);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (viewAdapter != null) {
            for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
                View view = getItemView(i);
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                width = Math.max(width, view.getMeasuredWidth());
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getItemHeight();
        if (height == 0) {
            return;
        }
        int width = getWidth();
        float middleTop = (getHeight() - height) / 2f;
        int half = visibleItems / 2 + 1;
        for (int i = Math.max(0, currentItem - half);
             i <= Math.min(viewAdapter.getItemsCount() - 1, currentItem + half); i++) {
            View view = getItemView(i);
            if (view.getWidth() != width || view.getHeight() != height) {
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, height);
            }
            canvas.save();
            canvas.translate(0, middleTop + (i - currentItem) * height + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // Lines above and below the middle row mark the chosen item.
        canvas.drawLine(0, middleTop, width, middleTop, linePaint);
        canvas.drawLine(0, middleTop + height, width, middleTop + height, linePaint);
    }
}
