/*
 * Binds a list of MessageFlowModel entries to four row layouts, picking the layout from each
 * message's type string through getItemViewType and judgeMessageType. getView either inflates a
 * layout or reuses a recycled one, keeping each row's view holder as a tag keyed by that layout's
 * id, and then fills the holder from the model. Recommendation rows size the car picture from a
 * width worked out once in the constructor. They take the picture from the application's memory
 * cache or load it through ImageLoader, whose listener scales and caches it under the same key.
 * One row, chosen by timePosition, also shows a countdown driven by an inner TimeCounter that
 * writes the remaining time back into currentTime.
 */
package com.lanvitor.thumbelina.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.model.MessageFlowModel;
import com.lanvitor.thumbelina.app.utils.ImageTools;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.lanvitor.thumbelina.app.utils.TLCommenUtil;
import com.lanvitor.thumbelina.app.utils.TLCountDownTimer;

import java.util.List;

/**
 * 消息流适配器
 *
 */
public class MessageFlowAdapter extends BaseAdapter {
	/**
	 * Backing data: getCount, getItemViewType and getView all index into it, so it must not be
	 * null once the list asks for rows.
	 */
	private List<MessageFlowModel> messageList;
	Context mContext;
	private Activity mActivity;
	private static final int TYPE_CONSULTANT_WORDS = 0;
	private static final int TYPE_RECOMMEND_CAR = 1;
	private static final int TYPE_CUSTOMER_WORDS = 2;
	private static final int TYPE_CONSULTANT_NO_CAR = 3;
	private LayoutInflater mInflater;
	private static final float imgWidth = 400;

	private int textViewWidth = 0;
	private int width;
	/**
	 * Milliseconds left on the countdown. It starts from the constructor argument and is
	 * overwritten by each TimeCounter tick, so a timer recreated in getView resumes from where the
	 * previous one stood, not from the original value.
	 */
	private long currentTime;
	/**
	 * Position of the one row that may show the countdown.
	 */
	private int timePosition;
	private TimeCounter timer;
	private int[] alphaCardId = { R.drawable.messagebox_car1, R.drawable.messagebox_car2, R.drawable.messagebox_car3, R.drawable.messagebox_car4 };

	private DisplayImageOptions options;

	public MessageFlowAdapter(Activity activity, List<MessageFlowModel> messageList, DisplayImageOptions options, long currentTime, int timePosition) {
		this.messageList = messageList;
		mActivity = activity;
		this.options = options;
		Display display = activity.getWindowManager().getDefaultDisplay();
		System.out.println(" width Message screen : " + display.getWidth());
		// Car picture width derived once from the screen: a 1080-pixel-wide screen gives 1080 * 4
		// / 6 - 50 = 670, and the picture height becomes 670 * 2 / 3 = 446 in both getView and the
		// image listener.
		width = display.getWidth() * 4 / 6 - 50;

		mInflater = LayoutInflater.from(mActivity);
		this.currentTime = currentTime;
		this.timePosition = timePosition;
	}

	public boolean isTimeSetFlag() {
		return timeSetFlag;
	}

	public void setTimeSetFlag(boolean timeSetFlag) {
		this.timeSetFlag = timeSetFlag;
	}

	/**
	 * False until getView first starts a countdown. After that, getView starts a new timer only
	 * when the countdown label has been cleared or never set. Setting it back to false through
	 * setTimeSetFlag makes the next bind of the countdown row start a fresh timer.
	 */
	private boolean timeSetFlag = false;

	public int getTimePosition() {
		return timePosition;
	}

	public void setTimePosition(int timePosition) {
		this.timePosition = timePosition;
	}

	/**
	 * Only swaps the list reference; nothing here calls notifyDataSetChanged, so the list shows
	 * the new data once the caller does so.
	 */
	public void setData(List<MessageFlowModel> messageList) {
		this.messageList = messageList;
	}

	/**
	 * Stops the running countdown. The screen showing the list calls it when it is destroyed
	 * and when a new adapter replaces this one.
	 */
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the model, so callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps a message type string to a view type in 0..3, matching getViewTypeCount. Any other
	 * string, null included, is shown as plain text, like "thumbelina_text".
	 */
	public int judgeMessageType(String type) {
		if ("thumbelina_welcome".equals(type)) {
			return TYPE_CONSULTANT_WORDS;
		} else if ("thumbelina_custom_view".equals(type)) {
			return TYPE_RECOMMEND_CAR;
		} else if ("thumbelina_custom_set".equals(type)) {
			return TYPE_CUSTOMER_WORDS;
		} else if ("thumbelina_text".equals(type)) {
			return TYPE_CONSULTANT_NO_CAR;
		}
		return TYPE_CONSULTANT_NO_CAR;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderConsultantWords holderConsultantWords = null;
		ViewHolderCustomWords holderCustomWords = null;
		ViewHolderRecommendCar holderRecommendCar = null;
		ViewHolderConsultantNoCar holderConsultantNoCar = null;
		int pos = position;
		int type = getItemViewType(position);

		try {

			// A null convertView means no recycled row exists, so the layout for this type is
			// inflated and its child views are cached in a new holder. The list recycles rows only
			// within the same view type, which lets the else branch read the holder back with the
			// same layout key.
			if (convertView == null) {
				switch (type) {
				case TYPE_CONSULTANT_WORDS:
					convertView = mInflater.inflate(R.layout.consultant_words, null);
					holderConsultantWords = new ViewHolderConsultantWords();
					holderConsultantWords.consultantWords = (TextView) convertView.findViewById(R.id.consultant_words);
					holderConsultantWords.timeLong = (TextView) convertView.findViewById(R.id.consultant_words_time);
					convertView.setTag(R.layout.consultant_words, holderConsultantWords);
					break;
				case TYPE_RECOMMEND_CAR:
					convertView = mInflater.inflate(R.layout.consultant_recommend, null);
					holderRecommendCar = new ViewHolderRecommendCar();
					holderRecommendCar.carImage = (ImageView) convertView.findViewById(R.id.recommend_car_img);
					holderRecommendCar.recommendCarRelative = (RelativeLayout) convertView.findViewById(R.id.recommend_car_relative);
					holderRecommendCar.recommendWords = (TextView) convertView.findViewById(R.id.recommend_car_text);
					holderRecommendCar.timeLong = (TextView) convertView.findViewById(R.id.recommend_cars_time);
					holderRecommendCar.timeShort = (TextView) convertView.findViewById(R.id.message_time);
					holderRecommendCar.carNum = (TextView) convertView.findViewById(R.id.message_car_totalnum);
					holderRecommendCar.carShadow = (ImageView) convertView.findViewById(R.id.car_image_shadow);
					holderRecommendCar.timeCount = (TextView) convertView.findViewById(R.id.recommend_time_count);
					
					convertView.setTag(R.layout.consultant_recommend, holderRecommendCar);
					break;
				case TYPE_CUSTOMER_WORDS:
					convertView = mInflater.inflate(R.layout.customer_words, null);
					holderCustomWords = new ViewHolderCustomWords();
					holderCustomWords.customWords = (TextView) convertView.findViewById(R.id.customer_words);
					holderCustomWords.timeLong = (TextView) convertView.findViewById(R.id.customer_words_time);
					convertView.setTag(R.layout.customer_words, holderCustomWords);
					break;
				case TYPE_CONSULTANT_NO_CAR:
					convertView = mInflater.inflate(R.layout.consultant_nocar, null);
					holderConsultantNoCar = new ViewHolderConsultantNoCar();
					holderConsultantNoCar.consultantWords = (TextView) convertView.findViewById(R.id.consultant_nocar);
					holderConsultantNoCar.timeLong = (TextView) convertView.findViewById(R.id.consultant_nocar_time);
					convertView.setTag(R.layout.consultant_nocar, holderConsultantNoCar);
					break;
				}
			} else {
				switch (type) {
				case TYPE_CONSULTANT_WORDS:
					holderConsultantWords = (ViewHolderConsultantWords) convertView.getTag(R.layout.consultant_words);
					break;
				case TYPE_RECOMMEND_CAR:
					holderRecommendCar = (ViewHolderRecommendCar) convertView.getTag(R.layout.consultant_recommend);
					break;
				case TYPE_CUSTOMER_WORDS:
					holderCustomWords = (ViewHolderCustomWords) convertView.getTag(R.layout.customer_words);
					break;
				case TYPE_CONSULTANT_NO_CAR:
					holderConsultantNoCar = (ViewHolderConsultantNoCar) convertView.getTag(R.layout.consultant_nocar);
					break;
				}

			}

			switch (type) {
			case TYPE_CONSULTANT_WORDS:
				holderConsultantWords.consultantWords.setText(messageList.get(position).getMessage().getMessage());
				holderConsultantWords.timeLong.setText(messageList.get(pos).getMessage().getDisplayTime());
				break;
			case TYPE_RECOMMEND_CAR:
				// The picture and its box get their width on every bind because a recycled view
				// may come from an earlier row; the height keeps a 3:2 ratio.
				ViewGroup.LayoutParams lp  = holderRecommendCar.carImage.getLayoutParams();
				lp.width = width;
				lp.height = width*2/3;
				System.out.println("width Message : " + lp.width + " height " + lp.height);
				holderRecommendCar.carImage.setLayoutParams(lp);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holderRecommendCar.recommendCarRelative.getLayoutParams();
				layoutParams.width = width ;
				// Both time labels are built from the same display date; only the boolean argument
				// passed to TLCommenUtil differs.
				holderRecommendCar.timeShort.setText(TLCommenUtil.getMessageTimeString(messageList.get(pos).getMessage().getDisplayDate(), true));
				holderRecommendCar.timeLong.setText(TLCommenUtil.getMessageTimeString(messageList.get(pos).getMessage().getDisplayDate(), false));
				if (messageList.get(pos).getCars() != null) {
					String carNum = Integer.toString(messageList.get(pos).getCars().size());
					holderRecommendCar.carNum.setText(carNum);
					
					holderRecommendCar.recommendCarRelative.setLayoutParams(layoutParams);
					holderRecommendCar.recommendCarRelative.bringToFront();
					holderRecommendCar.recommendCarRelative.setBackgroundResource(R.drawable.message_box_blue_bg);
					// Unread recommendations get the tl_orange colour and read ones get white.
					// Both branches set the colour because the view may be recycled from a row in
					// the other state.
					if (messageList.get(pos).getMessage().getStatus() == TLCommenConstant.MESSAGE_UNREAD) {
						holderRecommendCar.timeShort.setTextColor(mActivity.getResources().getColor(R.color.tl_orange));
						holderRecommendCar.carNum.setTextColor(mActivity.getResources().getColor(R.color.tl_orange));

					} else {
						holderRecommendCar.timeShort.setTextColor(mActivity.getResources().getColor(R.color.white));
						holderRecommendCar.carNum.setTextColor(mActivity.getResources().getColor(R.color.white));
					}

					 holderRecommendCar.recommendWords.setText(messageList.get(pos).getMessage().getMessage());

					String picUrl = "";
					// An empty car list leaves picUrl empty; otherwise the first car's large
					// picture stands for the whole message.
					if (messageList.get(pos).getCars().size() > 0) {
						picUrl = messageList.get(pos).getCars().get(0).getPictureBig();
					}
					String prefix = TLCommenConstant.MESSAGEFLOW_PREFIX;
					// The key is the message-flow prefix plus the URL, the same key
					// onLoadingComplete stores scaled bitmaps under. A picture is therefore
					// downloaded and scaled once per URL while it stays in the cache.
					Bitmap bmp = TLApplication.getBitmapFromMemCache(prefix + picUrl);

					if (bmp != null) {
						// Cancelling first keeps an earlier load, started for this recycled
						// ImageView, from finishing later and replacing the cached picture.
						ImageLoader.getInstance().cancelDisplayTask(holderRecommendCar.carImage);
						holderRecommendCar.carImage.setImageBitmap(bmp);
					} else {
						 // On a cache miss the listener gets this row's holder, so the finished
						 // bitmap is scaled to the row size before it is shown and cached.
						 ImageLoader.getInstance().displayImage(picUrl, holderRecommendCar.carImage, options, new
								 ImageLoaderListener(holderRecommendCar));
						

					}
					// The countdown appears only on the row at timePosition, and only when its
					// status is not 0. One timer runs at a time, and it writes to the view last
					// bound to that row, not to a recycled one.
					if (position == timePosition && messageList.get(pos).getMessage().getStatus() != TLCommenConstant.MESSAGE_UNREAD) {
						holderRecommendCar.timeCount.setVisibility(View.VISIBLE);
						if (timer != null) {
							timer.timeCount = holderRecommendCar.timeCount;
						}
						// First bind of the countdown row: clear the label, stop any earlier
						// timer, and count down from currentTime in one-second steps.
						if(!timeSetFlag){
							holderRecommendCar.timeCount.setText("");
							timeSetFlag =true;	
							cancelTimer();
							timer = new TimeCounter(currentTime, 1000, holderRecommendCar.timeCount);
							timer.start();
						} else if(holderRecommendCar.timeCount.getText().length()<2){
							holderRecommendCar.timeCount.setText("");
							cancelTimer();
							timer = new TimeCounter(currentTime, 1000, holderRecommendCar.timeCount);
							timeSetFlag =true;	
							timer.start();
						}
						
					} else {
						holderRecommendCar.timeCount.setVisibility(View.GONE);
					}
				} else {
					// No car list: the row shows no car data, as a new row does.
					holderRecommendCar.recommendWords.setText("");
					holderRecommendCar.carNum.setText("");
					ImageLoader.getInstance().cancelDisplayTask(holderRecommendCar.carImage);
					holderRecommendCar.carImage.setImageDrawable(null);
					holderRecommendCar.timeCount.setVisibility(View.GONE);
				}

				break;
			case TYPE_CUSTOMER_WORDS:
				holderCustomWords.customWords.setText(messageList.get(position).getMessage().getMessage());
				holderCustomWords.timeLong.setText(TLCommenUtil.getMessageTimeString(messageList.get(pos).getMessage().getDisplayDate(), false));
				break;
			case TYPE_CONSULTANT_NO_CAR:
				holderConsultantNoCar.consultantWords.setText(messageList.get(position).getMessage().getMessage());
				holderConsultantNoCar.timeLong.setText(TLCommenUtil.getMessageTimeString(messageList.get(pos).getMessage().getDisplayDate(), false));
				break;
			}
		} catch (Exception e) {
			// Any exception while binding, such as a null field in the model, is printed, and the
			// row is returned in whatever state it reached.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the welcome row's views so getView does not search the layout on each bind.
	 */
	public final class ViewHolderConsultantWords {
		public TextView consultantWords;
		public TextView timeLong;

	}

	public final class ViewHolderRecommendCar {
		public ImageView carImage;
		public TextView recommendWords;
		public TextView timeShort;
		public TextView timeLong;
		public TextView timeCount;
		public ImageView alphaImage;
		public ImageView carShadow;
		public TextView carNum;
		public RelativeLayout recommendCarRelative;

	}

	public final class ViewHolderCustomWords {
		public TextView customWords;
		public TextView timeLong;

	}

	public final class ViewHolderConsultantNoCar {
		public TextView consultantWords;
		public TextView timeLong;

	}

	@Override
	public int getItemViewType(int position) {
		// ListView asks for this before calling getView, and getView calls it again itself, so the
		// layout inflated and the holder read back are chosen from the same type.
		String messageType = messageList.get(position).getMessage().getType();
		return judgeMessageType(messageType);
	}

	@Override
	public int getViewTypeCount() {
		// ListView keeps one recycle pool per type, which is what lets getView cast a recycled
		// view's tag to the holder for the current type.
		return 4;
	}

	/**
	 * Completes the cache lookup made in getView by scaling each loaded picture and caching it.
	 * The other callbacks do nothing, so a failed or cancelled load leaves the view as the
	 * loader's options set it.
	 */
	public class ImageLoaderListener implements ImageLoadingListener {
		private ViewHolderRecommendCar holder;

		ImageLoaderListener(ViewHolderRecommendCar holder) {
			this.holder = holder;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			String prefix = TLCommenConstant.MESSAGEFLOW_PREFIX;
			if (loadedImage != null) {
				// Scaled to width by width * 2 / 3, the same box getView gives the ImageView, so
				// later binds can set the cached copy directly.
				Bitmap bmp = ImageTools.zoomBitmap(loadedImage, width, width*2/3);
				holder.carImage.setImageBitmap(bmp);
				TLApplication.addBitmapToMemoryCache(prefix + imageUri, bmp);
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	}

	/**
	 * Countdown whose target label getView can swap; each tick also saves the remaining time into
	 * the adapter's currentTime.
	 */
	private class TimeCounter extends TLCountDownTimer {
		public TextView timeCount;
		public long millisInFuture = 0;

		public TimeCounter(long millisInFuture, long countDownInterval, TextView timeCount) {
			super(millisInFuture, countDownInterval);
			this.timeCount = timeCount;
			this.millisInFuture = millisInFuture;
		}

		@Override
		public void onFinish() {
			// Sets a fixed all-zero text when the countdown ends; currentTime keeps the last
			// tick's value rather than zero.
			timeCount.setText("距下次推荐还有 00:00:00");
		}

		public void onTick(long millisUntilFinished) {
			currentTime = millisUntilFinished;

			// Whole days left, by integer division: 90,000,000 ms gives 90,000 s, and 90,000 /
			// 86,400 = 1 day.
			long days = millisUntilFinished / 1000 / 86400;

			if (days == 0) {
				String  time = TLCommenUtil.getDisTimeFormat(millisUntilFinished);
				this.timeCount.setText("距下次推荐还有 : " + time);
			} else {
				// When a day or more remains, one day is subtracted before formatting and the day
				// count is shown separately. For example, 90,000,000 - 86,400,000 = 3,600,000 ms
				// is passed to the formatter.
				String time = TLCommenUtil.getDisTimeFormat(millisUntilFinished - 24 * 60 * 60 * 1000);
				
				this.timeCount.setText("距下次推荐还有 " + days + "天: " + time);
			}
		}
	}

}
