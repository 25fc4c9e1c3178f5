/*
 * Feeds a grid of brands, one cell per BrandNodeModel in the list given to the constructor or to
 * setNodeModels. getView inflates a cell, or reuses one through the ViewHolder kept in its tag,
 * then sets the brand name. It shows the logo from the application's memory cache or, on a miss,
 * asks ImageLoader to fetch it and hands the result to ImageLoaderListener. When colour change is
 * enabled, a cell whose brand code GiftCardActivity reports as contained gets the chosen
 * background and red text.
 */
package com.lanvitor.thumbelina.app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.model.BrandNodeModel;
import com.lanvitor.thumbelina.app.ui.activity.GiftCardActivity;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;

import java.util.List;

public class BrandGridAdapter extends BaseAdapter {

	private List<BrandNodeModel> nodeModels;

	/**
	 * Assigned from a primitive boolean in the constructor, so unboxing it in getView never meets
	 * null; fixed for the adapter's lifetime.
	 */
	private Boolean supportChangeColor;

	private int backId = R.drawable.brand_choose_background;

	private int nobackId = R.drawable.brand_unchoose_background;

	private Context context;
	/**
	 * 使用LayoutInflater切换布局
	 */
	private LayoutInflater mInflater;

	public BrandGridAdapter(boolean supportChangeColor,
			List<BrandNodeModel> nodeModels) {
		this.nodeModels = nodeModels;
		this.supportChangeColor = supportChangeColor;
		// The inflater is built from the application context held by the IoC container, not from a
		// caller-supplied context.
		this.context = IocContainer.getShare().getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return nodeModels.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This fresh holder is only kept for a newly inflated cell; a recycled cell replaces it
		// with the holder saved in its tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid_brand, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.ITEM_GRID_BRAND_IMAGEVIEW);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.ITEM_GRID_BRAND_TEXTVIEW);
			viewHolder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.grid_brand_background);
			// 把viewHolder加到tag上，这样再次convertView非空的时候可以直接复用
			convertView.setTag(viewHolder);
		} else {
			// 复用tag中的viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getNodeModels returns the same field, so a list swapped in through setNodeModels is read
		// here on the next bind.
		final BrandNodeModel brandNodeModel = getNodeModels().get(position);
		viewHolder.textView.setText(brandNodeModel.getName());
		// The memory-cache key is the brand prefix plus the image URL; on a hit the bitmap is set
		// directly and ImageLoader is not called.
		String memBitmapKey = TLCommenConstant.CAR_BRAND_PREFIX
				+ brandNodeModel.getImageUrl();
		Bitmap bitmap = TLApplication.getBitmapFromMemCache(memBitmapKey);
		if (bitmap != null) {
			viewHolder.imageView.setImageBitmap(bitmap);
		} else {
			ImageLoader.getInstance().displayImage(brandNodeModel.getImageUrl(),
					viewHolder.imageView, new ImageLoaderListener(viewHolder));
		}

		// Both branches set the background and the text colour, so a recycled cell never keeps the
		// previous brand's chosen styling.
		if (supportChangeColor
				&& GiftCardActivity.isBrandContain(brandNodeModel.getCode())) {
			viewHolder.relativeLayout.setBackgroundResource(backId);
			viewHolder.textView.setTextColor(Color.RED);
		} else {
			viewHolder.relativeLayout.setBackgroundResource(nobackId);
			viewHolder.textView.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	public List<BrandNodeModel> getNodeModels() {
		return nodeModels;
	}

	/**
	 * Replaces the list without notifying; callers need notifyDataSetChanged for the grid to
	 * redraw from it.
	 */
	public void setNodeModels(List<BrandNodeModel> nodeModels) {
		this.nodeModels = nodeModels;
	}

	/* 存放控件 */
	public final class ViewHolder {
		private ImageView imageView;
		private TextView textView;
		private RelativeLayout relativeLayout;
	}

	public class ImageLoaderListener implements ImageLoadingListener {
		private ViewHolder holder;

		ImageLoaderListener(ViewHolder vh) {
			holder = vh;
		}

		@Override
		public void onLoadingStarted(java.lang.String imagUrl, final View view) {

		}

		@Override
		public void onLoadingFailed(java.lang.String imagUrl, View view,
				FailReason failReason) {

		}

		/**
		 * Only completion acts, putting the bitmap on the image view of the holder captured at
		 * bind time; a null bitmap leaves the view unchanged.
		 */
		@Override
		public void onLoadingComplete(java.lang.String imagUrl, View view,
				Bitmap bitmap) {
			if (bitmap != null) {
				holder.imageView.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onLoadingCancelled(java.lang.String imagUrl, View view) {

		}
	}

}
