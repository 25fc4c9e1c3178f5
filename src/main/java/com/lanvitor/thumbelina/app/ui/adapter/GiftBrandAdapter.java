/*
 * Lists brand groups, one row per letter, each showing the letter and a nested grid of that
 * letter's brands. Tapping a brand in a grid toggles it in GiftCardActivity's static selection,
 * adding it or calling removeBrand, and then refreshes only that row's grid. The constructor
 * copies the given groups into the adapter's own list. The setters replace the lists by reference
 * and leave redrawing to the caller.
 */
package com.lanvitor.thumbelina.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.model.BrandLetterModel;
import com.lanvitor.thumbelina.app.model.BrandNodeModel;
import com.lanvitor.thumbelina.app.ui.activity.GiftCardActivity;
import com.lanvitor.thumbelina.app.ui.custom.AdapterGridView;

import java.util.ArrayList;
import java.util.List;

public class GiftBrandAdapter extends BaseAdapter {

    /**
     * Starts as a private copy of the constructor's list; setListBrandNodes replaces it with the
     * caller's own list.
     */
    private List<BrandLetterModel> listBrandNodes    = new ArrayList<BrandLetterModel>();
    private List<BrandNodeModel>   listSelectedBrands = new ArrayList<BrandNodeModel>();
    private LayoutInflater         mInflater;
    private Context                context;

    public GiftBrandAdapter(List<BrandLetterModel> listExistBrands) {
        super();
        // Copying means later changes to the caller's list do not alter the rows; a null argument
        // makes addAll throw a NullPointerException.
        listBrandNodes.addAll(listExistBrands);
        context = IocContainer.getShare().getApplicationContext();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listBrandNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return listBrandNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BrandLetterModel brandLetterModel = listBrandNodes.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_gift_brands_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.TEXT_HEAD);
            viewHolder.gridView = (AdapterGridView) convertView.findViewById(R.id.GRID_BRANDS);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A new grid adapter is built on every bind over this letter's brand list, so a recycled
        // row never keeps the previous letter's grid.
        final BrandGridAdapter brandAdapter = new BrandGridAdapter(true, brandLetterModel.getListBrandDtos());
        viewHolder.textView.setText(brandLetterModel.getLetter());
        viewHolder.gridView.setAdapter(brandAdapter);
        // Each bind sets a new listener, replacing the one from the row's previous position, so a
        // click always refers to the letter now shown.
        viewHolder.gridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Here position is the tapped grid cell's index within this letter's
                        // brands, not the outer list position.
                        BrandNodeModel brandNodeModel = brandLetterModel.getListBrandDtos()
                                .get(position);
                        // toggle the brand in the activity's selection
                        if (GiftCardActivity.isBrandContain(brandNodeModel.getCode())){
                            GiftCardActivity.removeBrand(brandNodeModel);
                        } else {
                            GiftCardActivity.selectedBrandNode.add(brandNodeModel);
                        }
                        // Only this row's grid is redrawn, so the toggled brand's look updates
                        // without rebinding the outer list.
                        brandAdapter.notifyDataSetChanged();
                    }

                });
        return convertView;
    }

    private class ViewHolder {

        public TextView textView;
        public AdapterGridView gridView;
    }

    public List<BrandLetterModel> getListBrandNodes() {
        return listBrandNodes;
    }

    /**
     * Replaces the list by reference with no notifyDataSetChanged, so the caller must trigger the
     * redraw.
     */
    public void setListBrandNodes(List<BrandLetterModel> listBrandNodes) {
        this.listBrandNodes = listBrandNodes;
    }

    public List<BrandNodeModel> getListSelectedBrands() {
        return listSelectedBrands;
    }

    public void setListSelectedBrands(List<BrandNodeModel> listSelectedBrands) {
        this.listSelectedBrands = listSelectedBrands;
    }
}
