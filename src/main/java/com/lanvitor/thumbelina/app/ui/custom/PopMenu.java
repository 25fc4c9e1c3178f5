/*
 * Builds a full-screen popup for picking a region: a province list, and a city panel that slides
 * in from the right over the popup's content. Province rows live in itemList, which
 * ProvinceAdapter shares, and a province's cities are fetched from cityMap by the province code
 * and handed to CityAdapter. Clicks on either list update four position fields: the highlighted
 * province and city rows, and the pre copies holding the last reported choice. Both adapters read
 * these fields when drawing rows. A choice is reported through PopMenuCallBack.selected, and
 * province clicks are handled only after setOnItemClickListener has been called.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.model.CityModel;
import com.lanvitor.thumbelina.app.model.ProvinceModel;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.utils.ImageTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopMenu {

    private Context context;
    private PopupWindow popupWindow;
    private RelativeLayout popupViewContent;
    private TextView         headGps;
    private ArrayList<ProvinceModel> itemList;
    private Map<String,List<CityModel>> cityMap;
    private RelativeLayout layoutCityRight;
    private ListView    listCity;
    private CityAdapter cityAdapter;
    /**
     * True from the start of a show animation until a hide begins; it decides whether a province
     * click opens the panel or only swaps its cities.
     */
    private boolean isCityListShow = false;
    /**
     * Highlighted province row, or -1 before any province is chosen; the province click handler
     * treats -1 as the first open.
     */
    private int leftClickPosition = -1;
    private int rightClickPosition = -1;
    /**
     * Province and city rows of the last reported choice. Reopening the panel on that province
     * restores the city highlight from preRightClickPosition, while any other province starts with
     * no city highlighted (-1).
     */
    private int preLeftClickPosition = -1;
    private int preRightClickPosition = -1;
    private ProvinceAdapter mAdapter;
    private ListView listView;
    private int screenWidth;
    /**
     * One full-size params object, reused each time the panel is added to the popup content.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * The latest hide animation, kept so a following show can cancel it.
     */
    private ObjectAnimator hideAnimator;

    public PopMenu(Context context) {
        this.context = context;
        // The context must be a MainActivity, or this cast and the one when the panel is inflated
        // throw ClassCastException. The width is in pixels and sizes the city list and the slide
        // offsets.
        screenWidth = ((MainActivity) context).getWindowManager()
                .getDefaultDisplay().getWidth();
        itemList = new ArrayList<ProvinceModel>();
        cityMap = new HashMap<String,List<CityModel>>();
        View popupView = LayoutInflater.from(context).inflate(R.layout.popmenu,null);
        popupViewContent = (RelativeLayout)popupView.findViewById(R.id.popup_view_cont);
        // The adapter's constructor points itemList at this same list, so the menu and the adapter
        // read one list.
        mAdapter = new ProvinceAdapter(itemList);
        listView = (ListView)popupView.findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);

       headGps=(TextView) popupView  
              .findViewById(R.id.gps_name); 
        // A non-null background drawable is what lets outside touches and the back key dismiss a
        // PopupWindow on older platform releases.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The panel is inflated without a parent and is attached to the popup only while shown.
        layoutCityRight = (RelativeLayout) ((MainActivity) context).getLayoutInflater().inflate(R.layout.city_list_right, null);
        listCity = (ListView) layoutCityRight.findViewById(R.id.listView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listCity.getLayoutParams();
        // For example, a 1080 px wide screen gives a city list 1080 * 6 / 10 = 648 px wide.
        lp.width = screenWidth * 6 /10;
        listCity.setLayoutParams(lp);
        cityAdapter = new CityAdapter();
        listCity.setAdapter(cityAdapter);
        layoutParams = new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a touch drag of the province list closes an open panel; flings and going
                // idle do not.
                if (isCityListShow && scrollState == SCROLL_STATE_TOUCH_SCROLL){
                    cityListExpandAnimationGone();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String level = cityAdapter.getCityList().get(position).getLevel();
                // An ALL_CITY row reports the province highlighted on the left rather than a city.
                // It marks city row 0 as both highlighted and committed, and commits the current
                // province.
                if (CityModel.ALL_CITY.equals(level)) {
                    if (popMenuCallBack != null) {
                        String cityName = itemList.get(leftClickPosition).getEnName();
                        String cityCode = itemList.get(leftClickPosition).getCode();
                        String cityLevel = itemList.get(leftClickPosition).getLevel();
                        preLeftClickPosition = leftClickPosition;
                        rightClickPosition = 0;
                        preRightClickPosition = 0;
                        // Redraws the city rows so the orange highlight moves to the new row.
                        cityAdapter.notifyDataSetChanged();
                        popMenuCallBack.selected(cityName , cityCode,cityLevel);
                    }
                } else {
                    // Any other row reports that city, and the current province and this row
                    // become the committed choice.
                    if(popMenuCallBack != null) {
                        rightClickPosition = position;
                        String cityName = cityAdapter.getCityList().get(rightClickPosition).getEnName();
                        String cityCode = cityAdapter.getCityList().get(rightClickPosition).getCode();
                        String cityLevel = cityAdapter.getCityList().get(rightClickPosition).getLevel();
                        preRightClickPosition = rightClickPosition;
                        preLeftClickPosition = leftClickPosition;
                        cityAdapter.notifyDataSetChanged();
                        popMenuCallBack.selected(cityName , cityCode,cityLevel);
                    }
                }
            }
        });
    }

    /**
     * Sets both the current and the committed row, so a later open on this province counts as
     * reopening the committed one.
     */
    public void setLeftClickPosition(int leftClickPosition) {
        this.leftClickPosition = leftClickPosition;
        preLeftClickPosition = leftClickPosition;
    }

    public void setRightClickPosition(int rightClickPosition) {
        this.rightClickPosition = rightClickPosition;
        preRightClickPosition = rightClickPosition;
    }

    public void headGpsInvalidate(){
    	// postInvalidate can be called off the UI thread; the redraw runs on the view's thread.
    	headGps.postInvalidate();
    }
    public void setHeadGpsView(String headStr){
    	headGps.setText(headStr);
    }
    public void setHeadGpsViewTextColor(int color){
    	headGps.setTextColor(color);
    }
    public void setHeadGpsViewClickable(boolean click){
    	headGps.setClickable(click);
    }
    public void setHeadGpsViewClickListener(View.OnClickListener listener){
    	headGps.setOnClickListener(listener);
    }

    public Map<String,List<CityModel>>  getCityMap() {
        return cityMap;
    }

    /**
     * Until this is called, province rows ignore clicks.
     */
    public void setOnItemClickListener() {
        listView.setOnItemClickListener(popmenuItemClickListener);
    }

    /**
     * After setItemList, itemList refers to the passed list itself, so the menu and its adapter
     * read the caller's list from then on. Passing that list again only refreshes the menu.
     */
    public void addItems(ArrayList<ProvinceModel> provinceModelList) {
    	
        if (itemList != provinceModelList) {
            itemList.addAll(provinceModelList);
        }
        mAdapter.setItemList(provinceModelList);
        mAdapter.notifyDataSetChanged();
    }

    public void clearItems() {
        itemList.clear();
    }

    public void showAsDropDown(View v) {
        // Shifted 10 px right and down by the popmenu_yoff dimension from the anchor.
        popupWindow.showAsDropDown(v, 10, context.getResources()
                .getDimensionPixelSize(R.dimen.popmenu_yoff));
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnDismiss(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Replaces the map outright; each province click looks its cities up in whichever map is set
     * at that moment.
     */
    public void setCityMap(Map<String,List<CityModel>> cityMap) {
        this.cityMap = cityMap;
    }

    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String level = itemList.get(position).getLevel();
            if (ProvinceModel.COUNTRY.equals(level)) { //点击全国直接回调
                if (popMenuCallBack != null) {
                    popMenuCallBack.selected("", "", "");
                }
            }else if (ProvinceModel.POSITION.equals(level)){ // 点击定位的item不做任何处理
                return;
            } else {
                // The first province click since construction, or since setLeftClickPosition(-1),
                // highlights the row and opens the panel.
                if (leftClickPosition == -1) {
                    leftClickPosition = position;
                    mAdapter.notifyDataSetChanged();
                    cityListExpandAnimationShow(position, layoutParams);
                } else {

                    // Panel closed: reopen it for this province; the show method decides which
                    // city stays highlighted.
                    if (!isCityListShow) {
                        cityListExpandAnimationShow(position, layoutParams);
                    } else {

                        // Panel open: going back to the committed province reloads its cities and
                        // restores the committed city highlight. Another province reloads with no
                        // highlight. Clicking the province already highlighted, when it is not the
                        // committed one, leaves the panel unchanged.
                        if (position == preLeftClickPosition) {
                            String code = itemList.get(position).getCode();
                            List<CityModel> cityList = cityMap.get(code);
                            cityAdapter.setCityList(cityList);
                            rightClickPosition = preRightClickPosition;
                            cityAdapter.notifyDataSetChanged();
                        }else if (leftClickPosition != position) {
                            String code = itemList.get(position).getCode();
                            List<CityModel> cityList = cityMap.get(code);
                            cityAdapter.setCityList(cityList);
                            rightClickPosition = -1;
                            cityAdapter.notifyDataSetChanged();
                        }
                    }
                    // Example: committed province 3, city 5, panel open on 3. Clicking 7 shows 7's
                    // cities with rightClickPosition -1 and leftClickPosition 7. Clicking 3 again
                    // shows 3's cities with rightClickPosition 5.
                    leftClickPosition = position;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Runs only while the panel is closed. The panel view is added here and only removed at the
     * end of the hide animation. isCityListShow is set here and cleared by
     * cityListExpandAnimationGone, which the GPS header also calls while the panel is closed.
     */
    public void cityListExpandAnimationShow(int position, ViewGroup.LayoutParams layoutParams){
        // A hide still running is ended first, which detaches the panel.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        // Same rule as for clicks while the panel is open: only the committed province gets its
        // committed city highlighted again.
        if (position == preLeftClickPosition) {
            rightClickPosition = preRightClickPosition;
        } else {
            rightClickPosition = -1;
        }
        String code = itemList.get(position).getCode();
        List<CityModel> cityList = cityMap.get(code);
        cityAdapter.setCityList(cityList);
        cityAdapter.notifyDataSetChanged();
        listCity.setFocusable(true);

        // Because plain ViewGroup.LayoutParams are passed, RelativeLayout converts them into its
        // own params. So the cast below works only after addView, and the BELOW rule keeps the
        // panel under the GPS header.
        popupViewContent.addView(layoutCityRight, layoutParams);
        RelativeLayout.LayoutParams  lp =(RelativeLayout.LayoutParams)layoutCityRight.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, R.id.gps_head_view_relative);
        layoutCityRight.setLayoutParams(lp);
        // Slides linearly over 200 ms from translationX screenWidth, a full screen width to the
        // right, to screenWidth minus ImageTools.dip2px(context,240).
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutCityRight, "translationX", screenWidth, screenWidth - ImageTools.dip2px(context,240));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.start();
        // Set when the slide starts, not when it ends, so clicks during the slide already see the
        // panel as open.
        isCityListShow = true;
    }

    public void cityListExpandAnimationGone(){
        // Clears only the visible highlight; preRightClickPosition is kept so the committed city
        // shows again on reopening.
        rightClickPosition = -1;
        listCity.setFocusable(false);

        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutCityRight, "translationX", screenWidth - ImageTools.dip2px(context,240), screenWidth);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.start();
        hideAnimator = animator;
        // The panel is detached only when the slide ends, so it stays visible while moving out.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popupViewContent.removeView(layoutCityRight);
            }
        });
        // Cleared at once, so a province click during the slide-out goes through the show path
        // again.
        isCityListShow = false;
    }

    public void setPopMenuCallBack(PopMenuCallBack popMenuCallBack) {
        this.popMenuCallBack = popMenuCallBack;
    }

    /**
     * Public, so callers may also assign it directly. While it is null, city clicks change nothing
     * and a country click reports nothing.
     */
    public PopMenuCallBack popMenuCallBack;

    public interface PopMenuCallBack {
        /**
         * 选中回调
         *
         * @param cityName
         * @param cityCode
         * @param level
         */
        void selected(String cityName, String cityCode,String level);
    }

    /**
     * Reads the outer itemList directly, so every change to which list that field points to
     * reaches this adapter.
     */
    public class ProvinceAdapter extends BaseAdapter {

        private final int TYPE_PROVINCE = 0;
        private final int TYPE_POSITION = 1;


        /**
         * 有多少种view
         */
        @Override
        public int getViewTypeCount() {
            // Two row layouts: one for province and country rows, one for the position row.
            return 2;
        }

        /**
         * 判断item属于哪一种类型
         */
        @Override
        public int getItemViewType(int position) {

            String level = itemList.get(position).getLevel();
            return judgeItemType(level);
        }


        public ProvinceAdapter(ArrayList<ProvinceModel> items) {
            // Rebinds the outer itemList rather than keeping a field of its own.
            PopMenu.this.itemList = items;
        }

        public void setItemList(ArrayList<ProvinceModel> items) {
            PopMenu.this.itemList = items;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolderProvince {
            TextView province;
        }

        private class ViewHolderPosition{
            TextView position;
        }

        @Override
        public View getView (final int position, View convertView, ViewGroup parent){
            int type = getItemViewType(position);

            ViewHolderProvince holderProvince = null;
            ViewHolderPosition holderPosition = null;

            // Each holder is stored under its layout id as tag key, so a recycled view of a given
            // type yields that type's holder.
            if (convertView == null) {
                switch (type) {
                    case TYPE_PROVINCE:
                        convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
                        holderProvince = new ViewHolderProvince();
                        holderProvince.province = (TextView) convertView.findViewById(R.id.textView);
                        convertView.setTag(R.layout.pomenu_item,holderProvince);
                        break;

                    case TYPE_POSITION:
                        convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item_position, null);
                        holderPosition = new ViewHolderPosition();
                        holderPosition.position = (TextView) convertView.findViewById(R.id.textView);
                        convertView.setTag(R.layout.pomenu_item_position,holderPosition);

                        break;


                }

            } else {

                switch (type) {
                    case TYPE_PROVINCE:
                        holderProvince = (ViewHolderProvince) convertView.getTag(R.layout.pomenu_item);
                        break;

                    case TYPE_POSITION:
                        holderPosition = (ViewHolderPosition) convertView.getTag(R.layout.pomenu_item_position);
                        break;
                }

            }

            switch (type) {
                case TYPE_PROVINCE:

                    // Both colors are set because a recycled row may still carry the orange of an
                    // earlier highlight.
                    if (leftClickPosition == position) {
                        holderProvince.province.setTextColor(context.getResources().getColor(R.color.tl_orange));
                    } else {
                        holderProvince.province.setTextColor(context.getResources().getColor(R.color.tl_light_black));
                    }
                    holderProvince.province.setText(itemList.get(position).getEnName());

                    break;
                case TYPE_POSITION:
                    holderPosition.position.setText(itemList.get(position).getEnName());
                    break;


            }

            return convertView;
        }

        /**
         * Province and country levels share the province layout, and position has its own. Any
         * other level returns -1.
         */
        public int judgeItemType(String level){
            if (ProvinceModel.PROVINCE.equals(level) || ProvinceModel.COUNTRY.equals(level)) {
                return ProvinceModel.TYPE_PROVICE;
            }else if (ProvinceModel.POSITION.equals(level)) {
                return ProvinceModel.TYPE_POSITION;
            }
            return -1;
        }

    }


    public class CityAdapter extends BaseAdapter {

        /**
         * Starts empty so the city list has a count of 0 before any province is opened.
         */
        private List<CityModel> cityList = new ArrayList<CityModel>();

        public CityAdapter() {
        }

        public void setCityList(List<CityModel> cityList) {
            this.cityList = cityList;
        }

        public List<CityModel> getCityList() {
            return cityList;
        }

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolderCity {
            TextView city;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderCity holderCity = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
                holderCity = new ViewHolderCity();
                holderCity.city = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(R.layout.pomenu_item, holderCity);
            } else {
                holderCity = (ViewHolderCity) convertView.getTag(R.layout.pomenu_item);
            }

            // City rows show getName, while the callback reports getEnName.
            holderCity.city.setText(cityList.get(position).getName());

            // Only the row at rightClickPosition is orange; -1 matches no row.
            if (rightClickPosition == position) {
                holderCity.city.setTextColor(context.getResources().getColor(R.color.tl_orange));
            } else {
                holderCity.city.setTextColor(context.getResources().getColor(R.color.tl_light_black));
            }
            return convertView;
        }
    }

}
