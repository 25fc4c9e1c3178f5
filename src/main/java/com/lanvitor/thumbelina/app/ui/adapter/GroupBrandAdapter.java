/*
 * Shows a flat list that mixes letter headers, an "all" entry and brand rows, each kind with its
 * own layout. getItemViewType maps a node's type to index 0, 1 or 2, and layout_ids turns that
 * index into the layout to inflate. Brand rows show the name and a logo, taken first from the app
 * memory cache under CAR_BRAND_PREFIX plus the image URL, otherwise loaded through Universal Image
 * Loader. setSelectedBrandList supplies the selection from outside and rebuilds a name list;
 * brands whose names are in it are drawn in red, the rest in black.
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

public class GroupBrandAdapter extends BaseAdapter {


    private List<BrandNodeModel>    brandNodeModels = null;
    /**
     * These three indexes serve both as the view type ids and as positions in layout_ids, so their
     * order must match that array.
     */
    private int                     TYPE_ID_LETTER  = 0;
    private int                     TYPE_ID_NORMAL  = 1;
    private int                     TYPE_ID_ALL     = 2;
    private int[]                   layout_indexs   = {TYPE_ID_LETTER, TYPE_ID_NORMAL, TYPE_ID_ALL};
    /**
     * Layout for each type index; each layout id is also the key under which that row's holder is
     * stored on its view.
     */
    private int[]                   layout_ids      = {R.layout.item_brand_letter,
            R.layout.item_brand_normal, R.layout.item_brand_all};
    private LayoutInflater          mInflater;
    private List<BrandNodeModel>    selectedBrandList = new ArrayList<BrandNodeModel>();
    /**
     * Holds the names, from getName, of the selected brands; each brand row's name is matched
     * against it.
     */
    private List<String>            selectedBrandIdList = new ArrayList<String>();

    public GroupBrandAdapter(Context mContext, List<BrandNodeModel> brandNodeModels) {
        mInflater = LayoutInflater.from(mContext);
        this.brandNodeModels = brandNodeModels;
    }

    public List<BrandNodeModel> getSelectedBrandList() {
        return selectedBrandList;
    }

    /**
     * Replaces the selection and rebuilds the name list from it, e.g. brands named A and B give
     * ["A", "B"]; it does not call notifyDataSetChanged.
     */
    public void setSelectedBrandList(List<BrandNodeModel> selectedBrandList) {
        this.selectedBrandList = selectedBrandList;
        this.selectedBrandIdList = new ArrayList<String>();
        for (BrandNodeModel brandNodeModel : this.selectedBrandList) {
            selectedBrandIdList.add(brandNodeModel.getName());
        }
    }

    @Override
    public int getCount() {
        return brandNodeModels.size();
    }

    @Override
    public Object getItem(int position) {
        return brandNodeModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        BrandNodeModel brandNodeModel = brandNodeModels.get(position);
        // All three holders are created, but only the one matching the node's type is filled and
        // used.
        ViewHolderBrand viewHolderBrand = new ViewHolderBrand();
        ViewHolderLetter viewHolderLetter = new ViewHolderLetter();
        ViewHolderAll viewHolderAll = new ViewHolderAll();
        // For example, a letter node gives type 0 and so item_brand_letter. Recycling keeps a view
        // within its own view type, so the key used to read a tag matches the key it was stored
        // under.
        int key = layout_ids[getItemViewType(position)];
        if (convertView == null) {
            if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_LETTER) {
                convertView = mInflater.inflate(key, null);
                viewHolderLetter.textView = (TextView) convertView.findViewById(R.id.ITEM_BRAND_TEXT);
                convertView.setTag(key, viewHolderLetter);
            }
            else if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_ALL) {
                convertView = mInflater.inflate(key, null);
                // The "all" row has no views to bind, so it carries an empty holder.
                convertView.setTag(key, viewHolderAll);
            }
            else {
                convertView = mInflater.inflate(key, null);
                viewHolderBrand.textView = (TextView) convertView.findViewById(R.id.ITEM_BRAND_TEXT);
                convertView.setTag(key, viewHolderBrand);
            }
        }
        else {
            if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_LETTER) {
                viewHolderLetter = (ViewHolderLetter) convertView.getTag(key);
            }
            else if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_ALL) {
                viewHolderAll = (ViewHolderAll) convertView.getTag(key);
            }
            else {
                viewHolderBrand = (ViewHolderBrand) convertView.getTag(key);
            }
        }

        // Only letter and NODE_TYPE_BRAND nodes are filled; an "all" row, or a node of any other
        // type, shows its layout as inflated.
        if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_LETTER) {
            viewHolderLetter.textView.setText(brandNodeModel.getName());
        }
        else if (brandNodeModel.getType() == BrandNodeModel.NODE_TYPE_BRAND) {
            viewHolderBrand.textView.setText(brandNodeModel.getName());
            // The image view is looked up again on every bind instead of once at inflate time.
            viewHolderBrand.imageView = (ImageView) convertView.findViewById(R.id.ITEM_BRAND_IMAGE);

            String cacheKey = TLCommenConstant.CAR_BRAND_PREFIX + brandNodeModel.getImageUrl();
            // This adapter only reads this cache; its listener shows the loaded logo but does not
            // store it.
            Bitmap bitmap = TLApplication.getBitmapFromMemCache(cacheKey);
            if (bitmap != null) {
                viewHolderBrand.imageView.setImageBitmap(bitmap);
            } else {
                // No options are passed here, so the loader's default display options apply.
                ImageLoader.getInstance()
                    .displayImage(brandNodeModel.getImageUrl(), viewHolderBrand.imageView,
                                  new ImageLoaderListener(viewHolderBrand));
            }

            // Selection is matched by brand name; a brand named B is drawn red while "B" is in the
            // name list.
            if (selectedBrandIdList.contains(brandNodeModel.getName())) {
                viewHolderBrand.textView.setTextColor(Color.RED);
            }
            else {
                viewHolderBrand.textView.setTextColor(Color.BLACK);
            }
        }


        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, which here is 0, 1 or 2.
        return layout_indexs.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Any node that is neither a letter nor the "all" entry falls through to the normal type,
        // index 1.
        int id = 0;
        if (brandNodeModels.get(position).getType() == BrandNodeModel.NODE_TYPE_LETTER) {
            id = layout_indexs[0];
        }
        else if (brandNodeModels.get(position).getType() == BrandNodeModel.NODE_TYPE_ALL) {
            id = layout_indexs[2];
        }
        else {
            id = layout_indexs[1];
        }
        return id;
    }

    public final class ViewHolderAll {
    }

    public final class ViewHolderLetter {

        private TextView              textView;
    }

    public final class ViewHolderBrand {

        private TextView              textView;
        private ImageView             imageView;
    }

    /**
     * Sets the loaded logo on the image view of the holder that was captured when the request was
     * made.
     */
    public class ImageLoaderListener implements ImageLoadingListener {
        
        private ViewHolderBrand holder;
        
        ImageLoaderListener (ViewHolderBrand holder) {
            this.holder = holder;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the view unchanged.
            if (loadedImage != null) {
                holder.imageView.setImageBitmap(loadedImage);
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
