/*
 * Shows a vertical deck of cards: one current card at the centre, the cards still ahead in
 * bottomStack peeking up from the bottom edge, and the cards already passed in topStack parked
 * above. addViews must seed the cards before layout; onSizeChanged then measures the card height,
 * derives the centre and edge positions and attaches the cards. onTouchEvent drags the current
 * card, and the neighbour it moves toward, by 1.5 times the finger's travel. On release it either
 * advances (moveToTop), goes back (moveToBottom) or springs back to the centre. Each step moves
 * one card between the stacks and restacks the rest in 40 pixel and 5 percent scale steps.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.Stack;

public class CardGroupView2 extends FrameLayout {

    /**
     * True from ACTION_DOWN until a cancel; while false, moves still set the direction but no card
     * follows the finger.
     */
    private boolean isScoll = false;
    /**
     * ACTION_UP settles the cards only while this is false.
     */
    private boolean isFling = false;
    private int centerY;
    private int cardViewHalfHeigth;
    /**
     * Cards above the centre, with the one passed last on top; bottomStack holds the cards still
     * to come, with the next one on top.
     */
    private Stack<View> topStack = new Stack<>();
    private Stack<View> bottomStack = new Stack<>();
    private View currentCardView;
    private int cardHeight;

    /**
     * Y of the current card at ACTION_DOWN; each move adds the scaled finger offset to it.
     */
    private float currentCardY;

    /**
     * Finger Y at ACTION_DOWN; offsets are measured from it, so the direction reflects total
     * travel, not the latest step.
     */
    private float donwY;

    /**
     * Set during a drag toward an empty stack and cleared on ACTION_UP, so the release returns the
     * card to the centre instead of moving past the end.
     */
    private boolean isLast = false;
    private boolean isFirst = false;

    /**
     * Neighbour cards and their Y, peeked at ACTION_DOWN. Moves shift them along with the current
     * card, and moveToOriginal returns them to these Y values.
     */
    private View topCurrentCardView;
    private float topCurrentCardY;
    private View bottomCurrentView;
    private float bottomCurrentCardY;

    private Direction direction = Direction.NONE;
    /**
     * Screen height not covered by this view, set in onSizeChanged: a 1920 pixel screen with a
     * 1776 pixel view gives 144.
     */
    private int smartBarHeight;
    private int screenHeight;
    private int screenHalfHeight;
    private int statusBarHeight;
    private View[] mViews;
    private LayoutInflater inflater;

    /**
     * Only the constructors that take attributes read the screen and status bar sizes; this one
     * leaves them at 0.
     */
    public CardGroupView2(Context context) {
        super(context);
    }

    public CardGroupView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardGroupView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        // Shifting right by one halves the height: 1920 >> 1 = 960.
        screenHalfHeight = dm.heightPixels >> 1;

        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // If the platform has no such dimension, the status bar height stays 0.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    private void initCards(Context context) {

    }

    /**
     * Must be called before first layout, because onSizeChanged reads currentCardView and attaches
     * it and the bottomStack cards. views[0] is the current card and the rest are pushed in
     * reverse, which leaves views[1] on top: [A,B,C] pushes C, B, so peek returns B.
     */
    public void addViews(View[] views){
        mViews = views;
        currentCardView = views[0];
        if(mViews!=null){
            for(int i = 0 ; i < mViews.length - 1 ; i ++){
                bottomStack.push(views[mViews.length-i-1]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below claims the whole gesture, so the moves and the release keep
        // arriving here.
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (bottomStack.size() > 0) {
                    bottomCurrentView = bottomStack.peek();
                    bottomCurrentCardY = bottomCurrentView.getY();
                }
                if (topStack.size() > 0) {
                    topCurrentCardView = topStack.peek();
                    topCurrentCardY = topCurrentCardView.getY();
                }
                donwY = event.getY();
                currentCardY = currentCardView.getY();
                isScoll = true;
                break;
            case MotionEvent.ACTION_UP:
                // With screenHeight 1920, cardHeight 800 and 144 for the bar, a release at Y 0 or
                // less advances and one below Y 976 (1920 - 800 - 144) goes back. Anything in
                // between springs back, and at either end of the deck the card only springs back.
                if (!isFling) {
                    if (currentCardView.getY() <= 0) {
                        if (isLast) {
                            moveToCenter(currentCardView);
                        } else {
                            moveToTop();
                        }
                    } else if (currentCardView.getY() > screenHeight - cardHeight - smartBarHeight) {
                        if (isFirst) {
                            moveToCenter(currentCardView);
                        } else {
                            moveToBottom();
                        }
                    } else {
                        moveToCenter(currentCardView);
                        // A neighbour was dragged unless the drag went toward an empty stack, so
                        // only then is it animated back.
                        if(!((isFirst && direction == Direction.DOWN) || (isLast && direction == Direction.UP))){
                            moveToOriginal();
                        }
                    }
                    isFling = false;
                }
                direction = Direction.NONE;
                isFirst = false;
                isLast = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // cancelTouchEvent clears isScoll, so after a second finger no card follows until
                // the next ACTION_DOWN.
                if (event.getPointerCount() > 1) {
                    cancelTouchEvent(event);
                }
                if ((event.getY() - donwY) > 0) {
                    direction = Direction.DOWN;
                    if (topStack.size() == 0) {
                        isFirst = true;
                    }
                } else {
                    direction = Direction.UP;
                    if (bottomStack.size() == 0) {
                        isLast = true;
                    }
                }
                // Keeps the dragged card drawn above both stacks.
                currentCardView.bringToFront();
                // With a half height of 400, the drag stops once the card is 400 pixels above the
                // top or within 400 pixels of the view's bottom (screenHeight - smartBarHeight).
                if (currentCardView.getY() <= -cardViewHalfHeigth) {
                    cancelTouchEvent(event);
                } else if (currentCardView.getY() >= screenHeight - smartBarHeight - cardViewHalfHeigth) {
                    cancelTouchEvent(event);
                }
                if (isScoll) {
                    // Finger travel is scaled by 1.5, so a 100 pixel drag moves the card 150
                    // pixels. Dragging up pulls the next card up with it, and dragging down pulls
                    // the last passed card down.
                    currentCardView.setY(currentCardY + (event.getY() - donwY) * 1.5f);
                    if (direction == Direction.UP && !isLast) {
                        bottomCurrentView.setY(bottomCurrentCardY + (event.getY() - donwY) * 1.5f);
                    } else if (direction == Direction.DOWN && !isFirst) {
                        topCurrentCardView.setY(topCurrentCardY + (event.getY() - donwY) * 1.5f);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isScoll = false;
                donwY = 0;
                direction = Direction.NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // a second finger cancels the current drag
                cancelTouchEvent(event);
                break;
        }
        return true;
    }

    /**
     * 回到原位
     */
    private void moveToOriginal() {
        // direction is still that of the drag just released, because ACTION_UP resets it only
        // after calling this.
        if (direction == Direction.UP && bottomCurrentView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomCurrentView
                    , "y", new float[]{bottomCurrentView.getY(), bottomCurrentCardY});
            animator.setDuration(300);
            animator.start();
        } else if (direction == Direction.DOWN && topCurrentCardView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(topCurrentCardView
                    , "y", new float[]{topCurrentCardView.getY(), topCurrentCardY});
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Animates the current card down to its parked spot and the last passed card to the centre
     * over 300 ms, while the stacks are updated at once. Example target with a 60 pixel status
     * bar: 1920 - (800 >> 3) - 60 - 144 = 1616.
     */
    private void moveToBottom() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(currentCardView
                , View.Y, screenHeight - (cardHeight >> 3) - statusBarHeight - smartBarHeight);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(topCurrentCardView
                , View.Y, centerY);

        set.playTogether(animator, animator2);
        set.setDuration(300);
        set.start();

        // The current card goes on top of bottomStack, and the card peeked from topStack at
        // ACTION_DOWN becomes current, so the pop removes that same view.
        bottomStack.push(currentCardView);
        currentCardView = topCurrentCardView;
        topStack.pop();
        // Cards left in topStack animate up 40 pixels and cards in bottomStack jump up 40 pixels,
        // each rescaled for its new depth.
        topResize2();
        bottomResize2();
    }

    /**
     * Feeds a CANCEL copy of the event back through onTouchEvent to reset the drag state, then
     * recycles the copy; the caller's event is left unchanged.
     */
    private void cancelTouchEvent(MotionEvent event) {
        MotionEvent ev = MotionEvent.obtain(event);
        ev.setAction(MotionEvent.ACTION_CANCEL);
        onTouchEvent(ev);
        ev.recycle();
    }

    /**
     * 300 ms slide from the view's current Y to centerY.
     */
    private void moveToCenter(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "y"
                , new float[]{view.getY(), centerY});
        animator.setDuration(300);
        animator.start();
    }

    private void moveToTop() {
        AnimatorSet set = new AnimatorSet();
        // Parks the card mostly above the top: with cardHeight 800 and a 60 pixel status bar it
        // goes to -(100 * 7) + 60 = -640.
        ObjectAnimator animator = ObjectAnimator.ofFloat(currentCardView, "y", -(cardHeight >> 3) * 7  + statusBarHeight);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottomCurrentView, "y", new float[]{bottomCurrentView.getY(), centerY});
        set.playTogether(animator, animator2);
        set.setDuration(300);
        set.start();
        // The current card moves onto topStack, and the next card, peeked at ACTION_DOWN, comes
        // off bottomStack to become current.
        topStack.push(currentCardView);
        currentCardView = bottomCurrentView;
        bottomStack.pop();
        // Cards in topStack drop 40 pixels at once, and cards in bottomStack animate down 40
        // pixels over 100 ms, each rescaled for its new depth.
        topResize();
        bottomResize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All cards are sized from the current card, so they are expected to share one height. It
        // is measured here, because on the first layout it is not yet a child.
        currentCardView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        cardHeight = currentCardView.getMeasuredHeight();
        cardViewHalfHeigth = currentCardView.getMeasuredHeight() >> 1;
        // With a 1920 pixel screen, an 800 pixel card and a 60 pixel status bar, centerY = 960 -
        // 400 - 60 = 500.
        centerY = screenHalfHeight - cardViewHalfHeigth - statusBarHeight;
        smartBarHeight = screenHeight - h;
        int size = bottomStack.size();
        for (int i = 0; i < size; i++) {
            LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // By precedence this is (-(cardHeight >> 2)) * 3 plus 40 per card above. With
            // cardHeight 800 and three cards, index 0 gets -600 + 80 = -520 and the stack top gets
            // -600, so most of each card hangs below the bottom edge.
            lp2.bottomMargin = -(cardHeight >> 2) * 3+(size-i-1) * 40;
            lp2.gravity = Gravity.CENTER_HORIZONTAL
                    | Gravity.BOTTOM;
            View imageView = bottomStack.get(i);
            // Scale drops 5 percent per card above, so three cards get 0.90, 0.95 and 1.0 from the
            // deepest to the stack top.
            imageView.setScaleX((100 - (size - i - 1) * 5.f) / 100);
            imageView.setScaleY((100 - (size - i - 1) * 5.f) / 100);
            // Deepest cards are added first, so the stack top is drawn over the rest. Cards added
            // by an earlier size change only take the new margins.
            if (imageView.getParent() == null) {
                addView(imageView, lp2);
            } else {
                imageView.setLayoutParams(lp2);
            }
        }
        // The current card goes over the stack, at the centre.
        if (currentCardView.getParent() == null) {
            addView(currentCardView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            currentCardView.setY(centerY);
        }
    }

    /**
     * The stack iterator runs from the deepest card to the top while i counts down to 0, so the
     * top card gets full scale and each card below it 5 percent less.
     */
    private void topResize() {
        Iterator<View> iterator = topStack.iterator();
        int i = topStack.size() - 1;
        while (iterator.hasNext()) {
            View imageView = iterator.next();
            imageView.setY(imageView.getY() + 40);
            imageView.setScaleX((100 - i * 5.f) / 100);
            imageView.setScaleY((100 - i * 5.f) / 100);
            i--;
        }
    }

    /**
     * Same depth scaling as topResize, animated over 100 ms together with a 40 pixel move down.
     */
    private void bottomResize() {
        Iterator<View> iterator = bottomStack.iterator();
        int i = bottomStack.size() - 1;
        while (iterator.hasNext()) {
            View imageView = iterator.next();
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView
                    , View.Y, imageView.getY() + 40);
            PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("scaleX",
                    (100 - i * 5.f) / 100);
            PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleY",
                    (100 - i * 5.f) / 100);
            ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(
                    imageView, pvh, pvh1);
            set.setDuration(100);
            set.playTogether(animator, animator1);
            set.start();
            i--;
        }
    }

    /**
     * Same as topResize, but with a 40 pixel move up, applied at once.
     */
    private void bottomResize2() {
        Iterator<View> iterator = bottomStack.iterator();
        int i = bottomStack.size() - 1;
        while (iterator.hasNext()) {
            View imageView = iterator.next();
            imageView.setY(imageView.getY() - 40);
            imageView.setScaleX((100 - i * 5.f) / 100);
            imageView.setScaleY((100 - i * 5.f) / 100);
            i--;
        }
    }

    /**
     * Top cards move up 40 pixels and rescale, animated over 100 ms.
     */
    private void topResize2() {
        Iterator<View> iterator = topStack.iterator();
        int i = topStack.size() - 1;
        while (iterator.hasNext()) {
            View imageView = iterator.next();
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView
                    , View.Y, imageView.getY() - 40);
            PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("scaleX",
                    (100 - i * 5.f) / 100);
            PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleY",
                    (100 - i * 5.f) / 100);
            ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(
                    imageView, pvh, pvh1);
            set.setDuration(100);
            set.playTogether(animator, animator1);
            set.start();
            i--;
        }
    }

    /**
     * NONE between gestures; UP and DOWN follow the sign of the finger's total travel since
     * ACTION_DOWN.
     */
    enum Direction {
        UP, DOWN, NONE;
    }


}
