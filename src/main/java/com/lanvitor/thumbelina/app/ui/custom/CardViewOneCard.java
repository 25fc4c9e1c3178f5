/*
 * Stacks an array of card views in one FrameLayout, with one card centred on the screen, the cards
 * before it piled at the top edge and the cards after it piled at the bottom, each deeper card
 * narrower and offset by a fixed step. Vertical drags move the centred card. On release,
 * onTouchEvent picks slideToBottom, slideToTop or slideToOri from the drag distance. The two
 * slides change mCurrentCard and then restack the piles with TopResize and BottomResize. Positions
 * are fixed in onSizeChanged from the current card's measured size, so addViews must run before
 * the first layout, and a MoveCallback hears taps, drag progress and drag start and end.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.utils.ImageTools;

public class CardViewOneCard extends FrameLayout {

	private Context context;

	/**
	 * Cards in index order; mViews[0] ends up last in the child order because addViews adds the
	 * array in reverse.
	 */
	private View[] mViews;
	/**
	 * Index of the card shown at CURRENT_CARD_Y; it changes only in the slide end listeners.
	 */
	private int mCurrentCard = 0;
	/**
	 * Vertical drag of the current gesture in pixels, positive downward, clamped in ACTION_MOVE
	 * and read on release to choose how to settle.
	 */
	private float mMoveDistance = 0;
	private float mLastY = 0;
	/**
	 * Drag distance in pixels beyond which a release switches card instead of snapping back.
	 */
	private static final int SCROLL_TURNING_LIMIT = 200;
	/**
	 * Written on each release with the settle chosen; this class never reads it.
	 */
	private Direction direction = Direction.NONE;

	private MoveCallback mMoveCallback;

	/**
	 * Card geometry in pixels, computed in onSizeChanged from the current card's measured size and
	 * the screen height.
	 */
	private int TOP_CARD_Y;
	private int BOTTOM_CARD_Y;
	private int CARD_WIDTH;
	private int CARD_HEIGHT;
	private int CALLBACK_LIMIT;
	private int CURRENT_CARD_Y;
	private int SMART_BAR_HEIGHT;

	/**
	 * Per-level step between stacked cards: SPACE_LEVEL_Y is added to y as raw pixels (except
	 * inside TOP_CARD_Y, where it goes through dip2px) and SPACE_LEVEL_W is removed from each side
	 * of the width.
	 */
	private static final int SPACE_LEVEL_Y = 10;
	private static final int SPACE_LEVEL_W = 5;
	private int screenHeight;

	/**
	 * Each is 0 or 1 for the current gesture; their sum on ACTION_UP is 2 for a tap without
	 * movement and 3 after a drag, and actionMove is set only while a callback is present.
	 */
	private int actionDown;
	private int actionUp;
	private int actionMove;
	/**
	 * isMoving makes startMove fire once per gesture; isFlying blocks touches while a slide runs.
	 */
	private boolean isMoving = false;
	private boolean isFlying = false;

	private enum Direction {
		UP, DOWN, NONE
	}

	/**
	 * Delegates to the two-argument constructor so the screen height is read there too.
	 */
	public CardViewOneCard(Context context) {
		this(context, null);
		this.context = context;
	}

	public CardViewOneCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
	}

	/**
	 * All cards share one layout params object: full width, wrapped height, centred horizontally.
	 * Adding in reverse makes mViews[0] the last child, drawn on top. A null array adds nothing,
	 * but onSizeChanged needs a non-empty array.
	 */
	public void addViews(View[] views) {
		mViews = views;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		if (mViews != null) {
			for (int i = 0; i < mViews.length; i++) {
				addView(views[mViews.length - i - 1], lp);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		System.out.println("cardView : w, h, oldw, oldh : " + w + " " + h + " "
				+ oldw + " " + oldh);
		// Reads the current card's measured size, which the layout pass has already measured
		// before this callback.
		CARD_HEIGHT = mViews[mCurrentCard].getMeasuredHeight();
		CARD_WIDTH = mViews[mCurrentCard].getMeasuredWidth();
		// Leaves only the bottom twentieth of a top card plus 10 dp on screen: with CARD_HEIGHT
		// 600 the y is -570 plus 10 dp.
		TOP_CARD_Y = -CARD_HEIGHT * 19 / 20
				+ ImageTools.dip2px(context, SPACE_LEVEL_Y);
		SMART_BAR_HEIGHT = screenHeight - h;
		// Leaves the top tenth of a bottom card on screen: with screenHeight 1920 and CARD_HEIGHT
		// 600 it is 1860.
		BOTTOM_CARD_Y = screenHeight - CARD_HEIGHT / 10;
		// Centres the card on the screen, then lifts it by 60 dp: with the same numbers, 660 minus
		// 60 dp.
		CURRENT_CARD_Y = (screenHeight - CARD_HEIGHT) / 2
				- ImageTools.dip2px(context, 60);
		// Drag distance below which move and startMove are not reported.
		CALLBACK_LIMIT = ImageTools.dip2px(context, 40);

		actionDown = 0;
		actionUp = 0;
		actionMove = 0;

		initCard();
	}

	/**
	 * Lays out every pile without animation for mCurrentCard. bringToFront runs from the deepest
	 * pile cards to the current card and then its two neighbours, so each later card draws over
	 * earlier ones.
	 */
	public void initCard() {
		TopResize(false);
		BottomResize(false);
		View child = mViews[mCurrentCard];
		child.bringToFront();
		child.setY(CURRENT_CARD_Y);

		if (mCurrentCard - 1 >= 0) {
			child = mViews[mCurrentCard - 1];
			child.bringToFront();
			int i = mCurrentCard - 1;
			// The level term is always 0 here, so the previous card keeps full width at
			// TOP_CARD_Y.
			int tempW = (i - (mCurrentCard - 1)) * SPACE_LEVEL_W;
			child.setScaleX((CARD_WIDTH - 2.0f * tempW) / CARD_WIDTH);
			child.setY(TOP_CARD_Y + (i - (mCurrentCard - 1)) * SPACE_LEVEL_Y);

			((RoundImageView) child.findViewById(R.id.car_image))
					.setColorFilter(getResources().getColor(
							R.color.tl_message_tab), Mode.SRC_IN);
		}

		if (mCurrentCard + 1 < mViews.length) {
			child = mViews[mCurrentCard + 1];
			child.bringToFront();
			int i = mCurrentCard + 1;
			// The level term is 2 for the next card: with CARD_WIDTH 300 its scale is 280/300 and
			// its y is BOTTOM_CARD_Y - 20.
			int tempW = (i - mCurrentCard + 1) * SPACE_LEVEL_W;
			child.setScaleX((CARD_WIDTH - 2.0f * tempW) / CARD_WIDTH);
			child.setY(BOTTOM_CARD_Y
					- (i - mCurrentCard + 1) * SPACE_LEVEL_Y);

			((RoundImageView) child.findViewById(R.id.car_image))
					.setColorFilter(getResources().getColor(
							R.color.tl_message_tab), Mode.SRC_IN);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventAction = event.getActionMasked();
		// Multi-touch gestures, and touches while a slide animation runs, are ignored entirely.
		if (event.getPointerCount() > 1 || isFlying) {
			return false;
		}
		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			// mLastY is overwritten with the down point at the end of this call, so the first move
			// measures from where the finger went down.
			mLastY = 0;
			mMoveDistance = 0;
			mViews[mCurrentCard].bringToFront();
			actionDown = 1;
			break;
		case MotionEvent.ACTION_UP:
			actionUp = 1;
			isMoving = false;
			if (mMoveCallback != null
					&& actionDown + actionMove + actionUp == 2) {
				// 如果没有移动而直接点击
				if (event.getY() >= CURRENT_CARD_Y
						&& event.getY() <= CARD_HEIGHT + CURRENT_CARD_Y) {
					mMoveCallback.onClick(mCurrentCard);
				}
			}
			// A sum of 3 means a drag, which reports endMove whether or not startMove fired.
			if (actionDown + actionMove + actionUp == 3) {
				if (mMoveCallback != null)
					mMoveCallback.endMove();
			}
			actionDown = 0;
			actionMove = 0;
			actionUp = 0;

			// A downward drag past the limit shows the previous card and an upward one the next;
			// at either end of the array the card snaps back instead.
			if (mMoveDistance > SCROLL_TURNING_LIMIT) {
				if (mCurrentCard == 0) {
					direction = Direction.NONE;
					slideToOri();
				} else {
					direction = Direction.DOWN;
					slideToBottom();
				}
			} else if (mMoveDistance < (-SCROLL_TURNING_LIMIT)) {
				if (mCurrentCard == mViews.length - 1) {
					direction = Direction.NONE;
					slideToOri();
				} else {
					direction = Direction.UP;
					slideToTop();
				}
			} else {
				direction = Direction.NONE;
				slideToOri();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Adds the movement since the last event; mLastY is updated after the switch.
			mMoveDistance += event.getY() - mLastY;
			// Clamps downward drag to the distance from the centre slot to the screen bottom and
			// upward drag to one card height.
			if (mMoveDistance > screenHeight - CURRENT_CARD_Y) {
				mMoveDistance = screenHeight - CURRENT_CARD_Y;
			} else if (mMoveDistance < -CARD_HEIGHT) {
				mMoveDistance = -CARD_HEIGHT;
			}
			// The card moves 1.2 times the finger distance, so a 100 px drag shifts it 120 px.
			mViews[mCurrentCard].setY(CURRENT_CARD_Y + mMoveDistance * 1.2f);

			if (mMoveCallback != null) {
				// Any movement over 1 px turns the release into a drag rather than a tap.
				if (Math.abs(mMoveDistance) > 1) {
					actionMove = 1;
				}
				if (Math.abs(mMoveDistance) > CALLBACK_LIMIT) {
					// The value runs 0 to 255 and back to 0, peaking at a distance of half a card.
					// With CARD_HEIGHT 400, a distance of 300 gives 155 and a distance of -100
					// gives 0.
					mMoveCallback.move(255 - Math.min((int) Math.abs(mMoveDistance
							- CARD_HEIGHT / 2), 255));
					// startMove fires once per gesture; isMoving is cleared only on ACTION_UP or CANCEL.
					if (!isMoving) {
						if (mMoveCallback != null)
							mMoveCallback.startMove();
					}
					isMoving = true;
				}
			}
			break;
		// Settles the same way as ACTION_UP and clears the gesture flags, but without tap or
		// endMove.
		case MotionEvent.ACTION_CANCEL:
			isMoving = false;
			actionDown = 0;
			actionMove = 0;
			actionUp = 0;
			if (mMoveDistance > SCROLL_TURNING_LIMIT) {
				if (mCurrentCard == 0) {
					direction = Direction.NONE;
					slideToOri();
				} else {
					direction = Direction.DOWN;
					slideToBottom();
				}
			} else if (mMoveDistance < (-SCROLL_TURNING_LIMIT)) {
				if (mCurrentCard == mViews.length - 1) {
					direction = Direction.NONE;
					slideToOri();
				} else {
					direction = Direction.UP;
					slideToTop();
				}
			} else {
				direction = Direction.NONE;
				slideToOri();
			}
			break;
		default:
			break;
		}
		mLastY = event.getY();
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	/**
	 * Requires mCurrentCard >= 1. The current card moves into the next-card slot while the
	 * previous card takes the centre. mCurrentCard changes only when the 300 ms animation ends, and
	 * touches are ignored until then.
	 */
	public void slideToBottom() {
		isFlying = true;
		// Raises the incoming card above the outgoing one for the animation.
		mViews[mCurrentCard - 1].bringToFront();
		AnimatorSet set = new AnimatorSet();
		// The target is the next-card slot, BOTTOM_CARD_Y - 2 * SPACE_LEVEL_Y, the same y initCard
		// gives the next card.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mViews[mCurrentCard],
				View.Y, BOTTOM_CARD_Y
						- (mCurrentCard + 1 - mCurrentCard + 1)
						* SPACE_LEVEL_Y);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(
				mViews[mCurrentCard - 1], View.Y, CURRENT_CARD_Y);
		set.playTogether(animator1, animator2);
		set.setDuration(300);

		((RoundImageView) mViews[mCurrentCard].findViewById(R.id.car_image))
				.setColorFilter(
						getResources().getColor(R.color.tl_message_tab),
						Mode.SRC_IN);
		((RoundImageView) mViews[mCurrentCard - 1]
				.findViewById(R.id.car_image)).clearColorFilter();
		set.start();
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// After the decrement the old current card sits at mCurrentCard + 1. The block
				// below shrinks it to next-card width, the remaining top cards animate up one
				// level over 100 ms, and the bottom pile moves at once.
				mCurrentCard--;
				TopResize(true);
				BottomResize(false);
				if (mCurrentCard + 1 < mViews.length) {
					View child = mViews[mCurrentCard + 1];
					child.bringToFront();
					int i = mCurrentCard + 1;
					int tempW = (i - mCurrentCard + 1) * SPACE_LEVEL_W;
					child.setScaleX((CARD_WIDTH - 2.0f * tempW) / CARD_WIDTH);
					child.setY(BOTTOM_CARD_Y
							- (i - mCurrentCard + 1) * SPACE_LEVEL_Y);

				}
				// Places the new previous card at TOP_CARD_Y at full width; it was one level down
				// in the top pile.
				if (mCurrentCard - 1 >= 0) {
					View child = mViews[mCurrentCard - 1];
					child.bringToFront();
					int i = mCurrentCard - 1;
					int tempW = (i - (mCurrentCard - 1)) * SPACE_LEVEL_W;
					child.setScaleX((CARD_WIDTH - 2.0f * tempW) / CARD_WIDTH);
					child.setY(TOP_CARD_Y + (i - (mCurrentCard - 1))
							* SPACE_LEVEL_Y);
				}
				isFlying = false;
			}
		});
	}

	/**
	 * Requires mCurrentCard + 1 < mViews.length. The current card goes to TOP_CARD_Y, since the
	 * offset term is always 0, and is tinted. The next card grows to full width at the centre.
	 * Touches are ignored until the animation ends.
	 */
	public void slideToTop() {
		isFlying = true;
		mViews[mCurrentCard + 1].bringToFront();
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mViews[mCurrentCard],
				View.Y, TOP_CARD_Y
						+ (mCurrentCard - 1 - (mCurrentCard - 1))
						* SPACE_LEVEL_Y);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(
				mViews[mCurrentCard + 1], View.Y, CURRENT_CARD_Y);

		// Only the incoming card's width animates; the outgoing card keeps full width at the top.
		PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1);
		ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(
				mViews[mCurrentCard + 1], pvh1);

		set.playTogether(animator1, animator2, animator3);
		set.setDuration(300);

		((RoundImageView) mViews[mCurrentCard].findViewById(R.id.car_image))
				.setColorFilter(
						getResources().getColor(R.color.tl_message_tab),
						Mode.SRC_IN);
		((RoundImageView) mViews[mCurrentCard + 1].findViewById(R.id.car_image))
				.clearColorFilter();
		set.start();
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// After the increment the old current card sits at mCurrentCard - 1. The top pile
				// is placed at once, and the remaining bottom cards animate one level nearer over
				// 100 ms.
				mCurrentCard++;
				TopResize(false);
				BottomResize(true);
				// The new next card moves from bottom level 3 to level 2.
				if (mCurrentCard + 1 < mViews.length) {
					View child = mViews[mCurrentCard + 1];
					child.bringToFront();
					int i = mCurrentCard + 1;
					int tempW = (i - mCurrentCard + 1) * SPACE_LEVEL_W;
					child.setScaleX((CARD_WIDTH - 2.0f * tempW) / CARD_WIDTH);
					child.setY(BOTTOM_CARD_Y
							- (i - mCurrentCard + 1) * SPACE_LEVEL_Y);

				}
				// Re-places the old current card, already animated to TOP_CARD_Y, and raises it.
				if (mCurrentCard - 1 >= 0) {
					View child = mViews[mCurrentCard - 1];
					child.bringToFront();
					int i = mCurrentCard - 1;
					int tempW = (i - (mCurrentCard - 1)) * SPACE_LEVEL_W;
					child.setScaleX((CARD_WIDTH - 2.0f * tempW) / CARD_WIDTH);
					child.setY(TOP_CARD_Y + (i - (mCurrentCard - 1))
							* SPACE_LEVEL_Y);
				}
				isFlying = false;
			}
		});
	}

	/**
	 * Animates the current card back to the centre over 300 ms; isFlying stays false, so a new
	 * touch can start during it.
	 */
	public void slideToOri() {
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(
				mViews[mCurrentCard], View.Y, CURRENT_CARD_Y);
		animator2.setDuration(300);
		animator2.start();
	}

	/**
	 * Restacks cards 0 to mCurrentCard - 2 at level mCurrentCard - 1 - i, so cards farther from
	 * the current one are narrower and sit lower, each tinted; with CARD_WIDTH 300 and
	 * mCurrentCard 3, card 0 is level 2, scale 280/300, y TOP_CARD_Y + 20.
	 */
	public void TopResize(boolean needAnimation) {
		if (needAnimation) {
			for (int i = 0; i < mCurrentCard - 1; i++) {
				View child = mViews[i];
				final View childTemp = child;
				child.bringToFront();
				int tempW = (mCurrentCard - 1 - i) * SPACE_LEVEL_W;
				AnimatorSet set = new AnimatorSet();
				ObjectAnimator animator1 = ObjectAnimator.ofFloat(child, View.Y,
						TOP_CARD_Y + (mCurrentCard - 1 - i) * SPACE_LEVEL_Y);
				PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat(
						"scaleX", (CARD_WIDTH - 2.0f * tempW) / CARD_WIDTH);
				ObjectAnimator animator2 = ObjectAnimator
						.ofPropertyValuesHolder(child, pvh1);
				// Each card moves and rescales over 100 ms and is tinted only when its own
				// animation ends.
				set.setDuration(100);
				set.playTogether(animator1, animator2);
				set.start();
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);

						((RoundImageView) childTemp
								.findViewById(R.id.car_image)).setColorFilter(
								getResources().getColor(
										R.color.tl_message_tab), Mode.SRC_IN);
					}
				});
			}
		} else {
			for (int i = 0; i < mCurrentCard - 1; i++) {
				View child = mViews[i];
				child.bringToFront();
				int tempW = (mCurrentCard - 1 - i) * SPACE_LEVEL_W;
				child.setScaleX((CARD_WIDTH - 2.0f * tempW) / CARD_WIDTH);
				child.setY(TOP_CARD_Y + (mCurrentCard - 1 - i) * SPACE_LEVEL_Y);
				((RoundImageView) child.findViewById(R.id.car_image))
						.setColorFilter(
								getResources().getColor(
										R.color.tl_message_tab), Mode.SRC_IN);
			}
		}
	}

	/**
	 * Restacks cards from the last down to mCurrentCard + 2 at level i - mCurrentCard + 1,
	 * starting at 3, so deeper cards are narrower and sit higher, raised deepest first. With
	 * CARD_WIDTH 300 the card at mCurrentCard + 2 has scale 270/300 and y BOTTOM_CARD_Y - 30.
	 */
	public void BottomResize(boolean needAnimation) {

		if (needAnimation) {
			for (int i = mViews.length - 1; i > mCurrentCard + 1; i--) {
				View child = mViews[i];
				final View childTemp = child;
				child.bringToFront();
				int tempW = (i - mCurrentCard + 1) * SPACE_LEVEL_W;
				AnimatorSet set = new AnimatorSet();
				ObjectAnimator animator1 = ObjectAnimator.ofFloat(child, View.Y,
						BOTTOM_CARD_Y - (i - mCurrentCard + 1) * SPACE_LEVEL_Y);
				PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat(
						"scaleX", (CARD_WIDTH - 2.0f * tempW) / CARD_WIDTH);
				ObjectAnimator animator2 = ObjectAnimator
						.ofPropertyValuesHolder(child, pvh1);
				set.setDuration(100);
				set.playTogether(animator1, animator2);
				set.start();
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						((RoundImageView) childTemp
								.findViewById(R.id.car_image)).setColorFilter(
								getResources().getColor(
										R.color.tl_message_tab), Mode.SRC_IN);
					}
				});
			}
		} else {
			for (int i = mViews.length - 1; i > mCurrentCard + 1; i--) {
				View child = mViews[i];
				child.bringToFront();
				int tempW = (i - mCurrentCard + 1) * SPACE_LEVEL_W;
				child.setScaleX((CARD_WIDTH - 2.0f * tempW) / CARD_WIDTH);
				child.setY(BOTTOM_CARD_Y - (i - mCurrentCard + 1)
						* SPACE_LEVEL_Y);
				((RoundImageView) child.findViewById(R.id.car_image))
						.setColorFilter(
								getResources().getColor(
										R.color.tl_message_tab), Mode.SRC_IN);
			}
		}
	}

	/**
	 * Null removes the listener; every callback call in this class is guarded by a null check.
	 */
	public void setMoveCallback(MoveCallback moveCallback) {
		mMoveCallback = moveCallback;
	}

	// 卡片拖动和点击的回调
	public interface MoveCallback {
		// 移动数值
		public void move(int value);

		// 点击条目回调
		public void onClick(int position);
		
		// 开始移动
		public void startMove();
		
		// 结束移动
		public void endMove();
	}
}
