/*
 * Shows keyword search results as rows of a series keyword and its low price, built from one
 * layout. On first use getView inflates that layout and stores a ViewHolder as the view's tag.
 * Recycled rows reuse the tag, so only the two texts are rebound. setData replaces the list
 * without a refresh, so callers must notify the adapter, and the list must never be null, because
 * getCount and getView read it directly.
 */
package com.lanvitor.thumbelina.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.model.KeyWordModel;
import com.lanvitor.thumbelina.app.ui.activity.SearchActivity;

import java.util.List;

public class KeyWordSeacherAdapter extends BaseAdapter {

	Context mContext;

	private List<KeyWordModel> keyWordList;
	private LayoutInflater mInflater;
	private SearchActivity searchActivity;

	public KeyWordSeacherAdapter(SearchActivity context,
			List<KeyWordModel> keyWordList) {
		this.keyWordList = keyWordList;
		searchActivity = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the reference only; the list view redraws only after notifyDataSetChanged.
	 */
	public void setData(List<KeyWordModel> data) {
		this.keyWordList = data;
	}

	public int getCount() {
		return keyWordList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;

	}

	/**
	 * One layout covers every row, so the untyped tag always holds this adapter's ViewHolder.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.keyword_items, null);
			holder.carSerise = (TextView) convertView
					.findViewById(R.id.car_serise);
			holder.carLowPrice = (TextView) convertView
					.findViewById(R.id.car_low_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both texts are set on every bind, so a recycled row never shows stale values.
		holder.carLowPrice.setText(keyWordList.get(position).getPrice());
		holder.carSerise.setText(keyWordList.get(position).getKeyword());


		return convertView;
	}

	public final class ViewHolder {
		public TextView carSerise;
		public TextView carLowPrice;

	}

}
