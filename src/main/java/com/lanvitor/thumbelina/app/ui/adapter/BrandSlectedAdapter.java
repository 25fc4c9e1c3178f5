/*
 * Feeds a list of selected brands, each row showing the brand name in white and its logo. getView
 * reuses rows through the HolderView kept in their tag and takes the logo from the application's
 * memory cache, falling back to ImageLoader on a miss. setListBrands swaps the backing list and
 * rebuilds listBrandIds from it, whereas the constructor only stores the list it is given.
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
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.model.BrandNodeModel;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;

import java.util.ArrayList;
import java.util.List;

public class BrandSlectedAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this initial list with its argument; getCount and getView expect
	 * that argument to be non-null.
	 */
	private List<BrandNodeModel> listBrands = new ArrayList<BrandNodeModel>();
	/**
	 * the names of the brands which had been selected
	 */
	private List<String> listBrandIds = new ArrayList<String>();

	/**
	 * 使用LayoutInflater切换布局
	 */
	private LayoutInflater mInflater;

	private Context context;

	private class HolderView {
		private ImageView imgLogo;
		private ImageView imgDelete;
		private TextView txvName;
	}

	public BrandSlectedAdapter(Context context,
			List<BrandNodeModel> listBrands) {
		this.listBrands = listBrands;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public List<BrandNodeModel> getListBrands() {
		return listBrands;
	}

	/**
	 * Rebuilds listBrandIds from scratch rather than appending, so entries from an earlier call
	 * are dropped; does not call notifyDataSetChanged.
	 */
	public void setListBrands(List<BrandNodeModel> listBrands) {
		this.listBrands = listBrands;
		listBrandIds = new ArrayList<String>();
		for (BrandNodeModel brand : this.listBrands) {
			listBrandIds.add(brand.getName());	//Warning: adds the name, not the id
		}
	}

	@Override
	public int getCount() {
		return listBrands.size();
	}

	@Override
	public Object getItem(int position) {
		return listBrands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		View projectView = null;
		// The model is read before any view work, so position must lie within listBrands.
		final BrandNodeModel bean = listBrands.get(position);
		if (null == convertView) {
			projectView = mInflater
					.inflate(R.layout.item_gift_brand_selected, null);
			holder = new HolderView();
			holder.imgLogo = (ImageView) projectView
					.findViewById(R.id.GIFT_FOOT_BRAND_CARIMAGE);
			holder.imgDelete = (ImageView) projectView
					.findViewById(R.id.GIFT_FOOT_BRAND_DELETE);
			holder.txvName = (TextView) projectView
					.findViewById(R.id.GIFT_FOOT_BRAND_NAME);
			// The holder is stored with the plain setTag and read back with getTag in the reuse
			// branch.
			projectView.setTag(holder);
		} else {
			projectView = convertView;
			holder = (HolderView) convertView.getTag();
		}

		holder.txvName.setText(bean.getName());
		// The colour is applied on every bind, whether the row is new or recycled.
		holder.txvName.setTextColor(Color.WHITE);
		// The key is the series prefix plus the logo URL; a cache hit skips ImageLoader entirely.
		String memBitmapKey = TLCommenConstant.CAR_SERISE_PREFIX
				+ bean.getImageUrl();
		Bitmap bitmap = TLApplication.getBitmapFromMemCache(memBitmapKey);
		if (bitmap != null) {
			holder.imgLogo.setImageBitmap(bitmap);
		} else {
			// No listener is passed here, so ImageLoader puts the loaded image straight into
			// imgLogo.
			ImageLoader.getInstance().displayImage(bean.getImageUrl(),
					holder.imgLogo);
		}
		return projectView;
	}
	/* 存放控件 */
	public final class ViewHolder {
		private ImageView imageView;
		private TextView textView;
		private RelativeLayout relativeLayout;
	}
	public class ImageLoaderListener implements ImageLoadingListener {
		private HolderView holder;

		ImageLoaderListener(HolderView vh) {
			holder = vh;
		}

		@Override
		public void onLoadingStarted(java.lang.String imagUrl, final View view) {

		}

		@Override
		public void onLoadingFailed(java.lang.String imagUrl, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(java.lang.String imagUrl, View view,
				Bitmap bitmap) {
			if (bitmap != null) {
				holder.imgLogo.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onLoadingCancelled(java.lang.String imagUrl, View view) {

		}
	}

}
