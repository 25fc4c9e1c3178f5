/*
 * Binds a flat list of brand nodes to a list view, where each row is drawn by one of three layouts
 * chosen from the node's type: a letter header, a brand series row with an image and a name, or a
 * catch-all row. getItemViewType maps each type to index 0, 1 or 2, and getViewTypeCount reports
 * three, so a recycled convertView always comes back for a row of the same type. That is what lets
 * getView find its holder under the layout-keyed tag. Series rows load their image from the app
 * memory cache and then through ImageLoader, and turn red when their code is among the selected
 * brands. The setters swap lists without refreshing, so callers must call notifyDataSetChanged
 * afterwards.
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

public class GroupSeriesAdapter extends BaseAdapter {


	/**
	 * Rows in display order; setBrandNodeModels swaps null for an empty list, so this is never
	 * null.
	 */
	private List<BrandNodeModel> brandNodeModels = new ArrayList<>();
	private LayoutInflater mInflater ;
	/**
	 * View type indexes returned by getItemViewType; they must stay within 0 to getViewTypeCount()
	 * - 1.
	 */
	private int TYPE_ID_LETTER = 0;
	private int TYPE_ID_NORMAL = 1;
	private int TYPE_ID_ALL = 2;
	private int[] layout_indexs = {TYPE_ID_LETTER, TYPE_ID_NORMAL, TYPE_ID_ALL};
	/**
	 * Only the length of this array is read, which fixes the view type count at three.
	 */
	private int[] layout_ids = {R.layout.item_brand_letter, R.layout.item_brand_normal, R.layout.item_brand_all};
	/**
	 * Only the code list built from this drives row colours, so changes take effect only through
	 * setSelectedBrandList.
	 */
	private List<BrandNodeModel> selectedBrandList = new ArrayList<BrandNodeModel>();

	public List<BrandNodeModel> getSelectedBrandList() {
		return selectedBrandList;
	}

	public void setSelectedBrandList(List<BrandNodeModel> selectedBrandList) {
		this.selectedBrandList = selectedBrandList;
        // Rebuilt on every call, e.g. models with codes A and B give ["A", "B"], which getView
        // then matches against each series row.
        selectedBrandIdList = new ArrayList<>();
		 for (BrandNodeModel brandNodeModel:this.selectedBrandList) {
				 selectedBrandIdList.add(brandNodeModel.getCode());
		 }
	}

	private List<String> selectedBrandIdList = new ArrayList<String>();
	public GroupSeriesAdapter(Context context){
		mInflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return brandNodeModels.size();
	}

	public Object getItem(int position) {
		return brandNodeModels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Creates or reuses the holder for the row's type, then binds the text, plus the image and
	 * colour for series rows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandNodeModel brandNodeModel = brandNodeModels.get(position);
		ViewHolderLetter viewHolderLetter = null;
		ViewHolderBrand viewHolderBrand = null;
		ViewHolderAll viewHolderAll = null;
		if (convertView == null ) {
			if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_LETTER) {
				// 品牌首写字母
				viewHolderLetter = new ViewHolderLetter();
				// Each holder is stored under its own layout id as tag key, and the recycled
				// branch below reads it back with the same key.
				convertView = mInflater.inflate(R.layout.item_brand_letter_right,
						null);
				viewHolderLetter.textView = (TextView) convertView
						.findViewById(R.id.ITEM_BRAND_TEXT);
                /*设置Tag*/
				convertView.setTag(R.layout.item_brand_letter_right , viewHolderLetter);

			} else if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_SERISES) {
				// 品牌车系列
				convertView = mInflater.inflate(R.layout.item_brand_normal , null);
				viewHolderBrand = new ViewHolderBrand();
				viewHolderBrand.textView = (TextView) convertView.findViewById(R.id.ITEM_BRAND_TEXT);
                /*设置Tag*/
				convertView.setTag(R.layout.item_brand_normal , viewHolderBrand);

			} else {
				// 品牌所有车款 不限定...
				convertView = mInflater.inflate(R.layout.item_brand_all ,null);
				viewHolderAll = new ViewHolderAll();
				viewHolderAll.textView = (TextView) convertView.findViewById(R.id.ITEM_BRAND_ALL_NAME);
				convertView.setTag(R.layout.item_brand_all , viewHolderAll);
			}
		} else {
			// A recycled view arrives only for the same view type, so the tag for this type is
			// present.
			if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_LETTER) {
                viewHolderLetter = (ViewHolderLetter)convertView.getTag(R.layout.item_brand_letter_right);
			} else if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_SERISES) {
				viewHolderBrand = (ViewHolderBrand)convertView.getTag(R.layout.item_brand_normal);
			} else {
                viewHolderAll = (ViewHolderAll)convertView.getTag(R.layout.item_brand_all);
			}
		}

		if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_LETTER) {
			viewHolderLetter.textView.setText(brandNodeModel.getName());
		} else if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_SERISES) {
			// The image view is looked up again on every bind instead of being kept from creation.
			viewHolderBrand.imageView = (ImageView)convertView.findViewById(R.id.ITEM_BRAND_IMAGE);
			viewHolderBrand.textView.setText(brandNodeModel.getName());
			//从缓存中  获取  图片
			String prefix = TLCommenConstant.CAR_SERISE_PREFIX;
			String imageUri = brandNodeModel.getImageUrl();
			// The cache key is the series prefix plus the URL; a hit is shown at once so the row
			// is not blank while the loader works.
			Bitmap userImageBitmap = TLApplication.getBitmapFromMemCache(prefix +imageUri);
			if( userImageBitmap!=null){
				viewHolderBrand.imageView.setImageBitmap(userImageBitmap);
			}

			// Runs even after a cache hit; the listener swaps in the loaded bitmap or a fallback
			// drawable.
			ImageLoader.getInstance().displayImage(brandNodeModel.getImageUrl(), viewHolderBrand.imageView, new ImageLoaderListener(viewHolderBrand));

			// Black must be set explicitly, because a recycled view keeps the colour of the row it
			// showed before.
			if(selectedBrandIdList.contains(brandNodeModel.getCode())){
				viewHolderBrand.textView.setTextColor(Color.RED);
			} else {
				viewHolderBrand.textView.setTextColor(Color.BLACK);
			}
		} else {
			viewHolderAll.textView.setText(brandNodeModel.getName());
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Series rows map to 1, letter headers to 0, and every other type falls through to 2.
		int typeInt = 0;
		if (brandNodeModels.get(position).getType() == BrandNodeModel.NODE_TYPE_LETTER) {
			typeInt = layout_indexs[0];
		} else if (brandNodeModels.get(position).getType() == BrandNodeModel.NODE_TYPE_SERISES) {
			typeInt = layout_indexs[1];
		} else {
			typeInt = layout_indexs[2];
		}

		return typeInt;
	}

	@Override
	public int getViewTypeCount() {
		return layout_ids.length;
	}


	public List<BrandNodeModel> getBrandNodeModels(){
		return brandNodeModels;
	}

	public void setBrandNodeModels(List<BrandNodeModel> brandNodeModels){
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if ( brandNodeModels == null ){
			this.brandNodeModels = new ArrayList<BrandNodeModel>();
		} else {
			this.brandNodeModels = brandNodeModels;
		}
	};


	public final class ViewHolderLetter{
		private TextView textView;
	}
	public final class ViewHolderBrand{
		private ImageView imageView;
		private TextView textView;
	}
	public final class ViewHolderAll{
		private TextView textView;
	}

	/**
	 * Writes results into the holder's image view that was captured when the load started.
	 */
	public class ImageLoaderListener  implements ImageLoadingListener {

		private ViewHolderBrand holder ;
		ImageLoaderListener(  ViewHolderBrand item){
			holder = item ;
		};

		public void onLoadingStarted(String imageUri, View view) {

		}

		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

			// On any load failure the row shows this local drawable.
			holder.imageView.setImageResource(R.drawable.filter_shape_off);
		}

		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A completed load without a bitmap leaves the cached or previous image in place.
			if (loadedImage != null) {
				holder.imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}

}
