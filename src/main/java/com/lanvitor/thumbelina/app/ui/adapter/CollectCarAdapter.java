/*
 * Shows a list of collected cars, each row holding a picture loaded through Universal Image Loader
 * plus the short name, model name and sale price. The list passed in is kept by reference and read
 * on every call. Each row view is inflated once, its holder is stored on the view under a fixed
 * key, and the holder is refilled with the car at the current position whenever the view is
 * reused.
 */
package com.lanvitor.thumbelina.app.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.model.CarModel;

import java.util.List;

public class CollectCarAdapter extends BaseAdapter {

    List<CarModel>          collectList;
    private Activity        mActivity;
    private LayoutInflater  inflater;
    /**
     * Key under which each row's holder is stored on its view and read back when the view is
     * recycled.
     */
    private final int       KEY_HOLDER_TAG = -100;
    /**
     * Shared across calls, it always points at the holder of the row most recently handled by
     * getView.
     */
    private ViewHolder      holder;
    DisplayImageOptions     options;

    public CollectCarAdapter(final Activity activity, List<CarModel> collectList) {
        mActivity = activity;
        this.collectList = collectList;
        inflater = activity.getLayoutInflater();
        // One options set for every row: the image is stretched to fill its view exactly, decoded
        // as full-colour ARGB_8888, and cached both on disc and in memory.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisc(true).cacheInMemory(true).build();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows empty instead of failing.
        return collectList != null ? collectList.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_car_collect, null);
            holder.loadViews(contentView);
            contentView.setTag(KEY_HOLDER_TAG, holder);
        }
        else {
            holder = (ViewHolder) contentView.getTag(KEY_HOLDER_TAG);
        }
        CarModel carModel = collectList.get(position);
        // The holder keeps the car it currently shows, so the row's data can be reached from the
        // row's view.
        holder.carModel = carModel;
        holder.fill(carModel);
        return contentView;
    }

    private class ViewHolder {

        ImageView       iv_car_img;
        TextView        tv_car_name;
        TextView        tv_car_info;
        TextView        tv_price;
        CarModel        carModel;

        public void loadViews(View v) {
            iv_car_img = (ImageView) v.findViewById(R.id.iv_car_img);
            tv_car_name = (TextView) v.findViewById(R.id.tv_car_name);
            tv_car_info = (TextView) v.findViewById(R.id.tv_car_info);
            tv_price = (TextView) v.findViewById(R.id.tv_price);
        }

        /**
         * Text is set at once while the picture loads asynchronously; the loader tracks requests
         * per ImageView, so a reused row's view is given the new URL.
         */
        public void fill(CarModel car) {
            ImageLoader.getInstance()
                    .displayImage(car.getPictureBig(), iv_car_img, options);
            tv_car_name.setText(car.getCarShortName());
            tv_car_info.setText(car.getModelName());
            tv_price.setText(car.getSalePrice());
        }
    }

}
