/*
 * Builds a set of used-car search filters (brand and series, years, mileage cap, body type, price
 * band, transmission) and keeps a live count of matching cars on the bottom button. One shared
 * map, mParams, holds two kinds of entry: the query values sent to the server, and nested
 * per-section maps used only to redraw the screen. It comes from MainActivity at start and is
 * handed back on pause, back or submit. Each choice updates its section map and mParams, then
 * calls getFilterCarsNum, which cancels any running count request and starts one whose reply
 * rewrites the label. Opening the brand, body-type or price panel closes the others.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvitor.android.framework.activity.BaseActivity;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.ioc.annotation.InjectView;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.dao.CarDao;
import com.lanvitor.thumbelina.app.dao.CarListDao;
import com.lanvitor.thumbelina.app.model.BrandLetterModel;
import com.lanvitor.thumbelina.app.model.BrandNodeModel;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.adapter.GroupBrandAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.GroupSeriesAdapter;
import com.lanvitor.thumbelina.app.ui.custom.ListScrollView;
import com.lanvitor.thumbelina.app.ui.custom.QuickAlphabeticBar;
import com.lanvitor.thumbelina.app.ui.custom.RangeSeekBar;
import com.lanvitor.thumbelina.app.ui.custom.RangeSeekBarOneButton;
import com.lanvitor.thumbelina.app.utils.ImageTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLFilterActivity extends BaseActivity {

    //为了计数方便，定义的首页品牌搜索条件key
    private static final String BRAND_BRAND_NAME_DIS = "brandNameDisplay";
    /**
     * Key for the series name in brandParams. An absent or empty value means every series of the
     * chosen brand, which iniBrandItem shows under the brand's own name and picture.
     */
    private static final String BRAND_SERISE_NAME_DIS = "seriseNameDisplay";
    /**
     * Key for the brand picture in brandParams: an image URL for a real brand, or the Integer
     * drawable id R.drawable.blank_allbrand when all brands are chosen. iniBrandItem reads it as a
     * String only once the brand name is not the all-brands label, so the Integer is never cast.
     */
    private static final String BRAND_BRAND_PIC_DIS = "brandPicDisplay";
    /**
     * Key for the series picture: an image URL, or the Integer R.drawable.series_default when all
     * series are chosen. That case also stores an empty series name, so iniBrandItem never reads
     * the Integer.
     */
    private static final String BRAND_SERISE_PIC_DIS = "serisePicDisplay";
    /**
     * Key in modelParams for the list of button ids drawn in the two-slot collapsed body-type row;
     * slot 0 feeds ModelDisOne and slot 1 feeds ModelDisTwo.
     */
    private static final String MODEL_BUTTON_LIST_DIS = "modelButtonDisplay";
    //为了计数方便，定义的首页分类搜索条件
    private static final String MODEL_BTN_INDEX = "modelBtnIndex";
    //为了计数方便，定义的首页价格条件
    private static final String PRICE_BTN_INDEX = "priceBtnIndex";
    //为了计数方便，定义的首页变速箱搜索条件
    private static final String TRANSM_BTN_INDEX = "transmBtnIndex";
    @SuppressWarnings("unused")
    private static final String TAG = "ListExpand";
    @InjectView(id = R.id.filter_back)
    private ImageView filterBack;
    @InjectView(id = R.id.filter_go_list)
    private Button filterGoListBtn;
    @InjectView(id = R.id.FITTER_BRAND_BRANDLIST)
    private ListView listBrands;
    @InjectView(id = R.id.ITEM_BRAND_CONTENT)
    private RelativeLayout item_brand_content;
    @InjectView(id = R.id.ITEM_BRAND_HEADVIEW)
    private View item_brand_headview;
    @InjectView(id = R.id.ITEM_MODEL_HEADER)
    private View item_model_headview;

    /**
     * Latest total returned by the count request; it starts at 0 and only the task reply writes
     * it.
     */
    private int carFilterNum;

    @InjectView(id = R.id.ITEM_MODEL_CONTENT)
    private View item_model_content;
    @InjectView(id = R.id.ITEM_PRICE_CONTENT)
    private View item_price_content;
    @InjectView(id = R.id.ITEM_PRICE_HEADER)
    private View item_price_headview;
    //品牌筛选,查看全部车款,按钮

    @InjectView(id = R.id.FITTER_BRAND_CANCEL)
    private Button btnBrandClose;

    @InjectView(id = R.id.car_brand_image)
    private ImageView carBrandImage;

    @InjectView(id = R.id.car_brand_name)
    private TextView carBrandName;
    /**
     * Flat list backing the brand ListView: one all-brands node, then for each letter a letter
     * node followed by that letter's brands. Click positions index straight into it, so it must
     * stay the list the current adapter holds.
     */
    private List<BrandNodeModel> brandNodeLists = new ArrayList<BrandNodeModel>();
    /**
     * Maps a brand name to the list backing the series ListView. It is null until initBrandData
     * has run, and a later brand with the same name overwrites an earlier one.
     */
    private Map<String, List<BrandNodeModel>> brandNodeMaps = null;
    //判断品牌栏目列表是否打开
    private boolean isBrandContentView = false;
    /**
     * Open or closed state of the price panel; brandContentAnimation and modelContentAnimation
     * flip it when they close that panel directly.
     */
    private boolean isPriceContentView = false;
    /**
     * True while the series panel is slid in. brandListExpandAnimation flips it on every brand
     * tap, and the slide-out end listener reads it to decide whether to detach the panel.
     */
    private boolean isSeriesContentView = false;
    //判断车型栏目是否打开
    private boolean isModelContentView = false;


    /**
     * Inflated from its own layout in initBrandView rather than injected, so it exists only after
     * that call; onCreate hands it to the scroll view afterwards.
     */
    private ListView listSeries;
    private GroupSeriesAdapter groupSeriesAdapter;

    @InjectView(id = R.id.FILTER_YEAR_SEEK)
    private RangeSeekBar<Integer> yearSeek;
    @InjectView(id = R.id.FILTER_MILEAGE_SEEK)
    private RangeSeekBarOneButton<Integer> mileAgeSeek;
    private RelativeLayout layoutSeriesRight;
    @InjectView(id = R.id.FITTER_MODEL_CANCEL)
    private Button filterModelCancel;
    @InjectView(id = R.id.FILTER_PRICE_CANCEL)
    private Button filterPriceCancel;
    @InjectView(id = R.id.FITTLER_LIST_BACKGROUND)
    private View view;
    @InjectView(id = R.id.resetFilter_btn)
    private TextView resetFilterBtn;


    @InjectView(id = R.id.FITTER_BRAND_ALPHA_CURRENT)
    private TextView current_position;
    @InjectView(id = R.id.FITTER_BRAND_SLIDINGBAR)
    private QuickAlphabeticBar quickAlphabeticBar;
    @InjectView(id = R.id.fiter_list)
    private ListScrollView scrollView;
    /**
     * Shared filter state; whatever map MainActivity.getmParams returns is used directly and
     * changed in place. Flat keys such as carBrand, carSeries, carModel, carPriceMin/Max,
     * carYearMin/Max, mileageMax and transmissionType form the query. Keys ending in Params hold
     * the section maps used to redraw the screen on the next visit.
     */
    private Map<String, Object> mParams;
    private Map<String, Object> brandParams;
    //存储发到服务器的跟年月有关的参数
    private String[] years = {"2006", "2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014"};
    /**
     * Holds Integer carYearMin and carYearMax so the year bar can be restored; mParams keeps the
     * same years as Strings for the query.
     */
    private Map<String, Object> yearsParams;

    //存储发到服务器的跟里程数有关的参数
    private Map<String, Object> milesParams;
    /**
     * Mileage labels indexed by the mileage bar value. Any index i below the last means a cap of i
     * × 10,000 km, and the last index, 9, means no limit. For example, a value of 3 is sent as
     * mileageMax 30000.
     */
    private String[] miles = {"0", "1 万公里", "2 万公里", "3 万公里", "4 万公里", "5 万公里", "6 万公里", "7 万公里", "8 万公里", "不限"};
    //存储发到服务器的跟变速箱有关的参数
    private Map<String, Object> transmissionParams;
    //存储发到服务器的跟模式有关的参数
    private Map<String, Object> modelParams;
    /**
     * Ids of the buttons drawn in the collapsed body-type row, most recent choice first.
     * modelBtnOnclick keeps it at two or three entries, and only slots 0 and 1 are shown.
     */
    private ArrayList<Integer> modelDisBtn;
    //存储发到服务器的跟价格有关的参数
    private Map<String, Object> priceParams;
    /**
     * Bounds copied from an existing top compound drawable, so replacement icons draw at the same
     * size. iniModelBtnStatus sets it, so that method must run before any body-type click handler
     * uses it.
     */
    private Rect modelRect;

    /**
     * Screen width in pixels. It is the off-screen x position from which the series panel slides
     * in and to which it slides out.
     */
    private int screenWidth;

    private Handler handler;

    /**
     * Body-type buttons in a fixed order. Each button's index matches modelPicOff, modelPicOn and
     * the MODEL_BTN_INDEX value written by modelBtnOnclick.
     */
    private TextView[] modelBtn;

    /**
     * Price buttons in the same order as priceString and the PRICE_BTN_INDEX values written by
     * priceBtnOnclick.
     */
    private Button[] priceBtn;

    Button priceBuxian;

    @InjectView(id = R.id.model_compactCar)
    private TextView modelCompactCar;
    @InjectView(id = R.id.model_tinyCar)
    private TextView modelTinyCar;
    @InjectView(id = R.id.model_midSize)
    private TextView modelMidSize;
    @InjectView(id = R.id.model_SUV)
    private TextView modelSUV;
    @InjectView(id = R.id.model_PremiumMidsize)
    private TextView modelPremiumMidsize;
    @InjectView(id = R.id.model_MPV)
    private TextView modelMPV;
    @InjectView(id = R.id.model_SportsCar)
    private TextView modelSportsCar;
    @InjectView(id = R.id.model_buxian)
    private TextView modelBuxian;
    @InjectView(id = R.id.TRANSMISSION_ONE)
    private TextView transmissionOne;
    @InjectView(id = R.id.TRANSMISSION_TWO)
    private TextView transmissionTwo;

    @InjectView(id = R.id.more_model)
    private TextView moreModel;
    @InjectView(id = R.id.MODEL_DIS_ONE)
    private TextView ModelDisOne;
    @InjectView(id = R.id.MODEL_DIS_TWO)
    private TextView ModelDisTwo;
    @InjectView(id = R.id.FILTER_PRICE_DIS)
    private TextView filterPriceDis;
    /**
     * Price labels in units of 10,000, matching priceBtnOnclick: "5 ~ 8" is sent as carPriceMin
     * 50000 and carPriceMax 80000. The last label is the full range, shown when no band is saved.
     */
    private String[] priceString = {"0 ~ 5", "5 ~ 8", "8 ~ 10", "10 ~ 15", "15 ~ 20", "20 ~ 30", "30 ~ 50", "50 ~ 100", "100+", "0 ~ 100+"};
    @InjectView(id = R.id.price_5_down)
    private Button Price5_Down;
    @InjectView(id = R.id.price_5_8)
    private Button Price5_8;
    @InjectView(id = R.id.price_8_10)
    private Button Price8_10;
    @InjectView(id = R.id.price_10_15)
    private Button Price10_15;
    @InjectView(id = R.id.price_15_20)
    private Button Price15_20;
    @InjectView(id = R.id.price_20_30)
    private Button Price20_30;
    @InjectView(id = R.id.price_30_50)
    private Button Price30_50;
    @InjectView(id = R.id.price_50_100)
    private Button Price50_100;
    @InjectView(id = R.id.price_100_up)
    private Button Price100_up;
    @InjectView(id = R.id.price_buxian)
    private Button PriceBuxian;

    /**
     * Off and on icons aligned with modelBtn, so index 2 is mid-size and index 3 is SUV, the two
     * types in the default collapsed row.
     */
    private int[] modelPicOff = {R.drawable.compactcar2, R.drawable.tinycar2, R.drawable.midsize2, R.drawable.suvoff, R.drawable.premiummidsize2, R.drawable.mpvoff, R.drawable.sprotscar2, R.drawable.filter_shape_off};
    private int[] modelPicOn = {R.drawable.compactcar, R.drawable.tinycar, R.drawable.midsize, R.drawable.suvon, R.drawable.premiummidsize, R.drawable.mpvon, R.drawable.sprotscar, R.drawable.filter_shape_on};


    /**
     * The last count request, kept so the next one can cancel it while it is still running.
     */
    private NetProxy netProxy;

    /**
     * Brands grouped by letter, copied from the application's cache or filled by the network
     * fetch; initBrandData builds both brand structures from it.
     */
    private List<BrandLetterModel> listExistBrands;

    /**
     * Whether layoutSeriesRight is currently attached to item_brand_content. It is set when the
     * panel is added and cleared when it is detached at the end of a slide-out.
     */
    private boolean hasAddView = false;

    /**
     * Sets up the content view, loads brand data and restores mParams, then builds every section
     * from it. Order matters here: mParams must be filled before the init methods read their
     * section maps, and initBrandView must run before setInnerView because it creates listSeries.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tlfilter);
        // initBrandView replaces this Handler. Both are made on the main thread, so runnables
        // posted to either run there.
        handler = new Handler();
        scrollView = (ListScrollView) findViewById(R.id.fiter_list);
        try {
            if (((TLApplication) getApplication()) == null) {
                brandListEmptyPrevent();
            } else {
                // If the cached brand list is null, this copy constructor throws
                // NullPointerException, and the catch below falls back to fetching the brands over
                // the network.
                listExistBrands = new ArrayList<BrandLetterModel>(((TLApplication) getApplication()).getExistbrandModels());
                if (listBrands != null) {
                    initBrandData();
                }
            }
        } catch (NullPointerException e) {
            brandListEmptyPrevent();
        }
        // An empty map is the fallback when MainActivity has nothing saved, so every section then
        // starts from its defaults.
        mParams = new HashMap<String, Object>();
        if (MainActivity.getmParams() != null) {
            mParams = MainActivity.getmParams();
        }
        resetFilterBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(TLFilterActivity.this, "filter_reset");
                resetFilter(v);
            }
        });

        // initTransmView replaces this map with the saved one, or with a new one holding the
        // View.NO_ID marker.
        transmissionParams = new HashMap<String, Object>();
        // FilterCarsNum needs carDao, so it is fetched before any listener can ask for a count.
        carDao = IocContainer.getShare().get(CarDao.class);
        carFilterNum = 0;
        // Each init method reads its own section map out of mParams and draws its current state;
        // initBrandView also creates listSeries, which setInnerView needs.
        initBrandView();
        iniYearMileView();
        iniPriceView();
        initModelView();
        initTransmView();
        // Registers the inner views with ListScrollView: both lists, both seek bars and the
        // body-type and price panels.
        scrollView.setInnerView(new View[]{listBrands, listSeries, yearSeek, mileAgeSeek, item_model_content, item_price_content});
        // The caller's total of matching cars seeds the button label, and 0 is used when the extra
        // is absent. onResume replaces it with a fresh count when filters are set.
        int totalCarNum = getIntent().getIntExtra("totalCar", 0);
        setFilterGoListBtnText(totalCarNum);
        // Read last, but only click handlers and animations use screenWidth, and they run after
        // onCreate.
        Display display = this.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
    }

    /**
     * Writes the count into the bottom button's label; for 120 it reads "共120辆符合条件    查看  ".
     */
    public void setFilterGoListBtnText(int totalCarNum) {
        String totalCarNumDis = "共" + totalCarNum + "辆符合条件    查看  ";
        filterGoListBtn.setText(totalCarNumDis);
    }


    /**
     * Rebuilds both brand structures from listExistBrands and assigns a new brandNodeLists, so any
     * adapter built on the old list must be replaced. Example: letter A with brands X and Y plus
     * letter B with brand Z gives [all, A, X, Y, B, Z].
     */
    private void initBrandData() {
        brandNodeLists = new ArrayList<BrandNodeModel>();
        BrandNodeModel brandNodeAll = new BrandNodeModel();
        brandNodeAll.setType(BrandNodeModel.NODE_TYPE_ALL);
        brandNodeLists.add(brandNodeAll);
        for (BrandLetterModel brandLetterModel : listExistBrands) {
            BrandNodeModel brandNodeModel = new BrandNodeModel();
            brandNodeModel.setType(BrandNodeModel.NODE_TYPE_LETTER);
            brandNodeModel.setName(brandLetterModel.getLetter());
            brandNodeLists.add(brandNodeModel);
            brandNodeLists.addAll(brandLetterModel.getListBrandDtos());
        }

        // Second pass: one series list per brand, keyed by the brand name that the brand list
        // shows.
        brandNodeMaps = new HashMap<String, List<BrandNodeModel>>();
        for (BrandLetterModel letterModel : listExistBrands) {

            // Each series list starts with a NODE_TYPE_ALL node labelled "全部" plus the brand name,
            // so position 0 of the series list means every series of that brand.
            for (BrandNodeModel brandModel : letterModel.getListBrandDtos()) {
                List<BrandNodeModel> list = new ArrayList<BrandNodeModel>();
                BrandNodeModel SubNodeAll = new BrandNodeModel();
                SubNodeAll.setName("全部" + brandModel.getName());
                SubNodeAll.setType(BrandNodeModel.NODE_TYPE_ALL);
                list.add(SubNodeAll);
                // Each sub-group becomes a NODE_TYPE_LETTER header followed by its series. Here
                // the letter type marks a header that cannot be chosen, and the series click
                // handler skips it.
                for (BrandNodeModel subBrandModel : brandModel.getBrandDtos()) {
                    BrandNodeModel brandNodeModel = new BrandNodeModel();
                    brandNodeModel.setType(BrandNodeModel.NODE_TYPE_LETTER);
                    brandNodeModel.setName(subBrandModel.getName());
                    list.add(brandNodeModel);
                    list.addAll(subBrandModel.getBrandDtos());
                }
                brandNodeMaps.put(brandModel.getName(), list);
            }

        }
    }

    /**
     * Position of the brand most recently tapped for its series; -1 until one is tapped.
     */
    private int clickPreItem;


    /**
     * Restores brandParams from mParams, draws the brand header, then wires the brand list, the
     * series list and the letter index bar. Brand taps go through brandListExpandAnimation. Series
     * taps commit the choice, request a count and close the panel.
     */
    @SuppressWarnings("unchecked")
    private void initBrandView() {
        clickPreItem = -1;
        if (mParams != null && mParams.get("carBrandParams") != null) {
            brandParams = (Map<String, Object>) mParams.get("carBrandParams");
        } else {
            brandParams = new HashMap<String, Object>();
        }
        iniBrandItem();
        final GroupBrandAdapter groupBrandAdapter = new GroupBrandAdapter(TLFilterActivity.this, brandNodeLists);
        listBrands.setAdapter(groupBrandAdapter);

        handler = new Handler();
        // One listener serves both the header and the close button, so either one toggles the
        // brand panel.
        OnClickListener brandClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                brandContentAnimation();
            }
        };
        item_brand_headview.setOnClickListener(brandClickListener);
        btnBrandClose.setOnClickListener(brandClickListener);
        // The series panel is inflated once and then added to or removed from item_brand_content
        // as it slides in and out.
        layoutSeriesRight = (RelativeLayout)
                getLayoutInflater().inflate(R.layout.sliding_fittler_series, null);
        // Match-parent size used each time the series panel is attached; its horizontal place
        // comes from translationX.
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listSeries = (ListView) layoutSeriesRight.findViewById(R.id.FITTER_BRAND_SERIESLIST);
        groupSeriesAdapter = new GroupSeriesAdapter(this);
        listSeries.setAdapter(groupSeriesAdapter);

        // Only the all-brands node and brand nodes react; taps on letter headers are ignored.
        listBrands.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int type = brandNodeLists.get(position).getType();
                if (type == BrandNodeModel.NODE_TYPE_BRAND ||
                        type == BrandNodeModel.NODE_TYPE_ALL) {
                    brandListExpandAnimation(position, layoutParams);
                }

            }
        });

        listSeries.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finds the series list through the brand name stored by brandListExpandAnimation,
                // so positions here match the list the series adapter was given for that brand.
                String brandName = (String) brandParams.get(BRAND_BRAND_NAME_DIS);
                BrandNodeModel brandNodeModel = brandNodeMaps.get(brandName).get(position);
                int type = brandNodeMaps.get(brandName).get(position).getType();
                if (type != BrandNodeModel.NODE_TYPE_LETTER) {
                    // 系列选项
                    MobclickAgent.onEvent(TLFilterActivity.this, "filter_brand_series");
                    // Choosing all series clears the series filter. The empty display name also
                    // makes iniBrandItem fall back to showing the brand.
                    if (type == BrandNodeModel.NODE_TYPE_ALL) {

                        brandParams.put(BRAND_SERISE_NAME_DIS, "");
                        brandParams.put(BRAND_SERISE_PIC_DIS, R.drawable.series_default);

                        brandParams.put("carSeries", "");
                        mParams.put("carSeries", "");

                    } else {
                        // A real series stores its code for the query and its name and image URL
                        // for the header.
                        brandParams.put(BRAND_SERISE_NAME_DIS, brandNodeModel.getName());
                        brandParams.put(BRAND_SERISE_PIC_DIS, brandNodeModel.getImageUrl());
                        brandParams.put("carSeries", brandNodeModel.getCode());
                        mParams.put("carSeries", brandNodeModel.getCode());
                    }

                    // Puts brandParams back so the header can be rebuilt on the next visit, then
                    // redraws it, asks for a new count and closes the brand panel.
                    mParams.put("carBrandParams", brandParams);

                    iniBrandItem();

                    getFilterCarsNum(mParams);
                    //以上是对mParames的添加操作
                    brandContentAnimation();

                }

            }
        });

        // The letter bar is tied to current_position and listBrands, and its index is built from
        // brandNodeLists. It must be given the new list whenever that list is replaced, as
        // brandListEmptyPrevent does.
        quickAlphabeticBar.init(current_position);
        quickAlphabeticBar.setListView(listBrands);
        quickAlphabeticBar.setVisibility(View.VISIBLE);
        quickAlphabeticBar.setAlphaIndexer(brandNodeLists);

    }


    /**
     * Toggles the brand panel and flips isBrandContentView whichever branch ran. Closing detaches
     * the series panel at once and fades the content out over 200 ms, then hides it and shows the
     * bottom buttons when the fade ends. Opening closes the price and body-type panels without
     * animation, hides the bottom buttons and fades the content in.
     */
    public void brandContentAnimation() {
        if (isBrandContentView) {
            // The series panel is removed at once, without the slide-out, and marked closed so the
            // next brand tap slides it in again.
            if (hasAddView) {
                item_brand_content.removeView(layoutSeriesRight);
                isSeriesContentView = false;
            }
            // view.animate() returns the same animator for a view, and setListener replaces the
            // previous listener. Each branch sets its own, so a fade-in never ends by hiding the
            // content.
            item_brand_content.animate()
                    .alpha(0)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            item_brand_content.setVisibility(View.GONE);

                            bottomBtnVisible();
                        }
                    });
        } else {
            // Sizes the letter bar to the brand list after 500 ms, once the list that was just
            // shown has been laid out.
            Handler handlerAlpha = new Handler();
            handlerAlpha.postDelayed(new Runnable() {
                public void run() {
                    quickAlphabeticBar.set_height(listBrands.getMeasuredHeight());
                }
            }, 500);

            // Other panels are hidden directly and their flags flipped, so their next toggle opens
            // them instead of running a close animation.
            if (item_price_content.getVisibility() == View.VISIBLE) {
                item_price_content.setVisibility(View.GONE);
                isPriceContentView = !isPriceContentView;
            }
            if (item_model_content.getVisibility() == View.VISIBLE) {
                item_model_content.setVisibility(View.GONE);
                isModelContentView = !isModelContentView;
            }
            item_brand_content.setVisibility(View.VISIBLE);
            // Starts fully transparent so the fade runs from 0 to 1.
            item_brand_content.setAlpha(0);
            bottomBtnGone();
            item_brand_content.animate()
                    .alpha(1)
                    .setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    item_brand_content.setAlpha(1);
                }
            });
        }
        // The flag flips as soon as the animation starts, not when it ends.
        isBrandContentView = !isBrandContentView;
    }

    /**
     * Handles a brand-list tap. The all-brands node clears brand and series, closes the panel and
     * asks for a count. A brand node toggles the series panel: when closed it loads that brand's
     * series and slides the panel in; when open it slides the panel out, even if a different brand
     * was tapped. Either way the tapped brand becomes the chosen brand, but no count is requested
     * until a series is picked.
     */
    public void brandListExpandAnimation(int position, LayoutParams layoutParams) {

        int type = brandNodeLists.get(position).getType();
        // The all-brands node is the only node reaching here with NODE_TYPE_ALL; it empties
        // carBrand and carSeries in mParams.
        if (type == BrandNodeModel.NODE_TYPE_ALL) {
            brandParams.put(BRAND_BRAND_NAME_DIS, "全部品牌");
            brandParams.put("carBrand", "");
            brandParams.put(BRAND_BRAND_PIC_DIS, R.drawable.blank_allbrand);

            //当点击了全部品牌后，按钮会回到品牌界面，这个时候把车系参数清空
            mParams.put("carBrand", "");
            mParams.put("carSeries", "");
            iniBrandItem();
            brandContentAnimation();
            getFilterCarsNum(mParams);
        } else {
            // The new list is handed to the adapter before the panel moves, so the panel slides in
            // already filled.
            if (!isSeriesContentView) {
                String brandName = brandNodeLists.get(position).getName();
                List<BrandNodeModel> list = brandNodeMaps.get(brandName);
                groupSeriesAdapter.setBrandNodeModels(list);
                groupSeriesAdapter.notifyDataSetChanged();
                listSeries.setFocusable(true);


                // A panel still sliding out is kept where it is and slides back in.
                if (layoutSeriesRight.getParent() == null) {
                    item_brand_content.addView(layoutSeriesRight, layoutParams);
                }
                hasAddView = true;
                // Slides from screenWidth to screenWidth minus 252 dp over 200 ms. On a 1080-pixel
                // screen where 252 dp is 756 pixels, the panel's left edge rests at x 324.
                ObjectAnimator animator = ObjectAnimator.ofFloat(layoutSeriesRight, "translationX", screenWidth, screenWidth - ImageTools.dip2px(this, 252));
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(200);
                animator.start();

            } else {
                // The reverse slide; the panel stays attached until the listener below removes it.
                listSeries.setFocusable(false);
                ObjectAnimator animator = ObjectAnimator.ofFloat(layoutSeriesRight, "translationX", screenWidth - ImageTools.dip2px(this, 252), screenWidth);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(200);
                animator.start();
                // The panel is detached only when the slide-out ends, so it stays visible while
                // moving, and only if no brand has opened it again meanwhile. hasAddView is
                // cleared at the same time.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isSeriesContentView) {
                            hasAddView = false;
                            item_brand_content.removeView(layoutSeriesRight);
                        }
                    }
                });

            }
            isSeriesContentView = !isSeriesContentView;
            // Runs for both opening and closing: the tapped brand's name, image URL and code
            // become the choice. The name is also what the series click handler later uses as its
            // map key.
            brandParams.put(BRAND_BRAND_NAME_DIS, brandNodeLists.get(position).getName());
            brandParams.put(BRAND_BRAND_PIC_DIS, brandNodeLists.get(position).getImageUrl());
            brandParams.put("carBrand", brandNodeLists.get(position).getCode());

            mParams.put("carBrandParams", brandParams);
            mParams.put("carBrand", brandNodeLists.get(position).getCode());

            clickPreItem = position;

        }

    }

    //车型品牌那栏的东西
    public void iniBrandItem() {
        // Three cases, checked in order. No brand or the all-brands label shows the all-brands
        // text and icon; a brand with no series name shows the brand; otherwise the series name
        // and picture are shown. The brand check comes first, so leftover series keys never show
        // under all brands.
        if (brandParams == null || brandParams.keySet().size() < 1 || (brandParams.get(BRAND_BRAND_NAME_DIS) == null || "全部品牌".equals(brandParams.get(BRAND_BRAND_NAME_DIS)))) {
            carBrandName.setText("全部品牌");
            carBrandImage.setImageResource(R.drawable.blank_allbrand);
        } else if (brandParams.get(BRAND_SERISE_NAME_DIS) == null || "".equals(brandParams.get(BRAND_SERISE_NAME_DIS))) {
            // A brand with all its series is labelled with the brand's name.
            carBrandName.setText((String) brandParams.get(BRAND_BRAND_NAME_DIS));
            String picUrl = (String) brandParams.get(BRAND_BRAND_PIC_DIS);
            // ImageLoader loads the URL into the header image asynchronously.
            ImageLoader.getInstance().displayImage(picUrl, carBrandImage);
        } else {
            String seriseName = (String) brandParams.get(BRAND_SERISE_NAME_DIS);
            carBrandName.setText(seriseName);
            String picUrl = (String) brandParams.get(BRAND_SERISE_PIC_DIS);
            ImageLoader.getInstance().displayImage(picUrl, carBrandImage);
        }
    }

    //初始化年月里程等条目的显示值
    @SuppressWarnings("unchecked")
    public void iniYearMileView() {
        // Each saved section map is used directly when present; otherwise a new empty map is made,
        // which the listeners below fill.
        if (mParams != null && mParams.get("carYearsParams") != null) {
            yearsParams = (Map<String, Object>) mParams.get("carYearsParams");
        } else {
            yearsParams = new HashMap<String, Object>();
        }
        if (mParams != null && mParams.get("carMileageParams") != null) {
            milesParams = (Map<String, Object>) mParams.get("carMileageParams");
        } else {
            milesParams = new HashMap<String, Object>();
        }
        // Defaults are the full ranges: years 2006 to 2014, matching the years array, and mileage
        // index 0 to 9, where 9 means no limit.
        int yearProgressLowInt = 2006;
        int yearProgressHightInt = 2014;
        int mileProgressLowInt = 0;
        int mileProgressHightInt = 9;

        // Both year ends must be saved for either to be restored. They are stored here as
        // Integers, unlike the String copies in mParams.
        if (yearsParams.keySet().size() > 0 && yearsParams.get("carYearMin") != null && yearsParams.get("carYearMax") != null) {
            yearProgressLowInt = (Integer) yearsParams.get("carYearMin");
            yearProgressHightInt = (Integer) yearsParams.get("carYearMax");
        }
        // Only the maximum is saved; the minimum of the mileage bar stays 0.
        if (milesParams.keySet().size() > 0 && milesParams.get("mileageMax") != null) {
            mileProgressLowInt = 0;
            mileProgressHightInt = (Integer) milesParams.get("mileageMax");
        }
        yearSeek.setSelectedMinValue(yearProgressLowInt);
        yearSeek.setSelectedMaxValue(yearProgressHightInt);
        mileAgeSeek.setSelectedMinValue(mileProgressLowInt);
        mileAgeSeek.setSelectedMaxValue(mileProgressHightInt);
        // The value-change callbacks do nothing and only onFingerUp commits, so a drag sends one
        // count request when the finger lifts rather than one per step.
        yearSeek.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

            }

            @Override
            public void onFingerUp(Integer minValue, Integer maxValue) {

                MobclickAgent.onEvent(TLFilterActivity.this, "filter_year");

                yearsParams.put("carYearMin", minValue);
                yearsParams.put("carYearMax", maxValue);
                mParams.put("carYearsParams", yearsParams);


                // The query copies are Strings, so a range of 2008 to 2012 is sent as "2008" and
                // "2012".
                mParams.put("carYearMin", minValue.toString());
                mParams.put("carYearMax", maxValue.toString());

                getFilterCarsNum(mParams);

            }
        });
        mileAgeSeek.setOnRangeSeekBarChangeListener(new RangeSeekBarOneButton.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBarOneButton<?> bar, Integer minValue, Integer maxValue) {

            }

            @Override
            public void onFingerUp(Integer minValue, Integer maxValue) {

                MobclickAgent.onEvent(TLFilterActivity.this, "filter_mileage");
                milesParams.put("mileageMax", maxValue);
                mParams.put("carMileageParams", milesParams);

                // maxValue is unboxed for the comparison with 9. Example: 4 sends 40000, while 9
                // sends an empty value, meaning no limit.
                if (maxValue != miles.length - 1) {
                    mParams.put("mileageMax", maxValue * 10000);
                } else {
                    // 选择“不限”时不限制里程
                    mParams.put("mileageMax", "");
                }

                mParams.put("carMileageParams", milesParams);
                getFilterCarsNum(mParams);

            }
        });
    }

    /**
     * Restores modelParams, draws the collapsed row and grid, and wires the panel toggle and every
     * body-type button.
     */
    @SuppressWarnings("unchecked")
    private void initModelView() {
        // Order must match modelPicOff, modelPicOn and the indexes 0 to 7 in modelBtnOnclick.
        modelBtn = new TextView[]{modelCompactCar, modelTinyCar, modelMidSize, modelSUV, modelPremiumMidsize, modelMPV, modelSportsCar, modelBuxian};
        if (mParams != null && mParams.get("carModelParams") != null) {
            modelParams = (Map<String, Object>) mParams.get("carModelParams");
        } else {
            modelParams = new HashMap<String, Object>();
        }
        // Draws the collapsed row and the grid before the listeners exist. This also sets
        // modelRect, which every later icon swap relies on.
        iniModelBtnStatus();
        OnClickListener modelClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                modelContentAnimation();

            }
        };
        // The "more" entry and the cancel button share one toggle for the body-type panel.
        moreModel.setOnClickListener(modelClickListener);
        filterModelCancel.setOnClickListener(modelClickListener);
        setModelBtnListener();
    }

    /**
     * Redraws the collapsed two-slot row and the full grid from modelParams. With nothing saved it
     * resets modelDisBtn to [SUV, mid-size] and draws every icon off in grey. Otherwise slot 0 is
     * drawn as the chosen type in orange, slot 1 is drawn off, and the grid lights only the button
     * at MODEL_BTN_INDEX. It reads MODEL_BUTTON_LIST_DIS and MODEL_BTN_INDEX, which
     * modelBtnOnclick writes together for every known button.
     */
    @SuppressWarnings("unchecked")
    public void iniModelBtnStatus() {
        if (modelParams.keySet().size() <= 0 || modelParams.get(MODEL_BUTTON_LIST_DIS) == null) {
            modelDisBtn = new ArrayList<Integer>();
            modelDisBtn.add(R.id.model_SUV);
            modelDisBtn.add(R.id.model_midSize);
            int buttonOneId = modelDisBtn.get(0);
            TextView buttonOne = (TextView) findViewById(buttonOneId);
            ModelDisOne.setText(buttonOne.getText());
            ModelDisOne.setTextColor(getResources().getColor(R.color.tl_grey));

            // getCompoundDrawables()[1] is the top drawable. Its bounds become modelRect, so new
            // icons match the layout's icon size; the layout must give this button a top drawable.
            Drawable drawable = buttonOne.getCompoundDrawables()[1];
            modelRect = drawable.getBounds();
            // modelPicOff[3] and modelPicOff[2] are the SUV and mid-size icons, matching the two
            // default slots.
            drawable = getResources().getDrawable(modelPicOff[3]);
            drawable.setBounds(modelRect);
            ModelDisOne.setCompoundDrawables(null, drawable, null, null);


            int buttonTwoId = modelDisBtn.get(1);
            TextView buttonTwo = (TextView) findViewById(buttonTwoId);
            drawable = getResources().getDrawable(modelPicOff[2]);
            drawable.setBounds(modelRect);
            ModelDisTwo.setText(buttonTwo.getText());
            ModelDisTwo.setCompoundDrawables(null, drawable, null, null);
            ModelDisTwo.setTextColor(getResources().getColor(R.color.tl_grey));

            for (int i = 0; i < modelBtn.length; i++) {
                drawable = getResources().getDrawable(modelPicOff[i]);
                drawable.setBounds(modelRect);
                modelBtn[i].setCompoundDrawables(null, drawable, null, null);
                modelBtn[i].setTextColor(getResources().getColor(R.color.tl_grey));
            }
            return;
        }
        // Saved path. Example: choosing MPV from [SUV, mid-size] gives the list [MPV, SUV,
        // mid-size] and index 5, so slot 0 shows MPV lit and slot 1 shows SUV off.
        modelDisBtn = (ArrayList<Integer>) modelParams.get(MODEL_BUTTON_LIST_DIS);
        int index = (Integer) modelParams.get(MODEL_BTN_INDEX);//index表示那个具体的button
        int index2 = 0;
        int buttonOneId = modelDisBtn.get(0);
        TextView buttonOne = (TextView) findViewById(buttonOneId);
        ModelDisOne.setText(buttonOne.getText());
        Drawable drawable = buttonOne.getCompoundDrawables()[1];
        modelRect = drawable.getBounds();
        drawable = getResources().getDrawable(modelPicOn[index]);
        drawable.setBounds(modelRect);
        ModelDisOne.setCompoundDrawables(null, drawable, null, null);
        ModelDisOne.setTextColor(getResources().getColor(R.color.tl_orange));

        // Finds the grid position of slot 1's id to pick its off icon; if none matches, index2
        // stays 0.
        for (int i = 0; i < modelBtn.length; i++) {
            if (modelDisBtn.get(1) == modelBtn[i].getId()) {
                index2 = i;
                break;
            }
        }

        // modelRect is read again from slot 1's button before the grid loop below uses it.
        int buttonTwoId = modelDisBtn.get(1);
        TextView buttonTwo = (TextView) findViewById(buttonTwoId);
        drawable = buttonTwo.getCompoundDrawables()[1];
        modelRect = drawable.getBounds();
        drawable = getResources().getDrawable(modelPicOff[index2]);
        drawable.setBounds(modelRect);
        ModelDisTwo.setText(buttonTwo.getText());
        ModelDisTwo.setCompoundDrawables(null, drawable, null, null);
        ModelDisTwo.setTextColor(getResources().getColor(R.color.tl_grey));
        for (int i = 0; i < modelBtn.length; i++) {
            if (i == index) {
                drawable = getResources().getDrawable(modelPicOn[index]);
                drawable.setBounds(modelRect);
                modelBtn[i].setCompoundDrawables(null, drawable, null, null);
                modelBtn[i].setTextColor(getResources().getColor(R.color.tl_orange));
            } else {
                drawable = getResources().getDrawable(modelPicOff[i]);
                drawable.setBounds(modelRect);
                modelBtn[i].setCompoundDrawables(null, drawable, null, null);
                modelBtn[i].setTextColor(getResources().getColor(R.color.tl_grey));
            }
        }
    }


    /**
     * Grid buttons pass true, so the panel closes and everything is redrawn. The two collapsed
     * slots pass false and repaint themselves right after, lighting the tapped slot and dimming
     * the other.
     */
    public void setModelBtnListener() {
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                modelBtnOnclick(v.getId(), true);
            }
        };
        for (int i = 0; i < modelBtn.length; i++) {
            modelBtn[i].setOnClickListener(onClickListener);
        }
        // The tapped slot's id is chosen again; then this slot is lit with the icon for the new
        // MODEL_BTN_INDEX, and slot 1 gets the off icon of its current id.
        ModelDisOne.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                modelBtnOnclick(modelDisBtn.get(0), false);
                int index = (Integer) modelParams.get(MODEL_BTN_INDEX);
                Drawable drawable = getResources().getDrawable(modelPicOn[index]);
                drawable.setBounds(modelRect);
                ModelDisOne.setCompoundDrawables(null, drawable, null, null);
                ModelDisOne.setTextColor(getResources().getColor(R.color.tl_orange));

                int index2 = 0;
                for (int i = 0; i < modelBtn.length; i++) {
                    if (modelDisBtn.get(1) == modelBtn[i].getId()) {
                        index2 = i;
                        break;
                    }
                }
                drawable = getResources().getDrawable(modelPicOff[index2]);
                drawable.setBounds(modelRect);
                ModelDisTwo.setCompoundDrawables(null, drawable, null, null);
                ModelDisTwo.setTextColor(getResources().getColor(R.color.tl_grey));
                for (int i = 0; i < modelBtn.length; i++) {
                    if (i == index) {
                        drawable = getResources().getDrawable(modelPicOn[i]);
                        drawable.setBounds(modelRect);
                        modelBtn[i].setCompoundDrawables(null, drawable, null, null);
                        modelBtn[i].setTextColor(getResources().getColor(R.color.tl_orange));
                    } else {
                        drawable = getResources().getDrawable(modelPicOff[i]);
                        drawable.setBounds(modelRect);
                        modelBtn[i].setCompoundDrawables(null, drawable, null, null);
                        modelBtn[i].setTextColor(getResources().getColor(R.color.tl_grey));
                    }
                }
            }
        });
        // Same as slot 0 but lights slot 1. Tapping mid-size or SUV here resets modelDisBtn to
        // [SUV, mid-size] first.
        ModelDisTwo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                modelBtnOnclick(modelDisBtn.get(1), false);
                int index = (Integer) modelParams.get(MODEL_BTN_INDEX);
                Drawable drawable = getResources().getDrawable(modelPicOn[index]);
                drawable.setBounds(modelRect);
                ModelDisTwo.setCompoundDrawables(null, drawable, null, null);
                ModelDisTwo.setTextColor(getResources().getColor(R.color.tl_orange));

                int index2 = 0;
                for (int i = 0; i < modelBtn.length; i++) {
                    if (modelDisBtn.get(0) == modelBtn[i].getId()) {
                        index2 = i;
                        break;
                    }
                }
                drawable = getResources().getDrawable(modelPicOff[index2]);
                drawable.setBounds(modelRect);
                ModelDisOne.setCompoundDrawables(null, drawable, null, null);
                ModelDisOne.setTextColor(getResources().getColor(R.color.tl_grey));
                for (int i = 0; i < modelBtn.length; i++) {
                    if (i == index) {
                        drawable = getResources().getDrawable(modelPicOn[i]);
                        drawable.setBounds(modelRect);
                        modelBtn[i].setCompoundDrawables(null, drawable, null, null);
                        modelBtn[i].setTextColor(getResources().getColor(R.color.tl_orange));
                    } else {
                        drawable = getResources().getDrawable(modelPicOff[i]);
                        drawable.setBounds(modelRect);
                        modelBtn[i].setCompoundDrawables(null, drawable, null, null);
                        modelBtn[i].setTextColor(getResources().getColor(R.color.tl_grey));
                    }
                }
            }
        });
    }

    /**
     * Records a body-type choice. It first updates the collapsed-row list, then maps the id to its
     * grid index and query value and saves both into modelParams and mParams. It can then close
     * the panel and redraw, and finally asks for a count.
     */
    public void modelBtnOnclick(int id, boolean needAnimat) {
        MobclickAgent.onEvent(TLFilterActivity.this, "filter_type");
        int index = 0;
        // SUV and mid-size always reset the row to [SUV, mid-size]. Any other id goes to the
        // front, and the old front is dropped only when the list already has three. From [SUV,
        // mid-size], MPV gives [MPV, SUV, mid-size], and compact then gives [compact, SUV,
        // mid-size].
        switch (id) {
            case R.id.model_SUV:
            case R.id.model_midSize: {   //下面四个直到switch是为了保证车型value里面value能够在midsize和suv之间轮替
                modelDisBtn.clear();
                modelDisBtn.add(R.id.model_SUV);
                modelDisBtn.add(R.id.model_midSize);
                break;
            }
            default: {
                if (modelDisBtn.size() > 2) {
                    modelDisBtn.remove(0);
                    modelDisBtn.add(0, id);
                } else {
                    modelDisBtn.add(0, id);
                }
            }
        }
        modelParams.put(MODEL_BUTTON_LIST_DIS, modelDisBtn);

        // Index and query value per button. An unknown id changes neither, and modelParams keeps
        // its old index.
        switch (id) {
            case R.id.model_compactCar:
                index = 0;
                modelParams.put(MODEL_BTN_INDEX, index);
                mParams.put("carModel", "compactCar");
                break;
            case R.id.model_tinyCar:
                index = 1;
                mParams.put("carModel", "tinyCar");
                modelParams.put(MODEL_BTN_INDEX, index);
                break;
            case R.id.model_midSize:
                index = 2;
                mParams.put("carModel", "midSize");
                modelParams.put(MODEL_BTN_INDEX, index);
                break;
            case R.id.model_SUV:
                index = 3;
                mParams.put("carModel", "SUV");
                modelParams.put(MODEL_BTN_INDEX, index);
                break;
            case R.id.model_PremiumMidsize:
                index = 4;
                mParams.put("carModel", "PremiumMidsize");
                modelParams.put(MODEL_BTN_INDEX, index);
                break;
            case R.id.model_MPV:
                index = 5;
                modelParams.put(MODEL_BTN_INDEX, index);
                mParams.put("carModel", "MPV");
                break;
            case R.id.model_SportsCar:
                index = 6;
                mParams.put("carModel", "SportsCar");
                modelParams.put(MODEL_BTN_INDEX, index);
                break;
            // The no-limit button sends an empty carModel.
            case R.id.model_buxian:
                index = 7;
                modelParams.put(MODEL_BTN_INDEX, index);
                mParams.put("carModel", "");
                break;
            default:
                break;
        }

        // The same modelParams and modelDisBtn instances are stored again, so later changes to
        // them are seen through mParams too.
        mParams.put("carModelParams", modelParams);
        // Grid taps close the panel and redraw from modelParams; collapsed-slot taps skip both and
        // repaint in their own handlers.
        if (needAnimat) {
            modelContentAnimation();
            iniModelBtnStatus();
        }
        // After a mid-size choice the row is [SUV, mid-size] and the index is 2, so
        // iniModelBtnStatus would light slot 0 with the mid-size icon. This block lights slot 1
        // with it instead and dims slot 0 to the SUV off icon.
        if (id == R.id.model_midSize) {
            Drawable drawable = getResources().getDrawable(modelPicOn[2]);
            drawable.setBounds(modelRect);
            ModelDisTwo.setCompoundDrawables(null, drawable, null, null);
            ModelDisTwo.setTextColor(getResources().getColor(R.color.tl_orange));
            drawable = getResources().getDrawable(modelPicOff[3]);
            drawable.setBounds(modelRect);
            ModelDisOne.setCompoundDrawables(null, drawable, null, null);
            ModelDisOne.setTextColor(getResources().getColor(R.color.tl_grey));
        }
        getFilterCarsNum(mParams);
    }


    //车型栏目的伸缩动画
    public void modelContentAnimation() {
        // Toggles the body-type panel by animating its layout height through ViewWrapper between 0
        // and 420 dp over 200 ms. Closing hides the panel, scrolls and shows the bottom buttons
        // 250 ms later, after the animation ends. Opening closes the other panels directly, hides
        // the bottom buttons and scrolls to the panel's bottom after 250 ms. The flag flips at
        // once.
        if (isModelContentView) {
            ViewWrapper wrapper = new ViewWrapper(item_model_content);
            // The closing animation starts from 420 dp whatever the panel's current height is.
            ObjectAnimator.ofInt(wrapper, "height", ImageTools.dip2px(this, 420), 0).setDuration(200).start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, item_model_headview.getBottom() + item_model_headview.getHeight());
                    item_model_content.setVisibility(View.GONE);
                    bottomBtnVisible();
                }
            }, 250);

        } else {
            bottomBtnGone();
            if (item_brand_content.getVisibility() == View.VISIBLE) {
                item_brand_content.setVisibility(View.GONE);
                isBrandContentView = !isBrandContentView;
            }
            if (item_price_content.getVisibility() == View.VISIBLE) {
                item_price_content.setVisibility(View.GONE);
                isPriceContentView = !isPriceContentView;
            }
            // The panel is made visible before its height grows from 0 so that the growth is
            // drawn.
            item_model_content.setVisibility(View.VISIBLE);
            ViewWrapper wrapper = new ViewWrapper(item_model_content);
            ObjectAnimator.ofInt(wrapper, "height", 0, ImageTools.dip2px(this, 420)).setDuration(200).start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("item model content top : " + item_model_content.getTop());
                    System.out.println("item model content height : " + item_model_content.getHeight());
                    System.out.println("item model content bottom : " + item_model_content.getBottom());

                    scrollView.smoothScrollTo(0, item_model_content.getBottom());
                }
            }, 250);
        }
        isModelContentView = !isModelContentView;

    }

    /**
     * Restores priceParams and draws the buttons and header. It wires the header and cancel button
     * to toggle the panel, and every price button to priceBtnOnclick.
     */
    @SuppressWarnings("unchecked")
    public void iniPriceView() {

        priceBtn = new Button[]{Price5_Down, Price5_8, Price8_10, Price10_15, Price15_20, Price20_30, Price30_50, Price50_100, Price100_up, PriceBuxian};
        if (mParams != null && mParams.get("carPriceParams") != null) {
            priceParams = (Map<String, Object>) mParams.get("carPriceParams");
        } else {
            priceParams = new HashMap<String, Object>();
        }
        iniPriceBtnStatus();
        OnClickListener priceClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                priceContentAnimation();

            }
        };
        item_price_headview.setOnClickListener(priceClickListener);
        filterPriceCancel.setOnClickListener(priceClickListener);
        setPriceBtnListener();
    }

    /**
     * Same pattern as the body-type panel, with 460 dp and 500 ms. Closing hides the panel 520 ms
     * later, just after the animation, then shows the bottom buttons and scrolls back to the top.
     * Opening scrolls to the header 200 ms in, while the 500 ms expansion is still running.
     */
    public void priceContentAnimation() {
        if (isPriceContentView) {
            ViewWrapper wrapper = new ViewWrapper(item_price_content);
            ObjectAnimator.ofInt(wrapper, "height", ImageTools.dip2px(this, 460), 0).setDuration(500).start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    item_price_content.setVisibility(View.GONE);
                    bottomBtnVisible();
                    scrollView.smoothScrollTo(scrollView.getScrollY(), 0);
                }
            }, 520);

        } else {
            bottomBtnGone();
            if (item_brand_content.getVisibility() == View.VISIBLE) {
                item_brand_content.setVisibility(View.GONE);
                isBrandContentView = !isBrandContentView;
            }
            if (item_model_content.getVisibility() == View.VISIBLE) {
                item_model_content.setVisibility(View.GONE);
                isModelContentView = !isModelContentView;
            }
            item_price_content.setVisibility(View.VISIBLE);
            ViewWrapper wrapper = new ViewWrapper(item_price_content);
            ObjectAnimator.ofInt(wrapper, "height", 0, ImageTools.dip2px(this, 460)).setDuration(500).start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, item_price_headview.getBottom() + item_price_headview.getHeight());

                }
            }, 200);
        }
        isPriceContentView = !isPriceContentView;

    }

    public void setPriceBtnListener() {
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                priceBtnOnclick(v.getId());
            }
        };
        for (int i = 0; i < priceBtn.length; i++) {
            priceBtn[i].setOnClickListener(onClickListener);
        }
    }

    public void iniPriceBtnStatus() {
        // With no saved price, the header shows the last label, the full range, and no button is
        // styled as chosen.
        int index = -1;
        if (priceParams == null || priceParams.keySet().size() < 1) {
            filterPriceDis.setText(priceString[priceString.length - 1]);// 0~100+
        } else {
            // A non-empty priceParams must hold PRICE_BTN_INDEX, which priceBtnOnclick writes for
            // each of the ten known buttons.
            index = (Integer) priceParams.get(PRICE_BTN_INDEX);
        }
        // Example: a saved index 3 lights "10 ~ 15" in white on orange and the header shows the
        // same label; all other buttons are orange on the plain background.
        for (int i = 0; i < priceBtn.length; i++) {
            if (i == index) {
                priceBtn[i].setBackgroundResource(R.drawable.price_btn_round_orange);
                priceBtn[i].setTextColor(getResources().getColor(R.color.white));
                filterPriceDis.setText(priceString[i]);
            } else {
                priceBtn[i].setBackgroundResource(R.drawable.price_btn_round);
                priceBtn[i].setTextColor(getResources().getColor(R.color.tl_orange));
            }
        }
    }

    /**
     * Maps a price button to its band and saves the index and the band into priceParams and
     * mParams. It then closes the panel, redraws the buttons and asks for a count. Bounds are each
     * label times 10,000: index 4, "15 ~ 20", sends 150000 to 200000.
     */
    public void priceBtnOnclick(int id) {
        MobclickAgent.onEvent(TLFilterActivity.this, "filter_price");
        int index = 0;
        switch (id) {
            case R.id.price_5_down:
                index = 0;
                priceParams.put(PRICE_BTN_INDEX, index);
                mParams.put("carPriceMin", 0);
                mParams.put("carPriceMax", 50000);
                break;
            case R.id.price_5_8:
                index = 1;
                priceParams.put(PRICE_BTN_INDEX, index);
                mParams.put("carPriceMin", 50000);
                mParams.put("carPriceMax", 80000);
                break;
            case R.id.price_8_10:
                index = 2;
                priceParams.put(PRICE_BTN_INDEX, index);
                mParams.put("carPriceMin", 80000);
                mParams.put("carPriceMax", 100000);
                break;
            case R.id.price_10_15:
                index = 3;
                priceParams.put(PRICE_BTN_INDEX, index);
                mParams.put("carPriceMin", 100000);
                mParams.put("carPriceMax", 150000);
                break;
            case R.id.price_15_20:
                index = 4;
                priceParams.put(PRICE_BTN_INDEX, index);
                mParams.put("carPriceMin", 150000);
                mParams.put("carPriceMax", 200000);
                break;
            case R.id.price_20_30:
                index = 5;
                priceParams.put(PRICE_BTN_INDEX, index);
                mParams.put("carPriceMin", 200000);
                mParams.put("carPriceMax", 300000);
                break;
            case R.id.price_30_50:
                index = 6;
                priceParams.put(PRICE_BTN_INDEX, index);
                mParams.put("carPriceMin", 300000);
                mParams.put("carPriceMax", 500000);
                break;
            case R.id.price_50_100:
                index = 7;
                priceParams.put(PRICE_BTN_INDEX, index);
                mParams.put("carPriceMin", 500000);
                mParams.put("carPriceMax", 1000000);
                break;
            // The top band has no upper bound, so carPriceMax is sent empty.
            case R.id.price_100_up:
                index = 8;
                priceParams.put(PRICE_BTN_INDEX, index);
                mParams.put("carPriceMin", 1000000);
                mParams.put("carPriceMax", "");
                break;
            // No limit sends both ends empty; its index, 9, is the last label, "0 ~ 100+".
            case R.id.price_buxian:
                index = 9;
                priceParams.put(PRICE_BTN_INDEX, index);
                mParams.put("carPriceMin", "");
                mParams.put("carPriceMax", "");
                break;
            default:
                break;
        }

        mParams.put("carPriceParams", priceParams);

        priceContentAnimation();
        iniPriceBtnStatus();
        getFilterCarsNum(mParams);
    }

    //变速箱布局
    @SuppressWarnings("unchecked")
    public void initTransmView() {
        if (mParams != null && mParams.get("carTransmissionParams") != null) {
            transmissionParams = (Map<String, Object>) mParams.get("carTransmissionParams");
        } else {
            transmissionParams = new HashMap<String, Object>();
            // View.NO_ID marks "no transmission chosen"; no real button id equals it.
            transmissionParams.put(TRANSM_BTN_INDEX, View.NO_ID);
        }

        // Tapping the chosen transmission again clears it, and tapping the other one switches to
        // it. TRANSMISSION_ONE sends transmissionType 1 and TRANSMISSION_TWO sends 2.
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(TLFilterActivity.this, "filter_trans");

                // The key may already have been removed by an earlier deselect, hence the null
                // check. Removing it leaves the map empty, which initTransmBtnStatus draws as both
                // off. The map was put into mParams when it was chosen, so the removal is seen
                // there too.
                if (transmissionParams.get(TRANSM_BTN_INDEX) != null && v.getId() == (Integer) transmissionParams.get(TRANSM_BTN_INDEX)) {
                    transmissionParams.remove(TRANSM_BTN_INDEX);
                    mParams.remove("transmissionType");
                    initTransmBtnStatus();
                    getFilterCarsNum(mParams);
                    return;
                }
                transmissionParams.put(TRANSM_BTN_INDEX, v.getId());
                if (v.getId() == R.id.TRANSMISSION_ONE) {

                    mParams.put("transmissionType", 1);
                } else {
                    mParams.put("transmissionType", 2);
                }


                initTransmBtnStatus();
                // Stored after the redraw; the first choice is what puts a newly made map into
                // mParams.
                mParams.put("carTransmissionParams", transmissionParams);
                getFilterCarsNum(mParams);


            }
        };
        transmissionOne.setOnClickListener(onClickListener);
        transmissionTwo.setOnClickListener(onClickListener);
        initTransmBtnStatus();
    }

    /**
     * Draws the two buttons from transmissionParams, reusing the first button's top icon bounds
     * for both so swapped icons keep their size. Only an id equal to one of the two buttons lights
     * it; every other case draws both off.
     */
    public void initTransmBtnStatus() {
        //获取AT MT的矩形边界，为重绘图表准备的
        Drawable drawable = transmissionOne.getCompoundDrawables()[1];
        Rect rect = drawable.getBounds();
        // An empty map or the View.NO_ID marker leaves both buttons in the off state.
        if (transmissionParams != null && transmissionParams.keySet().size() >= 1
                && (Integer) transmissionParams.get(TRANSM_BTN_INDEX) != View.NO_ID) {
            //id变量中含有AT游标按钮的id号
            int id = (Integer) transmissionParams.get(TRANSM_BTN_INDEX);
            if (id == R.id.TRANSMISSION_ONE) {
                drawable = getResources().getDrawable(R.drawable.list_filter_at_on);
                drawable.setBounds(rect);
                transmissionOne.setCompoundDrawables(null, drawable, null, null);
                drawable = getResources().getDrawable(R.drawable.list_filter_mt_off);
                drawable.setBounds(rect);
                transmissionTwo.setCompoundDrawables(null, drawable, null, null);
            } else if (id == R.id.TRANSMISSION_TWO) {
                drawable = getResources().getDrawable(R.drawable.list_filter_mt_on);
                drawable.setBounds(rect);
                transmissionTwo.setCompoundDrawables(null, drawable, null, null);
                drawable = getResources().getDrawable(R.drawable.list_filter_at_off);
                drawable.setBounds(rect);
                transmissionOne.setCompoundDrawables(null, drawable, null, null);
            } else {
                // A saved id matching neither button draws both off.
                drawable = getResources().getDrawable(R.drawable.list_filter_at_off);
                drawable.setBounds(rect);
                transmissionOne.setCompoundDrawables(null, drawable, null, null);
                drawable = getResources().getDrawable(R.drawable.list_filter_mt_off);
                drawable.setBounds(rect);
                transmissionTwo.setCompoundDrawables(null, drawable, null, null);
            }
        } else {
            drawable = getResources().getDrawable(R.drawable.list_filter_at_off);
            drawable.setBounds(rect);
            transmissionOne.setCompoundDrawables(null, drawable, null, null);
            drawable = getResources().getDrawable(R.drawable.list_filter_mt_off);
            drawable.setBounds(rect);
            transmissionTwo.setCompoundDrawables(null, drawable, null, null);
        }

    }


    /**
     * Starts a count request, then turns the reset control orange after 100 ms. resetFilter posts
     * its own color at 200 ms on the same handler, so after a reset that color is the one that
     * stays.
     */
    public void getFilterCarsNum(Map<String, Object> params) {

        FilterCarsNum(params);
        setRestFilterBtnColor();


    }

    public void setRestFilterBtnColor() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetFilterBtn.setTextColor(getResources().getColor(R.color.tl_orange));
                resetFilterBtn.postInvalidate();
            }
        }, 100);
    }

    /**
     * Builds the request URL in FilterCarsNum; onCreate fetches it from the IoC container.
     */
    private CarDao carDao;
    /**
     * One NetTask instance serves every count request. A successful reply writes
     * data.page.totalNumber into the button label, while a failed one shows a short error toast
     * and keeps the old label. Both a reply and a cancel clear TaskIsRunning.
     */
    private NetTask task = new NetTask(this) {
        @Override
        public void doInUI(Response response, Integer transfer) {
            TaskIsRunning = false;
            if (!response.isSuccess()) {
                Toast.makeText(TLFilterActivity.this, "网络异常，筛选失败!", Toast.LENGTH_SHORT).show();
            } else {
                // Reads the total as an int from the reply's data.page.totalNumber path.
                carFilterNum = response.modelFrom(int.class, "data.page.totalNumber");

                setFilterGoListBtnText(carFilterNum);
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            TaskIsRunning = false;
        }
    };

    /**
     * True from the moment a request is sent until its reply or cancel arrives; FilterCarsNum
     * reads it to decide whether to cancel.
     */
    private boolean TaskIsRunning = false;

    /**
     * Cancels the previous request while it is still running, then sends a fresh GET for page 1
     * with all current filters and marks it as running.
     */
    public void FilterCarsNum(Map<String, Object> params) {
        if (TaskIsRunning && netProxy != null) {
            netProxy.cancel(true);
        }

        netProxy = new NetProxy(carDao.formatUrl("app/thumbelina/carListAction/list.json"));
        netProxy.addParam("pageIndex", 1);
        // Only totalNumber is read from the reply, so the cars on the page are not used.
        netProxy.addParam("pageSize", 2);
        netProxy.addParams(params);
        netProxy.doGet(task);
        TaskIsRunning = true;

    }

    /**
     * Hands mParams back to MainActivity whenever the screen leaves the foreground, so the choices
     * are kept even without back or submit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("filterActivity");
        MobclickAgent.onPause(this);
        MainActivity.setmParams(mParams);
    }


    /**
     * Drops every choice by giving each section and mParams new empty maps, so the map from
     * MainActivity is no longer changed here; the new one is handed back on pause, back or submit.
     * The reset asks for the unfiltered count at once. After 200 ms it redraws every section from
     * the empty maps, and iniYearMileView attaches the seek bar listeners again.
     */
    public void resetFilter(View v) {

        brandParams = new HashMap<String, Object>();
        milesParams = new HashMap<String, Object>();
        modelParams = new HashMap<String, Object>();
        priceParams = new HashMap<String, Object>();
        transmissionParams = new HashMap<String, Object>();
        yearsParams = new HashMap<String, Object>();
        // Listeners read these fields when they run, so later choices go into the new maps.
        mParams = new HashMap<String, Object>();
        handler = new Handler();
        getFilterCarsNum(mParams);
        // transmissionParams is left empty, without the View.NO_ID marker. initTransmBtnStatus
        // draws an empty map as both off, and the click handler's null check covers the missing
        // key.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                iniBrandItem();
                iniModelBtnStatus();
                iniPriceBtnStatus();
                yearSeek = (RangeSeekBar) findViewById(R.id.FILTER_YEAR_SEEK);
                mileAgeSeek = (RangeSeekBarOneButton) findViewById(R.id.FILTER_MILEAGE_SEEK);
                iniYearMileView();
                yearSeek.postInvalidate();
                mileAgeSeek.postInvalidate();
                initTransmBtnStatus();
            }
        }, 200);

        // Posted after the 100 ms orange change from getFilterCarsNum, so this color is the one
        // left showing.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                resetFilterBtn.setTextColor(getResources().getColor(R.color.tl_carlist_tab));
                resetFilterBtn.postInvalidate();
            }
        }, 200);


    }

    /**
     * Hands the filters back before leaving; onBackPressed then records the cancel event.
     */
    public void filterGoBack(View v) {
        MainActivity.setmParams(mParams);
        onBackPressed();
    }

    /**
     * super finishes the activity, and the transition override right after it replaces the exit
     * animation with a slide out.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MobclickAgent.onEvent(TLFilterActivity.this, "filter_cancel");
        overridePendingTransition(0, R.anim.activity_slide_out_from_top);
    }

    /**
     * Sets RESULT_OK for the caller, hands the filters back and closes; unlike back, no custom
     * exit animation is set.
     */
    public void filterGoList(View v) {
        setResult(RESULT_OK);
        MainActivity.setmParams(mParams);
        MobclickAgent.onEvent(TLFilterActivity.this, "filter_submit");
        finish();
    }

    /**
     * The bottom buttons are hidden while a panel is open and shown again when it closes.
     */
    public void bottomBtnVisible() {
        filterGoListBtn.setVisibility(View.VISIBLE);
        filterBack.setVisibility(View.VISIBLE);
        findViewById(R.id.filter_go_jiantou).setVisibility(View.VISIBLE);
    }

    public void bottomBtnGone() {
        filterGoListBtn.setVisibility(View.GONE);
        filterBack.setVisibility(View.GONE);
        findViewById(R.id.filter_go_jiantou).setVisibility(View.GONE);
    }

    /**
     * Asks for a fresh count whenever saved filters exist, replacing the total passed in the
     * intent; with no filters that total stays.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("filterActivity");
        MobclickAgent.onResume(this);
        if (mParams != null && mParams.keySet().size() > 0) {
            getFilterCarsNum(mParams);
        }
        super.onResume();
    }

    /**
     * Fetches the existing brands, caches them on the application and rebuilds the brand data,
     * which the brand list and the index bar are then given. A failed reply leaves everything
     * unchanged.
     */
    public void brandListEmptyPrevent() {
        // The reply arrives after onCreate has run initBrandView, so by then the brand list
        // already has an adapter on an empty list.
        CarListDao carListDao = IocContainer.getShare().get(CarListDao.class);
        carListDao.listExistBrandsDialog(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    listExistBrands = new ArrayList<BrandLetterModel>();
                    List<BrandLetterModel> arrayListTemp = response.listFrom(
                            BrandLetterModel.class, "data.brands");
                    listExistBrands.addAll(arrayListTemp);
                    ((TLApplication) getApplication()).setExistbrandModels(listExistBrands);
                    // initBrandData assigns a new brandNodeLists, so both the adapter and the
                    // letter index built on the old list are replaced.
                    initBrandData();
                    listBrands.setAdapter(new GroupBrandAdapter(TLFilterActivity.this, brandNodeLists));
                    quickAlphabeticBar.setAlphaIndexer(brandNodeLists);
                }
            }
        });

    }


    /**
     * Gives ObjectAnimator an int "height" property. ofInt(wrapper, "height", ...) calls setHeight
     * on each frame, which writes the view's layout-params height and asks for a layout. getHeight
     * reads that same layout value, not the measured height, so the view must already have layout
     * params.
     */
    private class ViewWrapper {

        private View mTarget;

        public ViewWrapper(View target) {
            mTarget = target;
        }

        public int getHeight() {
            return mTarget.getLayoutParams().height;
        }

        public void setHeight(int height) {
            mTarget.getLayoutParams().height = height;
            mTarget.requestLayout();
        }
    }

}
