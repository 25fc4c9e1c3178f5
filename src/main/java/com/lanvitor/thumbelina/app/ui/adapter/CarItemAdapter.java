/*
 * Binds car records to two-column grid cells and handles favouriting from those cells. getView
 * fills a ViewHolder-backed cell with name, model, price, mileage, plate date, picture and badges,
 * and on favourite-enabled grids styles the star area and attaches a new collectionListener to it.
 * A click copies that listener's car data into the adapter's click fields, then runs lickAction at
 * once or, when the stored isLogin flag is false, shows LoginDialog, whose success callback runs
 * lickAction on the listener held in collectionAction. lickAction sends the collect or uncollect
 * request, updates the model's favourite state and count locally, and refreshes the grid.
 */
package com.lanvitor.thumbelina.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.android.framework.dialog.IDialog;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.dao.CarDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.CarModel;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog;
import com.lanvitor.thumbelina.app.utils.ImageTools;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CarItemAdapter extends BaseAdapter {

    private static final String GUARANTEE_NO = "2";
    private static final String GUARANTEE_YES = "1";
    /**
     * Key for the holder tag; getView stores and reads the holder with this same key.
     */
    private static final int KEY_HOLDER_TAG = -100;
    /**
     * Position, car id, count and favourite flag of the last clicked cell, written by
     * collectionListener.onClick and read by lickAction, which may run later from the login
     * callback.
     */
    private int clickPosition = -1;
    private int clickFavCount = 0;
    private boolean clickIsfavorite;
    private String clickCarId;
    /**
     * Image width in pixels for one cell, computed once in the constructor and applied to each
     * newly inflated cell.
     */
    private int width;

    private List<CarModel> carDataList;
    private DisplayImageOptions options;
    /**
     * Fixed at construction; when false the favourite click area is hidden and no click listener
     * is attached.
     */
    private boolean favVisible;

    private Activity mActivity;

    private LoginDialog loginDialog;

    /**
     * Replaced on every bind in a favourite-enabled grid, so it refers to the listener of the most
     * recently bound cell; the login success callback forwards to it.
     */
    private collectionListener collectionAction;

    /**
     * Page selector: 3 turns on the ordered badge, sold mark and count-based star background; 1
     * changes the analytics event and sets the count to 0 when favouriting.
     */
    private int mPager;

    private Context context;
    private UserDao userDao;

    public CarItemAdapter(Activity mActivity, List<CarModel> carDataList, boolean favVisible, int mPager) {
        this.carDataList = carDataList;
        // Options shared by every picture load: disc and memory caching, the default car image for
        // failed loads and empty URIs, and in-sample integer scaling.
        options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
                .showImageOnFail(R.drawable.default_car_img) // 加载失败图片
                .showImageForEmptyUri(R.drawable.default_car_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        this.favVisible = favVisible;
        this.mActivity = mActivity;

        this.mPager = mPager;

        Display display = this.mActivity.getWindowManager().getDefaultDisplay();
        // 两列网格中每张图片的宽度
        width = (display.getWidth() - ImageTools.dip2px(this.mActivity, 31.0F)) / 2;
        mInflater = LayoutInflater.from(mActivity);

        context = IocContainer.getShare().getApplicationContext();

        // Only the overload that takes a position acts, running lickAction on collectionAction
        // with the position it receives.
        loginDialog = new LoginDialog(this.mActivity, R.style.MyDialog, "like");
        loginDialog.setmLoginCallback(new LoginDialog.LoginCallback() {
            @Override
            public void loginSuccess() {
            }

            @Override
            public void loginCancel() {
            }

            @Override
            public void loginSuccess(int position) {
                collectionAction.lickAction(position);
            }
        });

    }

    public int getmPager() {
        return mPager;
    }

    public void setmPager(int mPager) {
        this.mPager = mPager;
    }

    /**
     * Swaps the list without notifying; call notifyDataSetChanged afterwards for the grid to
     * redraw.
     */
    public void setData(List<CarModel> carDataList) {
        this.carDataList = carDataList;
    }

    /**
     * 使用LayoutInflater切换布局
     */
    private LayoutInflater mInflater;

    /* 存放控件 */
    public final class ViewHolder {
        public TextView carAllName;
        public TextView carOrdered;
        public ImageView carImage;
        public TextView carPrice;
        public TextView carUpCardTime;
        public TextView carMileAgeRight;
        public TextView carMileAgeLeft;
        public ImageView yishouMark;
        public TextView model;
        public View carFavView;
        public ImageButton carFavStar;
        public TextView carFavCount;
        public TextView carMarkDown;
        public RelativeLayout carFavViewClickArea;
        private ImageView iv_guarantee;
    }

    @Override
    public int getCount() {
        return carDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This car's favourite flag and id are captured per bind and frozen into the
        // collectionListener created below.
        final boolean isfavorite = carDataList.get(position).isIsfavorite();
        final String carId = carDataList.get(position).getId();
        // Reset on each bind; onClick sets it again before lickAction reads it.
        clickPosition = -1;

        final int pos = position;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.cars_grid_item, null);

            holder.carAllName = (TextView) convertView.findViewById(R.id.car_allname);

            holder.carImage = (ImageView) convertView.findViewById(R.id.car_image);

            // The image is sized once at inflation to the column width with a 3:2 shape, e.g. 329
            // wide gives 329 * 2 / 3 = 219 high.
            ViewGroup.LayoutParams lp = holder.carImage.getLayoutParams();
            lp.width = width;
            lp.height = width * 2 / 3;
            holder.carImage.setLayoutParams(lp);

            holder.model = (TextView) convertView.findViewById(R.id.car_model);
            holder.yishouMark = (ImageView) convertView.findViewById(R.id.yishou_mark);

            holder.carPrice = (TextView) convertView.findViewById(R.id.car_price);
            holder.carUpCardTime = (TextView) convertView.findViewById(R.id.car_upcard_time);

            holder.carMileAgeRight = (TextView) convertView.findViewById(R.id.car_mileage_right);
            holder.carMileAgeLeft = (TextView) convertView.findViewById(R.id.car_mileage_left);
            holder.carImage.setDrawingCacheEnabled(true);

            holder.carFavView = convertView.findViewById(R.id.CAR_ITEM_FAV_VIEW);
            holder.carFavStar = (ImageButton) convertView.findViewById(R.id.CAR_ITEM_FAV_START);
            holder.carFavCount = (TextView) convertView.findViewById(R.id.CAR_ITEM_FAV_COUNT);
            holder.carMarkDown = (TextView) convertView.findViewById(R.id.car_mark_down);
            holder.carFavViewClickArea = (RelativeLayout) convertView.findViewById(R.id.CAR_ITEM_FAV_VIEW_CLICK_AREA);

            holder.carOrdered = (TextView) convertView.findViewById(R.id.car_ordered);

            holder.iv_guarantee = (ImageView) convertView.findViewById(R.id.iv_guarantee);

            // 把viewHolder加到tag上，这样再次convertView非空的时候可以直接复用
            convertView.setTag(KEY_HOLDER_TAG, holder);
        } else {
            // Reads the holder with the same key it was stored under; a plain getTag would not
            // return it.
            holder = (ViewHolder) convertView.getTag(KEY_HOLDER_TAG);
        }

        // The ordered badge shows only on pager 3 when the car has an order, and is hidden in
        // every other case, so recycled cells are reset.
        if (carDataList.get(position).isHasOrder() && mPager == 3) {

            //车辆有预约时显示已预约标识
            holder.carOrdered.setVisibility(View.VISIBLE);
        } else {
            holder.carOrdered.setVisibility(View.GONE);
        }
        // Sold mark visibility is only set on pager 3; on other pagers it keeps its inflated or
        // last-set state.
        if (mPager == 3) {
            String carStatus = carDataList.get(position).getStatus();
            if (TLCommenConstant.YUSHOU.equals(carStatus) || TLCommenConstant.ZAISHOU.equals(carStatus)) {
                //车辆状态：预售或在售 不展示已售标识
                holder.yishouMark.setVisibility(View.GONE);
            } else {
                holder.yishouMark.setVisibility(View.VISIBLE);
            }
        }
        // The guarantee icon shows only when qualityAssurance equals "1"; any other value, null
        // included, hides it.
        if (GUARANTEE_YES.equals(carDataList.get(position).getQualityAssurance())) {
            holder.iv_guarantee.setVisibility(View.VISIBLE);
        } else {
            holder.iv_guarantee.setVisibility(View.GONE);
        }

        if (favVisible) {
            int favCount = carDataList.get(position).getFavCount();
            int[] resIds = new int[]{
                R.drawable.star1,
                R.drawable.star2,
                R.drawable.star3,
                R.drawable.star4
            };
            int backgroundId;
            // The star background is picked by the digit count of favCount, capped at index 3: 5
            // gives star2, 42 gives star3, 123 or more give star4; a zero count on pager 3 shows
            // "0" with star2, elsewhere the count text is emptied and hidden.
            int numCount = String.valueOf(favCount).length();
            if (favCount == 0) {
                if (mPager == 3) {
                    backgroundId = resIds[numCount];
                    holder.carFavCount.setText("0");
                    holder.carFavCount.setVisibility(View.VISIBLE);
                } else {
                    backgroundId = resIds[0];
                    holder.carFavCount.setText("");
                    holder.carFavCount.setVisibility(View.GONE);
                }
            } else {
                numCount = String.valueOf(favCount).length();
                backgroundId = resIds[Math.min(numCount, resIds.length - 1)];

                holder.carFavCount.setText(String.valueOf(favCount));
                holder.carFavCount.setVisibility(View.VISIBLE);

            }
            // On pagers other than 3 this icon is decoded again below from a different image pair,
            // and the background is made transparent instead of using backgroundId.
            if (isfavorite) {
                Bitmap favBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pro_frag_like);
                holder.carFavStar.setImageBitmap(favBitmap);
            } else {
                Bitmap favBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pro_frag_like_nor);
                holder.carFavStar.setImageBitmap(favBitmap);
            }
            if (mPager == 3) {
                holder.carFavView.setBackgroundResource(backgroundId);
            } else {
                if (isfavorite) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_frag_like_normal);
                    holder.carFavStar.setImageBitmap(bitmap);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_frag_like);
                    holder.carFavStar.setImageBitmap(bitmap);
                }
                holder.carFavView.setBackgroundColor(mActivity.getResources().getColor(R.color.ys_transparent));

            }

            // A new listener per bind holds this cell's holder, car id, position and favourite
            // flag and reads the count text set just above; the same instance goes on all four
            // favourite views, so any of them triggers it.
            collectionAction = new collectionListener(holder, carId, pos, isfavorite);
            holder.carFavViewClickArea.setOnClickListener(collectionAction);
            holder.carFavView.setOnClickListener(collectionAction);
            holder.carFavStar.setOnClickListener(collectionAction);
            holder.carFavCount.setOnClickListener(collectionAction);
        } else {
            // Only the click area is hidden; favVisible never changes after construction, so it
            // never needs restoring.
            holder.carFavViewClickArea.setVisibility(View.GONE);
        }
        //车辆公里数
        int mileage = (int) carDataList.get(position).getMileageKM();
        if (mileage > 10) {
            holder.carMileAgeLeft.setText("10");
            holder.carMileAgeRight.setText("万公里");
        } else {
            holder.carMileAgeLeft.setText(mileage + "");
            holder.carMileAgeRight.setText("万公里");
        }
        //车型名称中去掉车系名称中出现的词
        String modelName = carDataList.get(position).getModelName();
        String seriesName = carDataList.get(position).getCarShortName();
        // Each series word is removed wherever it occurs in the model name, even inside other
        // words; e.g. series "A B" and model "A B C" leave "  C". Both names must be non-null
        // here.
        String[] seriesWords = seriesName.split(" ");
        for (String word : seriesWords) {
            modelName = modelName.replace(word, "");
        }
        holder.model.setText(modelName);
        holder.carAllName.setText(seriesName);
        //车辆上牌时间
        holder.carUpCardTime.setText(carDataList.get(position).getFirstLicensePlateDateShow());
        //车辆价格
        holder.carPrice.setText(carDataList.get(position).getSalePrice());
        //车辆图片加载
        String memBitemapKey = TLCommenConstant.CAR_LIST_PREFIX + carDataList.get(pos).getPictureBig();
        Bitmap bitmap = TLApplication.getBitmapFromMemCache(memBitemapKey);
        if (bitmap != null) {
            holder.carImage.setImageBitmap(bitmap);
        } else {
            ImageLoader.getInstance().displayImage(carDataList.get(pos).getPictureBig(), holder.carImage, options,
                    new ImageLoaderListener(holder));
        }
        //是否降价
        if (carDataList.get(pos).isMarkDown()) {
            holder.carMarkDown.setVisibility(View.VISIBLE);
        } else {
            holder.carMarkDown.setVisibility(View.GONE);
        }
        return convertView;

    }

    /**
     * Click handler for one cell's favourite views, carrying the values it was built with at bind
     * time.
     */
    public class collectionListener implements View.OnClickListener {

        private ViewHolder holder;
        private String carId;
        private int position;
        private boolean isfavorite;
        private int favCount = 0;

        collectionListener(ViewHolder holder, String carId, int pos, boolean isfavorite) {
            this.holder = holder;
            this.carId = carId;
            this.position = pos;
            this.isfavorite = isfavorite;
            // The count is parsed from the cell's displayed text, which is always digits or empty;
            // empty (zero count off pager 3) leaves favCount at 0.
            String mFavCount = holder.carFavCount.getText().toString();

            if (mFavCount != null && mFavCount.length() > 0) {
                favCount = Integer.valueOf(mFavCount);
            }
        }

        /**
         * Works from the adapter's click fields rather than this listener's own, except that the
         * count text is written to this listener's holder; the position argument selects the model
         * to update.
         */
        public void lickAction(int position) {
            // Pager 1 logs the list event, every other pager the attention event.
            if (mPager == 1) {
                MobclickAgent.onEvent(context, "list_favor");
            } else {
                MobclickAgent.onEvent(context, "attention_favor");
            }

            // The model is changed before the server answers; a failed request only shows a toast
            // and the local change stays.
            if (clickIsfavorite) {
                deleteCollection(clickCarId);
                carDataList.get(position).setIsfavorite(false);
                // The count never goes below 0: 3 becomes 2, 0 stays 0, and the text shows the
                // result.
                if (clickFavCount > 0) {
                    carDataList.get(position).setFavCount(--clickFavCount);
                }
                holder.carFavCount.setText(String.valueOf(clickFavCount));
                notifyDataSetChanged();

            } else {
                saveCollection(clickCarId);

                carDataList.get(position).setIsfavorite(true);
                // On pager 1 the stored count becomes 0 instead of count plus one, e.g. 4 becomes
                // 0 there and 5 on other pagers.
                if (mPager == 1) {
                    carDataList.get(position).setFavCount(0);
                } else {
                    carDataList.get(position).setFavCount(++clickFavCount);
                }

                notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View v) {
            // Copies this cell's values into the adapter's shared click fields so that lickAction,
            // possibly run later from the login dialog, sees the clicked car.
            clickPosition = position;
            clickCarId = carId;
            clickFavCount = favCount;
            clickIsfavorite = isfavorite;

            SharedPreferences settings = mActivity.getSharedPreferences(
                    mActivity.getString(R.string.preference_file_key),
                    Context.MODE_PRIVATE);
            // Login state is the isLogin flag in the app's private preferences file; a missing
            // flag counts as logged out.
            Boolean userSaved = settings.getBoolean("isLogin",
                    false);
            if (!userSaved) {
                loginDialog.show();
                loginDialog.setClickPosition(clickPosition);
            } else {

                lickAction(clickPosition);

            }

        }

    }

    /**
     * 异步监听图片加载显示
     */
    public class ImageLoaderListener implements ImageLoadingListener {
        private ViewHolder holder;

        ImageLoaderListener(ViewHolder vh) {
            holder = vh;
        }

        @Override
        public void onLoadingStarted(String imagUrl, final View view) {

        }

        @Override
        public void onLoadingFailed(String imagUrl, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imagUrl, View view, Bitmap bitmap) {
            // Null bitmaps are ignored; the holder is the one captured when the cell was bound.
            if (bitmap != null) {
                holder.carImage.setImageBitmap(bitmap);
            }

        }

        @Override
        public void onLoadingCancelled(String imagUrl, View view) {

        }
    }

    /**
     * Sends the collect request through CarDao with a NetTask whose doInUI does nothing on success
     * and shows a long toast on failure.
     */
    public void saveCollection(String id) {
        NetTask task = new NetTask(mActivity) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                } else {
                    IDialog mDialog = IocContainer.getShare().get(IDialog.class);
                    mDialog.showToastLong(mActivity.getApplicationContext(), "接口返回错误");
                }
            }
        };
        CarDao carDao = IocContainer.getShare().get(CarDao.class);
        carDao.collectCarAsync(task, id);
    }

    /**
     * Same shape as saveCollection but calls deCollectCarAsync for the given id.
     */
    public void deleteCollection(final String id) {
        NetTask task = new NetTask(mActivity) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                } else {
                    IDialog mDialog = IocContainer.getShare().get(IDialog.class);
                    mDialog.showToastLong(mActivity.getApplicationContext(), "接口返回错误");
                }
            }
        };
        CarDao carDao = IocContainer.getShare().get(CarDao.class);
        carDao.deCollectCarAsync(task, id);
    }

}
