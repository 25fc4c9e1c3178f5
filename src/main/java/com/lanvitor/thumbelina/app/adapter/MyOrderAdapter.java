/*
 * Binds a list of Order objects to list rows, each an inflated item_myorder layout. getView reuses
 * recycled rows through a ViewHolder kept as a view tag, points the holder at the row's order and
 * calls fill, which shows the image, order number and status-dependent texts and sections. Every
 * row uses the adapter as its click listener, and onClick reads the tag back to open the car
 * detail screen for that order's car id. fill reads isFromQrCode on each bind, so setIsFromQrCode
 * takes effect for rows bound after the call.
 */
package com.lanvitor.thumbelina.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.base.LanvitorConst;
import com.lanvitor.thumbelina.app.model.Order;
import com.lanvitor.thumbelina.app.utils.DateUtil;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Key under which each row view stores its ViewHolder; getView writes it on inflation and
	 * reads it on reuse, and onClick reads it from the clicked view.
	 */
	private final int KEY_HOLDER_TAG = -100;
	List<Order> orderList;
	private LayoutInflater inflater;
	/**
	 * Holder of the row most recently bound, overwritten on every getView call, which is why
	 * onClick takes its holder from the view tag instead.
	 */
	private ViewHolder holder;
	private Activity mActivity;
	private boolean isFromQrCode;// 标志是否是扫描条形码进入
	DisplayImageOptions options = null;

	public MyOrderAdapter(Activity activity, List<Order> orderList) {
		super();
		mActivity = activity;
		this.orderList = orderList;
		inflater = activity.getLayoutInflater();
		// Built once and shared by every image load: images are stretched to the view's exact
		// size, decoded as ARGB_8888 and cached on disk and in memory.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisc(true)
				.cacheInMemory(true)
				.build();
	}

	public void setIsFromQrCode(boolean isFromQrCode) {
		this.isFromQrCode = isFromQrCode;
	}

	@Override
	public int getCount() {
		return orderList != null ? orderList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated and its child views looked up once; a recycled row already
		// carries its holder in the tag, so the lookups are skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_myorder, null);
			holder.loadViews(convertView);
			convertView.setTag(KEY_HOLDER_TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(KEY_HOLDER_TAG);
		}
		Order order = orderList.get(position);
		// A recycled view can show different positions over time, so the holder must be given the
		// current order for onClick to open the right car.
		holder.order = order;
		holder.fill(order);
		convertView.setOnClickListener(this);
		return convertView;
	}

	/**
	 * Caches one row's child views and the order currently shown in it.
	 */
	private class ViewHolder {
		TextView tv_order_num;
		TextView tv_order_state_info;
		TextView tv_order_price, tv_car_info;
		TextView tv_real_pay;
		LinearLayout ll_already_apply;
		LinearLayout ll_wait_guohu;
		RelativeLayout rl_guarantee_success;
		LinearLayout ll_order_remind;
		ImageView iv_car_img;
		LinearLayout ll_real_pay;
		TextView tv_guarantee_success;
		
		TextView tv_gh_1,tv_gh_2;
		LinearLayout ll_gh_3;
		Order order;

		public void loadViews(View v) {
			tv_order_state_info = (TextView) v
					.findViewById(R.id.tv_order_state_info);
			tv_order_price = (TextView) v.findViewById(R.id.tv_order_price);
			iv_car_img = (ImageView) v.findViewById(R.id.iv_car_img);
			tv_car_info = (TextView) v.findViewById(R.id.tv_car_info);
			tv_real_pay = (TextView) v.findViewById(R.id.tv_real_pay);
			ll_already_apply = (LinearLayout) v
					.findViewById(R.id.ll_already_apply);
			ll_wait_guohu = (LinearLayout) v.findViewById(R.id.ll_wait_guohu);
			tv_order_num = (TextView) v.findViewById(R.id.tv_order_num);
			rl_guarantee_success = (RelativeLayout) v
					.findViewById(R.id.rl_guarantee_success);
			ll_order_remind = (LinearLayout) v
					.findViewById(R.id.ll_order_remind);
			ll_real_pay = (LinearLayout) v.findViewById(R.id.ll_real_pay);
			tv_guarantee_success = (TextView) v.findViewById(R.id.tv_guarantee_success);
			
			tv_gh_1 = (TextView) v.findViewById(R.id.tv_gh_1);
			tv_gh_2 = (TextView) v.findViewById(R.id.tv_gh_2);
			ll_gh_3 = (LinearLayout) v.findViewById(R.id.ll_gh_3);
			

		}

		public void fill(Order order) {
			// Any exception while binding, such as a null amount or a time that fails to parse, is
			// only printed; views changed before the failure keep their new values and the rest
			// keep what the row showed before.
			try {
				int orderStatus = order.getOrderStatus();
				ImageLoader.getInstance().displayImage(
						order.getCarPicture(), iv_car_img, options);
				tv_order_num.setText("订单号:" + order.getOrderSn());
				// Each of the five handled statuses sets the state text and picks which sections
				// are visible; any other status changes neither.
				switch (orderStatus) {
				case LanvitorConst.ORDER_WAIT_PAY:
					tv_order_state_info.setText("已申请，等待支付");
					// Amounts are shown in units of ten thousand yuan: intValue drops any
					// fraction, then e.g. 125000 divided by 10000.0 gives 12.5 before
					// decimalFormat formats it.
					tv_order_price.setText(LanvitorUtil.decimalFormat
							.format(order.getNeedPayAmount().intValue() / 10000.0) + "万元");
					tv_order_price.setVisibility(View.VISIBLE);
					tv_car_info.setText(order.getCarName());
					ll_already_apply.setVisibility(View.VISIBLE);
					ll_order_remind.setVisibility(View.VISIBLE);
					ll_wait_guohu.setVisibility(View.GONE);
					rl_guarantee_success.setVisibility(View.GONE);
					ll_real_pay.setVisibility(View.GONE);
					break;
				case LanvitorConst.ORDER_SHOUKUAN_SUCEESS:
					tv_order_state_info.setText(R.string.order_gh_title_1);
					tv_order_price.setVisibility(View.GONE);
					ll_real_pay.setVisibility(View.VISIBLE);
					tv_real_pay.setText(LanvitorUtil.decimalFormat
							.format(order.getRealPayAmount().intValue() / 10000.0)+ "万元");
					ll_already_apply.setVisibility(View.GONE);
					ll_order_remind.setVisibility(View.GONE);
					ll_wait_guohu.setVisibility(View.VISIBLE);
					rl_guarantee_success.setVisibility(View.GONE);
					break;
				case LanvitorConst.ORDER_ALREADY_GET_CAR:
					// 获取提车时间。
					String getCarTime = order.getGetCarTime();
					// Only the text before the first space of the pick-up time is parsed, so a
					// date-and-time value keeps just its date part.
					tv_order_state_info.setText("于"
							+ DateUtil.dateToStrCn(DateUtil
									.strToDate(getCarTime.split(" ")[0]))
							+ "提车过户，等待检测");
					tv_order_price.setVisibility(View.GONE);
					ll_already_apply.setVisibility(View.GONE);
					ll_order_remind.setVisibility(View.GONE);
					ll_wait_guohu.setVisibility(View.GONE);
					ll_real_pay.setVisibility(View.VISIBLE);
					tv_real_pay.setText(LanvitorUtil.decimalFormat
							.format(order.getRealPayAmount().intValue() / 10000.0)+ "万元");
					rl_guarantee_success.setVisibility(View.GONE);
					break;
				case LanvitorConst.ORDER_TRANSACTION_SUCEESS:
					String guaranteeStartTime = order.getSecuredTransBeginTime();
					tv_order_state_info.setText("交易成功!");
					tv_order_price.setVisibility(View.GONE);
					ll_real_pay.setVisibility(View.VISIBLE);
					tv_real_pay.setText(LanvitorUtil.decimalFormat
							.format(order.getRealPayAmount().intValue() / 10000.0)+ "万元");
					ll_already_apply.setVisibility(View.GONE);
					ll_order_remind.setVisibility(View.GONE);
					ll_wait_guohu.setVisibility(View.GONE);
					rl_guarantee_success.setVisibility(View.VISIBLE);
					// The guarantee start time is cut at its first space and parsed the same way
					// as the pick-up time.
					tv_guarantee_success.setText("大搜车质保生效时间:\n"+DateUtil.dateToStrCn(DateUtil
							.strToDate(guaranteeStartTime.split(" ")[0])));
					break;
				case LanvitorConst.ORDER_TRANSACTION_CLOSE:
					tv_order_state_info.setText("交易关闭");
					tv_order_price.setVisibility(View.GONE);
					ll_real_pay.setVisibility(View.VISIBLE);
					tv_real_pay.setText(LanvitorUtil.decimalFormat
							.format(order.getRealPayAmount().intValue() / 10000.0)+ "万元");
					ll_already_apply.setVisibility(View.GONE);
					ll_order_remind.setVisibility(View.GONE);
					ll_wait_guohu.setVisibility(View.GONE);
					rl_guarantee_success.setVisibility(View.GONE);
					break;
				}
				
				// Only a true flag swaps the two texts for the QR-code variants and hides the
				// third section; a false flag leaves these views untouched.
				if (isFromQrCode) {
					tv_gh_1.setText(R.string.qrcode_order_gh_1);
					tv_gh_2.setText(R.string.qrcode_order_gh_2);
					ll_gh_3.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View view) {
		// The tag set in getView yields the clicked row's holder, whose order is the one last
		// bound to that row.
		ViewHolder holder = (ViewHolder) view.getTag(KEY_HOLDER_TAG);
		Order order = holder.order;
		String carId = order.getCarId();
		LanvitorUtil.moveToCarDetail(mActivity, carId, false);
	}
}
