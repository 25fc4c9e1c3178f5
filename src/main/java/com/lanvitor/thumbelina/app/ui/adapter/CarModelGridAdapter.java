/*
 * Fills a grid with one cell per entry of the shared car-shape list in TLConstant, showing each
 * shape's name and picture. A shape counts as chosen when the body of GiftCardActivity's static
 * consultStatedModel contains the shape's code. Chosen cells get the selected drawable and orange
 * text, and the rest get the plain drawable and grey text. The inflater and the colour lookups
 * both use the application context taken from IocContainer.
 */
package com.lanvitor.thumbelina.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLConstant;
import com.lanvitor.thumbelina.app.model.CarShapeModel;
import com.lanvitor.thumbelina.app.ui.activity.GiftCardActivity;

public class CarModelGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context        context;

    public CarModelGridAdapter() {
        super();
        // The application context lets the adapter be built with no arguments; it serves both the
        // inflater below and the colour lookups in getView.
        context = IocContainer.getShare().getApplicationContext();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Count and items are read straight from the static list, so changes to that list appear
        // on the next notifyDataSetChanged.
        return TLConstant.listCarShapes.size();
    }

    @Override
    public Object getItem(int position) {
        return TLConstant.listCarShapes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarShapeModel carShapeModel = TLConstant.listCarShapes.get(position);
        // A fresh holder is made on every call, but for a recycled cell it is replaced by the
        // holder tagged on that view.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid_brand, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.ITEM_GRID_BRAND_IMAGEVIEW);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.ITEM_GRID_BRAND_TEXTVIEW);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(carShapeModel.getName());
        // The null check on the body keeps the contains test from running on a null; the result
        // decides both the drawable and the text colour.
        if (GiftCardActivity.consultStatedModel.getBody() != null
                && GiftCardActivity.consultStatedModel.getBody().contains(carShapeModel.getCode())) {
            viewHolder.imageView.setImageResource(carShapeModel.getDrawableidSelected());
            viewHolder.textView.setTextColor(context.getResources()
                    .getColor(R.color.tl_orange));
        } else {
            viewHolder.imageView.setImageResource(carShapeModel.getDrawable());
            viewHolder.textView.setTextColor(context.getResources()
                    .getColor(R.color.tl_grey));
        }
        return convertView;
    }

    public final class ViewHolder {

        private ImageView imageView;
        private TextView  textView;
    }
}
