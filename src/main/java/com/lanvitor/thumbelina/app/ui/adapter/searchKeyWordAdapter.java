/*
 * Binds search keyword suggestions to rows that show a keyword and a price. Each row reads one map
 * from the list under the keys "keyword" and "price". Both values are cast to String, so a value
 * of any other type throws ClassCastException when the row is bound.
 */
package com.lanvitor.thumbelina.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.ui.activity.SearchActivity;

import java.util.List;
import java.util.Map;

public class searchKeyWordAdapter extends BaseAdapter{

    Context mContext;
    private List<Map<String, Object>> keyWordList;
    private SearchActivity searchActivity;

    private LayoutInflater mInflater;

    public searchKeyWordAdapter(SearchActivity context, List<Map<String, Object>> keyWordList){

        this.keyWordList = keyWordList;
        this.searchActivity = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; nothing redraws until notifyDataSetChanged is called.
     */
    public void setData(List<Map<String, Object>> keyWordList){
        this.keyWordList = keyWordList;
    }

    @Override
    public int getCount() {
        return keyWordList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the keyword map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Rows are inflated only when none can be reused, and their views are cached on the tag
        // through a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.keyword_items, null);
            holder.carSerise = (TextView)convertView.findViewById(R.id.car_serise);
            holder.carLowPrice = (TextView)convertView.findViewById(R.id.car_low_price);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.carLowPrice.setText((String) keyWordList.get(position).get("price"));

        holder.carSerise.setText((String) keyWordList.get(position).get("keyword"));

        return convertView;
    }

    public final class ViewHolder {
        public TextView carSerise;
        public TextView carLowPrice;
    }
}
