/*
 * Shows a car's detail photos as full-width images, each sized to the screen width with a 3:2
 * shape. Before loading, getView looks for the bitmap in the app-wide memory cache under
 * CAR_DETAIL_PREFIX plus the big-picture URL. On a miss it loads the picture through Universal
 * Image Loader with the options the caller passed in. The listener then stores the loaded bitmap
 * under the same key, so scrolling back to a photo takes it straight from the cache.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.model.CarDetailPicsModel;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;

import java.util.List;

public class DetailPicsAdapter extends BaseAdapter {

    private Activity                    mActivity;
    private LayoutInflater              mInflater;
    /**
     * Screen width in pixels, read once in the constructor and not refreshed afterwards.
     */
    private int                         width;
    private Context                     context;
    private List<CarDetailPicsModel>    carPicList;
    private DisplayImageOptions         options;

    public DetailPicsAdapter(final Activity activity, List<CarDetailPicsModel> carPicList,
            DisplayImageOptions options) {
        this.carPicList = carPicList;
        this.options = options;
        mActivity = activity;
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        mInflater = LayoutInflater.from(mActivity);
        context = IocContainer.getShare().getApplicationContext();
    }

    /**
     * Only swaps the list reference; the caller must still call notifyDataSetChanged for the list
     * to redraw.
     */
    public void setData(List<CarDetailPicsModel> carPicList) {
        this.carPicList = carPicList;
    }

    @Override
    public int getCount() {
        return carPicList.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns the position itself rather than the picture model.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_detail_pics, null);
            viewHolder.carImage = (ImageView) convertView.findViewById(R.id.car_detail_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The image's existing layout params are resized on every bind. For example, a width of
        // 1080 gives a height of 1080 * 2 / 3 = 720; with integer division, 1081 also gives 720.
        ViewGroup.LayoutParams params = viewHolder.carImage.getLayoutParams();
        params.width = width;
        params.height = width * 2 / 3;
        viewHolder.carImage.setLayoutParams(params);
        String cacheKey = TLCommenConstant.CAR_DETAIL_PREFIX + carPicList.get(position).getPictureBig();
        // On a cache hit the picture is shown with no network or disc work.
        Bitmap bitmap = TLApplication.getBitmapFromMemCache(cacheKey);
        if (bitmap != null) {
            // Cancelling any pending load for this recycled view stops a late result from an
            // earlier position from replacing the cached bitmap just set.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.carImage);
            viewHolder.carImage.setImageBitmap(bitmap);
        } else {
            ImageLoader.getInstance()
                    .displayImage(carPicList.get(position).getPictureBig(),
                            viewHolder.carImage, options,
                            new ImageLoaderListener(viewHolder));
        }
        return convertView;
    }

    public final class ViewHolder {

        public TextView  model;
        public ImageView carImage;
    }

    public class ImageLoaderListener implements ImageLoadingListener {
        
        private ViewHolder holder;
        
        ImageLoaderListener (ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The key is built with the same prefix and the URL the loader reports, so the lookup
            // in getView finds this entry.
            String cacheKey = TLCommenConstant.CAR_DETAIL_PREFIX + imageUri;
            if (loadedImage != null) {
                // Sets the bitmap on the holder's image view, the same view the request was made
                // for.
                holder.carImage.setImageBitmap(loadedImage);
                TLApplication.addBitmapToMemoryCache(cacheKey, loadedImage);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }
}
