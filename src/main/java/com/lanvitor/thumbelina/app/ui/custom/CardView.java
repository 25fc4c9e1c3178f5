/*
 * Stacks a list of child views as cards: one full-size card sits near the vertical middle, earlier
 * cards are pushed up so only a sliver shows at the top, and later cards are pushed down so a
 * sliver shows at the bottom. Each farther card is drawn slightly narrower and offset from its
 * neighbour. onSizeChanged reads the current card's measured size to compute the slot positions
 * and then calls initCard to place every card, so addViews has to come before the view is first
 * sized. Vertical drags in onTouchEvent move the current card; on release, slideToTop,
 * slideToBottom or slideToOri animate it to a new or the old slot and shift mCurrentCard. A
 * MoveCallback, if set, receives drag progress, the start and end of a drag, and taps on the
 * current card.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvitor.thumbelina.app.utils.ImageTools;

public class CardView extends FrameLayout {
    private Context context;
    /**
     * Cards in logical order: index 0 is the first card, and mViews[mCurrentCard] is the full-size
     * one; lower indices stack at the top and higher ones at the bottom.
     */
    private View[] mViews;
    private int BOTTOM_CARD_Y;   //底部缩小浮层Y距离
    private int TOP_CARD_Y;      //顶部缩小浮层Y距离
    private int CURRENT_CARD_Y;  //中间可见浮层Y距离
    private int CARD_WIDTH;      //浮层宽
    private int CARD_HEIGHT;     //浮层高
    /**
     * Applied on both sides of a card, so a card whose inset factor is 2 loses 20 px of width:
     * with CARD_WIDTH 1000 its scaleX is (1000-20)/1000 = 0.98.
     */
    private static final int SPACE_LEVEL_W = 5; //浮层间距
    /**
     * Used as raw pixels per step of the inset factor, unlike the offsets passed through
     * ImageTools.dip2px.
     */
    private static final int SPACE_LEVEL_Y = 10;//浮层间距
    /**
     * Compared in pixels against the accumulated drag mMoveDistance on release; a drag of 200 or
     * less either way snaps back.
     */
    private static final int SCROLL_TURNING_LIMIT = 200; //滑动翻转阈值
    private int mCurrentCard = 0;             //当前UI所在页
    private float mMoveDistance = 0;          //滑动距离
    private float mLastY = 0;
    private int SMART_BAR_HEIGHT;             //进过去系统的底部状态栏高度
    private Direction direction = Direction.NONE;
    private MoveCallback mMoveCallback;
    /**
     * True from the first MOVE past CALLBACK_LIMIT until UP or CANCEL, so startMove fires once per
     * gesture.
     */
    private boolean isMoving = false;
    private int CALLBACK_LIMIT;
    private enum Direction {
        UP, DOWN, NONE
    }
    private boolean isFlying = false; //是否翻转动画中
    /**
     * Each flag is 0 or 1, and their sum decides what a release means: 2 after a tap (DOWN and UP,
     * no MOVE beyond 1 px) and 3 after a drag, which selects onClick or endMove.
     */
    private int actionDown; //事件序列收集 - 收到DOWN事件
    private int actionMove; //事件序列收集 - 收到MOVE事件
    private int actionUp;   //事件序列收集 - 收到UP事件

    /**
     * Read once from DisplayMetrics; slot positions and the drag clamp are measured against the
     * full screen height, not just this view's height.
     */
    private int screenHeight; //屏幕高度

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
    }

    public CardView(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * 添加视图数组
     */
    public void addViews(View[] views){
        this.mViews = views;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        if(mViews != null){
            // Adds the cards in reverse, so mViews[0] is added last and starts on top of the
            // z-order. All children share one LayoutParams: full width, wrapped height, centred
            // horizontally. A null array adds nothing.
            for(int i=0; i<mViews.length; i++){
                addView(views[mViews.length-i-1], lp);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any exception, such as mViews not yet set, is printed and leaves the slot positions
        // unset.
        try{
            //记录浮层大小
            this.CARD_HEIGHT = mViews[mCurrentCard].getMeasuredHeight();
            this.CARD_WIDTH = mViews[mCurrentCard].getMeasuredWidth();

            //计算顶部和底部浮层所在位置
            TOP_CARD_Y = -(CARD_HEIGHT*19/20)+ ImageTools.dip2px(context, SPACE_LEVEL_Y);
            // SMART_BAR_HEIGHT is the screen height not covered by this view, so BOTTOM_CARD_Y
            // reduces to h - CARD_HEIGHT/20: with h 1800 and CARD_HEIGHT 800 it is 1760, leaving
            // the top 40 px of a bottom card visible.
            SMART_BAR_HEIGHT = screenHeight - h;
            BOTTOM_CARD_Y = screenHeight - CARD_HEIGHT/20 - SMART_BAR_HEIGHT;
            // Centres the card on the full screen height, then raises it by the pixel value dip2px
            // returns for 60.
            CURRENT_CARD_Y = (screenHeight - CARD_HEIGHT)/2 - ImageTools.dip2px(context, 60);

            //滑动回调方法标记阈值
            CALLBACK_LIMIT = ImageTools.dip2px(context, 40);

            // Clears the gesture flags so a resize during a gesture cannot leave a stale sum.
            actionDown = 0;
            actionUp = 0;
            actionMove = 0;

            initCard();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 浮层初始化
     */
    public void initCard(){
        //重绘顶部 和 底部浮层
        TopResize(false);
        BottomResize(false);

        //当前显示浮层
        View child = mViews[mCurrentCard];
        // Placing the outer stacks first and then bringing the current, previous and next cards
        // forward leaves those three above every farther card in z-order.
        child.bringToFront();
        child.setY(CURRENT_CARD_Y);

        //向上滑动浮层
        if(mCurrentCard-1 >= 0){
            child = mViews[mCurrentCard-1];
            child.bringToFront();
            // This factor is always 0, so the previous card keeps scaleX 1 and sits exactly at
            // TOP_CARD_Y, the slot TopResize leaves free.
            int tempW = (mCurrentCard-1-(mCurrentCard-1))*SPACE_LEVEL_W;
            child.setScaleX((CARD_WIDTH-tempW*2.0f)/CARD_WIDTH);
            child.setY(TOP_CARD_Y + (mCurrentCard-1-(mCurrentCard-1))*SPACE_LEVEL_Y);
        }

        //向下滑动浮层
        if(mCurrentCard+1 < mViews.length){
            child = mViews[mCurrentCard+1];
            child.bringToFront();
            // This factor evaluates to 2 for every mCurrentCard, so the next card is inset 10 px
            // per side and raised 20 px above BOTTOM_CARD_Y. That is one step nearer than the
            // factor 3 that BottomResize gives the card after it.
            int tempW = (mCurrentCard+1-mCurrentCard+1)*SPACE_LEVEL_W;
            child.setScaleX((CARD_WIDTH-tempW*2.0f)/CARD_WIDTH);
            child.setY(BOTTOM_CARD_Y - (mCurrentCard+1-mCurrentCard+1)*SPACE_LEVEL_Y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-pointer events and any event during a flip return false unconsumed; if ACTION_DOWN
        // is rejected this way, Android delivers none of the rest of that gesture to this view.
        int action = event.getActionMasked();

        //多手指滑动无视；滑动动画中无视；
        if(event.getPointerCount() > 1 || isFlying)
            return false;

        switch (action){
            case MotionEvent.ACTION_DOWN:
                // Zeroing mLastY here has no lasting effect, because the last line of this method
                // sets it to the down Y before the first MOVE arrives.
                mLastY = 0;
                mMoveDistance = 0;
                //将当前选中的提到最前
                mViews[mCurrentCard].bringToFront();
                //标记收到down事件
                actionDown = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                //记录移动距离
                mMoveDistance += event.getY() - mLastY;
                //限制移动距离范围
                if( mMoveDistance > screenHeight-CURRENT_CARD_Y){
                    mMoveDistance = screenHeight-CURRENT_CARD_Y;
                }else if(mMoveDistance < -CARD_HEIGHT){
                    mMoveDistance = -CARD_HEIGHT;
                }
                // The card moves 1.2 times the finger, so a 100 px drag shifts it 120 px. The
                // clamp above keeps mMoveDistance between -CARD_HEIGHT and the distance from
                // CURRENT_CARD_Y to the screen bottom.
                mViews[mCurrentCard].setY(CURRENT_CARD_Y+mMoveDistance*1.2f);

                // actionMove is raised only when a callback is set, and a drag of 1 px or less
                // still counts as a tap.
                if( mMoveCallback != null ){
                    if(Math.abs(mMoveDistance) >1){
                        //标记收到move事件
                        actionMove = 1;
                    }
                    if (Math.abs(mMoveDistance) > CALLBACK_LIMIT){
                        // The value runs 0 to 255 and back to 0, peaking at a drag of half a card.
                        // With CARD_HEIGHT 800, a drag of 100 is 300 from the peak, which gives 0,
                        // and a drag of 300 gives 155.
                        mMoveCallback.move(255 - Math.min((int)Math.abs(mMoveDistance - CARD_HEIGHT/2), 255));
                        // isMoving lets startMove fire only on the first qualifying MOVE of a
                        // gesture.
                        if(!isMoving && mMoveCallback != null){
                            mMoveCallback.startMove();
                        }
                        isMoving = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //标记收到up事件
                actionUp = 1;
                // The tap test below needs the DOWN and UP flags with no MOVE flag, and a release
                // Y inside the current card's resting band, from CURRENT_CARD_Y to CURRENT_CARD_Y
                // + CARD_HEIGHT.
                isMoving = false;
                //如果手指松开时候，手指在卡片区域停止滑动，则调用单击列表的回调方法
                if(mMoveCallback != null && actionDown+actionMove+actionUp == 2
                        && event.getY() >= CURRENT_CARD_Y && event.getY() <= CARD_HEIGHT+CURRENT_CARD_Y){
                    mMoveCallback.onClick(mCurrentCard);
                }
                //根据手指松开时的距离衡量是否完成翻转
                if(mMoveDistance>SCROLL_TURNING_LIMIT){    //下翻
                    // A positive distance means the finger went down, which brings the previous
                    // card in; at the first card there is none, so the card snaps back.
                    if(mCurrentCard == 0) {
                        direction = Direction.NONE;
                        slideToOri();
                    }else{
                        direction = Direction.DOWN;
                        slideToBottom();
                    }
                }else if(mMoveDistance<-SCROLL_TURNING_LIMIT){//上翻
                    // Likewise the last card has no next card to bring up, so it snaps back.
                    if(mCurrentCard == mViews.length-1){
                        direction = Direction.NONE;
                        slideToOri();
                    }else{
                        direction = Direction.UP;
                        slideToTop();
                    }
                }else{
                    direction = Direction.NONE;
                    slideToOri();
                }

                //初始化状态
                actionDown = 0;
                // The flags are cleared only after the slide methods above, which read their sum
                // synchronously to decide whether to call endMove.
                actionMove = 0;
                actionUp = 0;
                break;
        }
        // Set for every handled event, including DOWN, so each MOVE adds only the change since the
        // previous event.
        mLastY = event.getY();
        return true;
    }

    /**
     * 向下翻页
     */
    public void slideToBottom(){
        // isFlying blocks onTouchEvent until the animation's end listener clears it.
        isFlying = true;

        //条件满足，调用列表end回调方法
        if(actionDown+actionMove+actionUp == 3 && mMoveCallback != null){
            // endMove receives the index that becomes current once the animation ends, and fires
            // only after a drag (flag sum 3).
            mMoveCallback.endMove(mCurrentCard-1);
        }

        //列表上一页提到最前
        mViews[mCurrentCard-1].bringToFront();

        //动画
        AnimatorSet set = new AnimatorSet();
        // The current card drops to the next-card slot (factor 2, BOTTOM_CARD_Y - 20), while the
        // previous card, already full width, moves to CURRENT_CARD_Y. The dropped card's narrower
        // scale is applied in the end listener.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mViews[mCurrentCard], View.Y, BOTTOM_CARD_Y-(mCurrentCard+1-mCurrentCard+1)*SPACE_LEVEL_Y);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mViews[mCurrentCard-1], View.Y, CURRENT_CARD_Y);
        set.playTogether(animator1, animator2);
        set.setDuration(300);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //位置记录
                mCurrentCard--;
                //向下滑动，顶部浮层以动画重排
                TopResize(true);
                // After the decrement, TopResize(true) animates the remaining top cards one step
                // nearer. The bottom cards are set without animation to their new slots, each one
                // step farther.
                BottomResize(false);

                //向下滑动，底部空出一页，将其浮层重置到最小
                if(mCurrentCard+1<mViews.length){
                    // The former current card is now the next card and snaps to its scaled slot.
                    View child = mViews[mCurrentCard+1];
                    child.bringToFront();
                    int tempW = (mCurrentCard+1-mCurrentCard+1)*SPACE_LEVEL_W;
                    child.setScaleX((CARD_WIDTH-tempW*2.0f)/CARD_WIDTH);
                    child.setY(BOTTOM_CARD_Y - (mCurrentCard+1-mCurrentCard+1)*SPACE_LEVEL_Y);
                }

                //顶部上一页，重置到顶部浮层位置
                if(mCurrentCard-1 >= 0){
                    // The new previous card takes TOP_CARD_Y at full width.
                    View child = mViews[mCurrentCard-1];
                    child.bringToFront();
                    int tempW = (mCurrentCard-1-(mCurrentCard-1))*SPACE_LEVEL_W;
                    child.setScaleX((CARD_WIDTH-tempW*2.0f)/CARD_WIDTH);
                    child.setY(TOP_CARD_Y + (mCurrentCard-1-(mCurrentCard-1))*SPACE_LEVEL_Y);
                }
                // Touch is accepted again only here, after mCurrentCard and every slot have been
                // updated.
                isFlying = false;
            }
        });
    }

    /**
     * 向上翻页
     */
    public void slideToTop(){
        isFlying = true;

        // Fires endMove only after a drag, with the index of the card that becomes current.
        if(actionDown+actionMove+actionUp == 3 && mMoveCallback != null){
            mMoveCallback.endMove(mCurrentCard+1);
        }

        //将下一张提到最前
        mViews[mCurrentCard+1].bringToFront();

        //动画
        AnimatorSet set = new AnimatorSet();
        // The current card rises to TOP_CARD_Y (factor 0) at full width, while the next card moves
        // to CURRENT_CARD_Y and its scaleX animates from the reduced next-card value back to 1.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mViews[mCurrentCard], View.Y, TOP_CARD_Y+(mCurrentCard-1-(mCurrentCard-1))*SPACE_LEVEL_Y);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mViews[mCurrentCard+1], View.Y, CURRENT_CARD_Y);
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(mViews[mCurrentCard+1], pvh1);
        set.playTogether(animator1, animator2, animator3);
        set.setDuration(300);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //记录位置记录
                mCurrentCard++;
                //底部空出一页，底部浮层以动画重排
                TopResize(false);
                // The mirror of slideToBottom: top cards snap to their slots, and bottom cards
                // animate one step nearer.
                BottomResize(true);

                //底部新的一页
                if(mCurrentCard+1<mViews.length){
                    View child = mViews[mCurrentCard+1];
                    child.bringToFront();
                    int tempW = (mCurrentCard+1-mCurrentCard+1)*SPACE_LEVEL_W;
                    child.setScaleX((CARD_WIDTH-tempW*2.0f)/CARD_WIDTH);
                    child.setY(BOTTOM_CARD_Y - (mCurrentCard+1-mCurrentCard+1)*SPACE_LEVEL_Y);
                }

                //顶部新的一页
                if(mCurrentCard-1 >= 0){
                    View child = mViews[mCurrentCard-1];
                    child.bringToFront();
                    int tempW = (mCurrentCard-1-(mCurrentCard-1))*SPACE_LEVEL_W;
                    child.setScaleX((CARD_WIDTH-tempW*2.0f)/CARD_WIDTH);
                    child.setY(TOP_CARD_Y + (mCurrentCard-1-(mCurrentCard-1))*SPACE_LEVEL_Y);
                }
                isFlying = false;
            }
        });
    }

    /**
     * 还原原有位置
     */
    public void slideToOri(){
        // Unlike the flip methods, this leaves isFlying false, so a new touch can start while the
        // card returns. After a drag, endMove reports the unchanged index.
        if(actionDown+actionMove+actionUp == 3 && mMoveCallback != null){
            mMoveCallback.endMove(mCurrentCard);
        }

        // Only the current card moves, since the other cards never left their slots during the
        // drag.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mViews[mCurrentCard], View.Y, CURRENT_CARD_Y);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * 顶部浮层重置动画
     */
    public void TopResize(boolean needAnimation){
        View child;
        int tempW;
        // Handles cards 0 to mCurrentCard-2. A card at distance d = mCurrentCard-1-i is inset d*5
        // px per side and placed d*10 px below TOP_CARD_Y. Example: mCurrentCard 3 and CARD_WIDTH
        // 1000 give card 0 scaleX 0.98 at TOP_CARD_Y+20 and card 1 scaleX 0.99 at TOP_CARD_Y+10.
        // Looping upward from 0 brings nearer cards forward last.
        if(needAnimation){
            for(int i=0; i<mCurrentCard-1; i++){
                child = mViews[i];
                child.bringToFront();
                tempW = (mCurrentCard-1-i)*SPACE_LEVEL_W;
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(child, View.Y, TOP_CARD_Y + (mCurrentCard-1-i)*SPACE_LEVEL_Y);
                PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", (CARD_WIDTH-tempW*2.0f)/CARD_WIDTH);
                ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(child, pvh1);
                // Each card gets its own 100 ms set, shorter than the 300 ms flip that triggers
                // it.
                set.setDuration(100);
                set.playTogether(animator1, animator2);
                set.start();
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        }else{
            for(int i=0; i<mCurrentCard-1; i++){
                child = mViews[i];
                child.bringToFront();
                tempW = (mCurrentCard-1-i)*SPACE_LEVEL_W;
                child.setScaleX((CARD_WIDTH-tempW*2.0f)/CARD_WIDTH);
                child.setY(TOP_CARD_Y + (mCurrentCard-1-i)*SPACE_LEVEL_Y);
            }
        }
    }

    /**
     * 底部浮层重置动画
     */
    public void BottomResize(boolean needAnimation){
        View child;
        int tempW;
        //有动画
        if(needAnimation){
            // Handles cards after mCurrentCard+1. The factor f = i-mCurrentCard+1 starts at 3 and
            // grows with distance; each card is inset f*5 px per side and raised f*10 px above
            // BOTTOM_CARD_Y. Example: mCurrentCard 0 with five cards gives card 2 scaleX 0.97 at
            // BOTTOM_CARD_Y-30 and card 4 scaleX 0.95 at BOTTOM_CARD_Y-50. Iterating down from the
            // last card brings nearer cards forward last.
            for(int i=mViews.length-1; i>mCurrentCard+1; i--){
                //放大视图
                child = mViews[i];
                child.bringToFront();
                tempW = (i-mCurrentCard+1)*SPACE_LEVEL_W;
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(child, View.Y, BOTTOM_CARD_Y - (i-mCurrentCard+1)*SPACE_LEVEL_Y);
                PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", (CARD_WIDTH-tempW*2.0f)/CARD_WIDTH);
                ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(child, pvh1);
                set.setDuration(100);
                set.playTogether(animator1, animator2);
                set.start();
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        }else{
            //无动画
            for(int i=mViews.length-1; i>mCurrentCard+1; i--){
                child = mViews[i];
                child.bringToFront();
                tempW = (i-mCurrentCard+1)*SPACE_LEVEL_W;
                child.setScaleX((CARD_WIDTH-tempW*2.0f)/CARD_WIDTH);
                child.setY(BOTTOM_CARD_Y - (i-mCurrentCard+1)*SPACE_LEVEL_Y);
            }
        }
    }

    /**
     * 移动回调接口回调
     */
    public interface MoveCallback{
        /**
         * 回调方法
         * @param src 阈值范围内过渡0→255→0
         */
        void move(int src);

        /**
         * 开始移动
         */
        void startMove();

        /**
         * 一页移动完成
         */
        void endMove(int index);

        /**
         * 列表被点击
         */
        void onClick(int index);
    }

    /**
     * 设置回调方法
     * @param callback
     */
    public void setMoveCallback(MoveCallback callback){
        // A null callback turns off tap, progress, startMove and endMove reporting, and also stops
        // actionMove from being raised.
        this.mMoveCallback = callback;
    }
}
