/*
 * Lets a user pick car series, brands, a price range, a year range and a body shape, and saves
 * these conditions to the server. onCreate sizes a head container and a footer container, loads
 * the stored conditions through ConsultDao into the static consultStatedModel, and shows
 * MainFragment above FootMainFragment once they arrive. MainFragment's transTo swaps in
 * SeriesFragment, BrandFragment or PriceFragment; each of these writes its choice into
 * consultStatedModel and swaps MainFragment back. All pages share state through static fields: the
 * model, the selection lists and their cached copies, the fragment instances, requestCode and the
 * saved wheel positions. FootMainFragment's save button sends the model through saveCondition and
 * closes the activity, returning a result or opening MainActivity depending on requestCode.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.lanvitor.android.framework.activity.BaseActivity;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.TLConstant;
import com.lanvitor.thumbelina.app.dao.CarListDao;
import com.lanvitor.thumbelina.app.dao.ConsultDao;
import com.lanvitor.thumbelina.app.model.BrandLetterModel;
import com.lanvitor.thumbelina.app.model.BrandNodeModel;
import com.lanvitor.thumbelina.app.model.ConsultStatedModel;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.adapter.BrandGridAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.BrandSlectedAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.CarModelGridAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.GiftBrandAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.GroupBrandAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.GroupSeriesAdapter;
import com.lanvitor.thumbelina.app.ui.custom.AdapterGridView;
import com.lanvitor.thumbelina.app.ui.custom.AdapterGridViewClickBlank;
import com.lanvitor.thumbelina.app.ui.custom.QuickAlphabeticBar;
import com.lanvitor.thumbelina.app.ui.custom.RangeSeekBar;
import com.lanvitor.thumbelina.app.utils.ImageTools;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ function 智能导购卡活动
 */
public class GiftCardActivity extends BaseActivity {
    /**
     * Request for the stored conditions. Its doInUI sends loadCondition again with this same
     * object after each failed response, so it has to be kept in a field.
     */
    private NetTask task;

    /**
     * 控制智能导购卡-品牌选择的fragment是否显示
     */
    public static boolean showBrandSettgingDialog;

    /**
     * Targets for MainFragment.transTo. Any other value reaches the default branch and changes
     * nothing.
     */
    public static final int TransToSeries = 10001;
    public static final int TransToBrands = 10002;
    public static final int TransToPrice = 10003;
    public static final int TransToMain = 10000;

    /**
     * Set in onCreate to the activity's base context. The footer adapter in FootBrandFragment, the
     * footer's 425dp slide and the refresh broadcast in FootMainFragment all use it.
     */
    private static Context context;
    /**
     * 左侧列表按字母排序的品牌数据项
     */
    public static List<BrandLetterModel> listExistBrands;

    /**
     * 已选车系数据项
     */
    public static List<BrandNodeModel> selectedSeriesNode = new ArrayList();
    /**
     * 已选车系数据项(缓存用)
     */
    public static List<BrandNodeModel> prevListSeriesNode;

    /**
     * 已选品牌数据项
     */
    public static List<BrandNodeModel> selectedBrandNode = new ArrayList();
    /**
     * 已选品牌数据项(缓存用)
     */
    public static List<BrandNodeModel> prevListBrandNode;

    /**
     * Conditions being edited. They are assigned only in the load callback in onCreate, which uses
     * a new empty model when the response holds none. Every page reads this model while building
     * its view, which is why the first pages are added from that callback.
     */
    public static ConsultStatedModel consultStatedModel;
    /**
     * 主框
     **/
    private static RelativeLayout rootFrameLayout;
    private Display display;
    /**
     * screenWidth reaches SeriesFragment through its arguments and fixes where the series panel
     * rests and where it hides.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Static so the nested fragments can animate them. FootBrandFragment looks both up again from
     * rootFrameLayout when its view is built.
     */
    private static FrameLayout viewContainerHead;
    private static FrameLayout viewContainerBottom;

    /**
     * The fragment instances are created once in onCreate and reused by every transaction.
     * MainFragment, SeriesFragment and FootMainFragment also reassign their own field to
     * themselves when their view is built.
     */
    public static MainFragment mainFragment;// 车客意向选择主页面
    private static SeriesFragment seriesFragment; // 已选车系共用的子页面
    private static PriceFragment priceFragment; //选择价格的子页面
    private static BrandFragment brandFragment; // 已选品牌的子页面
    private static FootBrandFragment footBrandFragment; // 已选品牌（基础控制）
    private static FootMainFragment footMainFragment; // 车客页面按钮
    /**
     * Taken from the intent and defaulting to TLCommenConstant.FROM_MESSAGE. It decides the
     * back-key behaviour, whether the main footer shows a cancel button, how the price wheels are
     * placed, whether the model's prices are overwritten and what happens after a successful save.
     */
    private static int requestCode;

    /**
     * Resolved from the shared IocContainer when the class loads, so the container must already
     * hold a ConsultDao at that point.
     */
    private static ConsultDao consultDao = IocContainer.getShare().get(ConsultDao.class);

    /**
     * Created by FootBrandFragment.onCreateView. SeriesFragment.notifyAllDataChanged refreshes it,
     * so that footer's view must exist before the call.
     */
    private static BrandSlectedAdapter brandSlectedAdapter;
    /**
     * Double-back state for exit(). It is true for two seconds after the first press, until
     * mHandler clears it.
     */
    private static boolean isExit = false;

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Builds the layout, sizes the two containers, starts loading the stored conditions and
     * creates every page. The first page is added by task's callback rather than here, once the
     * model is loaded.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept in a static field so FootBrandFragment can find both containers again from its own
        // onCreateView.
        rootFrameLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_gift_card, null);
        setContentView(rootFrameLayout);
        context = getBaseContext();
        // Without the extra, the activity takes the FROM_MESSAGE path.
        requestCode = getIntent().getIntExtra("gift_requestCode", TLCommenConstant.FROM_MESSAGE);
        /**
         * 左/右 - 价格滚轮记忆位置缓存
         */
        leftItem = getIntent().getIntExtra("left", 8);
        rightItem = getIntent().getIntExtra("right", 14);
        // The defaults 0 and BUY_INFO_MAX_PRICE are the same values PriceFragment saves for its
        // first left item and its last right item. On the non-FROM_MESSAGE path, MainFragment
        // copies these fields into the model.
        leftPrice = getIntent().getIntExtra("leftPrice", 0);
        rightPrice = getIntent().getIntExtra("rightPrice", TLCommenConstant.BUY_INFO_MAX_PRICE);


        // true means the footer sits in its resting place. FootBrandFragment's list slides the
        // footer up and clears the flag; SeriesFragment's touch listener slides it back and sets
        // the flag again.
        showBrandSettgingDialog = true;

        // These two slots are what every page transaction targets: editing pages go in
        // GITF_MAIN_CONTAINER and footers go in GITF_MAIN_FOOTER.
        viewContainerBottom = (FrameLayout) rootFrameLayout.findViewById(R.id.GITF_MAIN_FOOTER);
        viewContainerHead = (FrameLayout) rootFrameLayout.findViewById(R.id.GITF_MAIN_CONTAINER);

        // The footer overlaps the head container, so it is raised in z-order to draw above it and
        // receive touches first.
        viewContainerBottom.bringToFront();
        viewContainerBottom.setFocusable(true);


        display = this.getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        setScreenWidth(display.getWidth());

        final RelativeLayout.LayoutParams lpHead = (RelativeLayout.LayoutParams) viewContainerHead.getLayoutParams();
        // The head takes 70% of the screen plus 30dp. On a 1920px screen that is 1344px plus 30dp.
        lpHead.height = screenHeight * 7 / 10 + ImageTools.dip2px(this, 30);
        viewContainerHead.setLayoutParams(lpHead);

        final RelativeLayout.LayoutParams lpBottom = (RelativeLayout.LayoutParams) viewContainerBottom.getLayoutParams();
        // The footer is 80% of the screen tall. On a 1920px screen that is 1536px.
        lpBottom.height = screenHeight * 4 / 5;
        System.out.println("screenHeight " + screenHeight + " lpBottom.height " + lpBottom.height);
        // A bottom margin of minus 70% pushes the footer below the screen edge, so only about a
        // tenth of the screen shows it. With 1920px, 1344px of the 1536px footer is hidden and
        // 192px stays visible. The -425dp slide in FootBrandFragment reveals more of it.
        lpBottom.setMargins(ImageTools.dip2px(this, 12), 0, ImageTools.dip2px(this, 12), -(screenHeight * 7 / 10));
        lpBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewContainerBottom.setLayoutParams(lpBottom);
        System.out.println("screenHeight  MarginBottom " + ImageTools.dip2px(this, -(screenHeight * 65 / 100)));
        // The pages are added only from this callback, after the model exists, because
        // MainFragment reads consultStatedModel while building its view.
        task = new NetTask(this) {
            @Override
            public void doInUI(final Response response, final Integer transfer) {
                // 用户回调失败后重新回调条件存在的判断，第一次进入时会条用到
                if (response.isSuccess()) {
                    // The model is read from the data.consult path. A missing model becomes a new
                    // empty one, so the pages can call its getters.
                    consultStatedModel = response.modelFrom(ConsultStatedModel.class, "data.consult");
                    if (consultStatedModel == null) {
                        consultStatedModel = new ConsultStatedModel();
                    }
                    // When savedInstanceState is not null, the fragment manager restores the pages
                    // itself, so adding them here would place a second copy in each slot.
                    if (savedInstanceState == null) {
                        GiftCardActivity.this.getFragmentManager().beginTransaction()
                                .add(R.id.GITF_MAIN_CONTAINER, mainFragment)
                                .commit();
                        GiftCardActivity.this.getFragmentManager().beginTransaction()
                                .add(R.id.GITF_MAIN_FOOTER, footMainFragment)
                                .commit();
                    }
                } else {
                    // On failure the user is told and the same request is sent again, so loading
                    // repeats until a response succeeds.
                    Toast.makeText(GiftCardActivity.this, "网络异常，继续加载中!", Toast.LENGTH_SHORT).show();
                    consultDao.loadCondition(GiftCardActivity.this.task);
                }
            }
        };
        /**
         * 直接跳转到此页面如何避免空异常出现
         */
        try {
            // Takes a copy of the brands stored on the application. If none are stored, copying
            // null throws NullPointerException; that is caught and also leads to
            // brandListEmptyPrevent fetching the brands from the server.
            if (((TLApplication) getApplication()) == null) {
                brandListEmptyPrevent();
            } else {
                listExistBrands = new ArrayList(((TLApplication) getApplication()).getExistbrandModels());
            }
        } catch (NullPointerException e) {
            brandListEmptyPrevent();
        }
        // Sent before the fragments below are created. The callback adds mainFragment and
        // footMainFragment, which are assigned in the next lines.
        consultDao.loadCondition(task);
        // 导购卡 - 底部已经选择品牌的Tab控件
        footBrandFragment = new FootBrandFragment();
        footMainFragment = new FootMainFragment();
        mainFragment = new MainFragment();
        // SeriesFragment builds its lists in its constructor from listExistBrands, so it only sees
        // what is loaded at this moment. If the brands are still coming from the network,
        // initBrandData throws and catches the exception, leaving brandNodeLists empty and
        // brandNodeMaps null; the page then builds them again when it is shown.
        seriesFragment = new SeriesFragment();
        brandFragment = new BrandFragment();
        priceFragment = new PriceFragment();
        // SeriesFragment reads screenWidth from these arguments in onCreateView to place its
        // sliding series panel.
        Bundle bundle = new Bundle();
        bundle.putInt("screenWidth", screenWidth);
        seriesFragment.setArguments(bundle);
    }

    @Override
    protected void onResume() {
        // Page tracking starts here and is closed by the matching onPageEnd and onPause calls in
        // onPause.
        MobclickAgent.onPageStart("GiftCardActivity");
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("GiftCardActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Linear scan of selectedBrandNode that matches by code rather than by object, so a node built
     * elsewhere with the same code counts as selected. An empty selection returns false.
     */
    public static boolean isBrandContain(String code) {
        boolean isContain = false;
        for (BrandNodeModel brandNodeModel : selectedBrandNode) {
            if (brandNodeModel.getCode().equals(code)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Removes the selected brand whose code matches targetNode's code. The loop keeps the last
     * match and remove(Object) then takes out one entry, so at most one entry goes per call even
     * when codes repeat. Removal happens after the loop because removing from the list while its
     * iterator is open would throw ConcurrentModificationException.
     */
    public static void removeBrand(BrandNodeModel targetNode) {
        BrandNodeModel prevNode = null;
        Iterator<BrandNodeModel> iterator = selectedBrandNode.iterator();
        while (iterator.hasNext()) {
            BrandNodeModel brandNodeModel = iterator.next();
            if (brandNodeModel.getCode().equals(targetNode.getCode())) {
                prevNode = brandNodeModel;
            }
        }
        if (prevNode != null) {
            selectedBrandNode.remove(prevNode);
        }
    }

    @Override
    public void onBackPressed() {
        // Off the FROM_MESSAGE path, back needs a second press. On the FROM_MESSAGE path it
        // behaves normally and closes this page.
        if (requestCode != TLCommenConstant.FROM_MESSAGE) {
            exit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The first press shows a prompt and schedules mHandler to clear isExit after 2000ms. A second
     * press inside that window sends the local quit broadcast and finishes. Presses at 0ms and
     * 1500ms exit; presses at 0ms and 2500ms only show the prompt again.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent quitIntent = new Intent("com.lanvitor.app.yushou.quitbroadcast");
            LocalBroadcastManager.getInstance(this).sendBroadcast(quitIntent);
            finish();
        }
    }

    /**
     * Receives only the delayed message from exit(), and any message it gets clears isExit.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Summary page. It shows the chosen series and brands as grids, the price range, a year range
     * bar and a body shape grid, and opens the editing pages through transTo. It reads and writes
     * consultStatedModel directly.
     */
    public static class MainFragment extends Fragment {
        private TextView txvSeriesMore;
        private TextView txvBrandMore;

        private RangeSeekBar<Integer> licenseYearSeekBar;


        private AdapterGridView girdShapes;
        private BrandGridAdapter brandAdapter;
        private CarModelGridAdapter carModelGridAdapter;
        private View rowSeries;
        private View rowPrice;
        private View rowBrand;
        private AdapterGridViewClickBlank girdSeries;
        private AdapterGridViewClickBlank girdBand;
        private BrandGridAdapter seriesAdapter;

        private TextView txvPrice;

        private View holderSeriesEmpty;
        private View holderBrandEmpty;


        /**
         * Refreshes the page after an editing page saves. Each grid is shown together with its
         * More link when the model has entries, and replaced by its empty placeholder otherwise.
         * Copying the prices into the static leftPrice and rightPrice keeps the saved range when
         * onCreateView later rewrites the model from those fields on the non-FROM_MESSAGE path.
         */
        public void notifyAllDataChanged() {
            if (consultStatedModel.getSeries().size() > 0) {
                holderSeriesEmpty.setVisibility(View.GONE);
                girdSeries.setVisibility(View.VISIBLE);
                txvSeriesMore.setVisibility(View.VISIBLE);
            } else {
                holderSeriesEmpty.setVisibility(View.VISIBLE);
                girdSeries.setVisibility(View.GONE);
                txvSeriesMore.setVisibility(View.GONE);
            }

            seriesAdapter.setNodeModels(consultStatedModel.getSeries());
            seriesAdapter.notifyDataSetChanged();

            if (consultStatedModel.getBrand().size() > 0) {
                holderBrandEmpty.setVisibility(View.GONE);
                girdBand.setVisibility(View.VISIBLE);
                txvBrandMore.setVisibility(View.VISIBLE);
            } else {
                holderBrandEmpty.setVisibility(View.VISIBLE);
                girdBand.setVisibility(View.GONE);
                txvBrandMore.setVisibility(View.GONE);
            }

            brandAdapter.setNodeModels(consultStatedModel.getBrand());
            brandAdapter.notifyDataSetChanged();

            if (consultStatedModel.getMinPrice() != null && consultStatedModel.getMaxPrice() != null) {
                txvPrice.setText(consultStatedModel.getMinPriceDisplay() + "~" + consultStatedModel.getMaxPriceDisplay());
                leftPrice = consultStatedModel.getMinPrice();
                rightPrice = consultStatedModel.getMaxPrice();
            }
        }

        /**
         * Swaps the page in GITF_MAIN_CONTAINER and sets a matching footer. The series page gets
         * FootBrandFragment; the brand and price pages remove the footer, and their own buttons
         * add footMainFragment back when they return.
         */
        private void transTo(int target) {
            switch (target) {
                case TransToMain:
                    mainFragment.getFragmentManager().beginTransaction()
                            .replace(R.id.GITF_MAIN_CONTAINER, mainFragment)
                            .replace(R.id.GITF_MAIN_FOOTER, footMainFragment).commit();
                    break;
                case TransToSeries:
                    // 先转到已选车系
                    mainFragment.getFragmentManager().beginTransaction()
                            .replace(R.id.GITF_MAIN_CONTAINER, seriesFragment)
                            .replace(R.id.GITF_MAIN_FOOTER, footBrandFragment).commit();
                    // 选择车系
                    selectedSeriesNode = consultStatedModel.getSeries();
                    // Together with the series assignment just above, this makes the selection
                    // lists the model's own lists rather than copies, so each tap on the series
                    // page changes the model at once. SeriesFragment keeps copies, taken in its
                    // onCreateView, for its cancel button.
                    selectedBrandNode = consultStatedModel.getBrand();
                    break;
                case TransToBrands:
                    // 先转到已选品牌
                    mainFragment.getFragmentManager().beginTransaction()
                            .replace(R.id.GITF_MAIN_CONTAINER, brandFragment)
                            .remove(footMainFragment).commit();
                    break;
                case TransToPrice:
                    // 先转到选择价格
                    mainFragment.getFragmentManager().beginTransaction()
                            .replace(R.id.GITF_MAIN_CONTAINER, priceFragment)
                            .remove(footMainFragment).commit();
                    break;
                default:
                    break;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_gift_card, container, false);
            // The page on screen is the one the others return to, also when the fragment manager
            // has restored it after a rotation.
            mainFragment = this;
            rowSeries = rootView.findViewById(R.id.GIFT_ROW_SERIES);
            rowPrice = rootView.findViewById(R.id.GIFT_ROW_PRICE);
            rowBrand = rootView.findViewById(R.id.GIFT_ROW_BRAND);
            txvSeriesMore = (TextView) rootView.findViewById(R.id.GIFT_HOLDER_SERIES_MORE);
            txvBrandMore = (TextView) rootView.findViewById(R.id.GIFT_HOLDER_BRAND_MORE);
            licenseYearSeekBar = (RangeSeekBar<Integer>) rootView.findViewById(R.id.GIFT_YEAR_SEEK);
            // A saved year is applied only when it appears in RangeSeekBar.years. A value outside
            // that list leaves that end of the bar at its default.
            List<String> years = Arrays.asList(RangeSeekBar.years);

            if (consultStatedModel.getYearMin() != null && years.contains(consultStatedModel.getYearMin())) {
                licenseYearSeekBar.setSelectedMinValue(Integer.valueOf(consultStatedModel.getYearMin()));
            }

            if (consultStatedModel.getYearMax() != null && years.contains(consultStatedModel.getYearMax())) {
                licenseYearSeekBar.setSelectedMaxValue(Integer.valueOf(consultStatedModel.getYearMax()));
            }

            // Nothing is stored while dragging. The model takes the new years, as strings, only
            // when the finger lifts.
            licenseYearSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                }

                @Override
                public void onFingerUp(Integer minValue, Integer maxValue) {
                    MobclickAgent.onEvent(getActivity(), "matcher_year");
                    consultStatedModel.setYearMin(minValue.toString());
                    consultStatedModel.setYearMax(maxValue.toString());
                }
            });
            holderSeriesEmpty = rootView.findViewById(R.id.GIFT_HOLDER_SERIES_EMPTY);
            holderBrandEmpty = rootView.findViewById(R.id.GIFT_HOLDER_BRAND_EMPTY);

            // 已选车系
            girdSeries = (AdapterGridViewClickBlank) rootView.findViewById(R.id.GIFT_MAIN_SERIES);
            seriesAdapter = new BrandGridAdapter(false, consultStatedModel.getSeries());
            girdSeries.setAdapter(seriesAdapter);

            // Every series control opens the same series page: the empty placeholder, the row, the
            // More link and any grid item.
            holderSeriesEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transTo(TransToSeries);
                }
            });
            rowSeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transTo(TransToSeries);
                }
            });

            txvSeriesMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transTo(TransToSeries);
                }
            });

            girdSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    transTo(TransToSeries);
                }
            });

            // The initial visibility follows the model. With series present, the placeholder hides
            // and the grid shows; with none, only More is hidden and the rest keeps its layout
            // visibility.
            if (consultStatedModel.getSeries() != null && consultStatedModel.getSeries().size() > 0) {
                holderSeriesEmpty.setVisibility(View.GONE);
                girdSeries.setVisibility(View.VISIBLE);
            } else {
                txvSeriesMore.setVisibility(View.GONE);
            }

            // 已选品牌
            girdBand = (AdapterGridViewClickBlank) rootView.findViewById(R.id.GIFT_MAIN_BRANDS);
            brandAdapter = new BrandGridAdapter(false, consultStatedModel.getBrand());
            if (selectedBrandNode == null || selectedBrandNode.size() == 0) {
                if (prevListBrandNode != null) {
                    prevListBrandNode.size();
                }
            } else {
                selectedBrandNode.size();
            }


            girdBand.setAdapter(brandAdapter);
            // Every brand control opens the brand page, and the footer is removed while it is
            // open.
            girdBand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    transTo(TransToBrands);
                }
            });

            // 已选品牌More监听
            txvBrandMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transTo(TransToBrands);
                }
            });

            if (consultStatedModel.getBrand() != null && consultStatedModel.getBrand().size() > 0) {
                holderBrandEmpty.setVisibility(View.GONE);
                girdBand.setVisibility(View.VISIBLE);
            } else {
                txvBrandMore.setVisibility(View.GONE);
            }

            // 监听
            holderBrandEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transTo(TransToBrands);
                }
            });


            rowBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transTo(TransToBrands);
                }
            });

            // 报价置换
            txvPrice = (TextView) rootView.findViewById(R.id.GIFT_MAIN_PRICE);

            // Off the FROM_MESSAGE path, the model's prices are overwritten from the static
            // fields. These hold the intent extras at first and later the range copied by
            // notifyAllDataChanged. On the FROM_MESSAGE path the loaded prices stay as they are.
            if (requestCode != TLCommenConstant.FROM_MESSAGE) {
                consultStatedModel.setMinPrice(leftPrice);
                consultStatedModel.setMaxPrice(rightPrice);
            }

            // The range text appears only when both ends are set, and it uses the model's own
            // display strings.
            if (consultStatedModel.getMinPrice() != null && consultStatedModel.getMaxPrice() != null) {
                txvPrice.setText(consultStatedModel.getMinPriceDisplay() + "~" + consultStatedModel.getMaxPriceDisplay());
            }

            rowPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transTo(TransToPrice);
                }
            });
            // Tab
            girdShapes = (AdapterGridView) rootView.findViewById(R.id.GIFT_MAIN_CARMODEL);
            carModelGridAdapter = new CarModelGridAdapter();
            girdShapes.setAdapter(carModelGridAdapter);
            // Body shapes act as a single choice that can be cleared. With body [A], tapping B
            // gives [B], and tapping B again gives []. The list is created on the first tap when
            // the model has none.
            girdShapes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (consultStatedModel.getBody() == null) {
                        consultStatedModel.setBody(new ArrayList<String>());
                    }
                    // 用户点击时 顺手处理单选逻辑
                    if (consultStatedModel.getBody().contains(TLConstant.listCarShapes.get(position).getCode())) {
                        List<String> list = consultStatedModel.getBody();
                        list.remove(TLConstant.listCarShapes.get(position).getCode());
                        consultStatedModel.setBody(list);
                    } else {
                        List<String> list = consultStatedModel.getBody();
                        list.removeAll(list);
                        list.add(TLConstant.listCarShapes.get(position).getCode());
                        consultStatedModel.setBody(list);
                    }

                    MobclickAgent.onEvent(getActivity(), "matcher_type");
                    carModelGridAdapter.notifyDataSetChanged();
                }
            });
            return rootView;
        }
    }

    /**
     * Price range page with two wheels of 56 items each. The left wheel is 0万, 1万 to 49万, then 50万
     * to 100万 in steps of ten. The right wheel is 1万 to 49万, 50万 to 100万, and a last 不限 item. The
     * same index therefore names a higher value on the right: index 10 is 10万 on the left and 11万
     * on the right.
     */
    public static class PriceFragment extends Fragment {
        private Button btnCancel;
        private Button btnSave;

        private AbstractWheel priceLeftWheel;
        private AbstractWheel priceRightWheel;

        private List<String> priceLeft;
        private List<String> priceRight;

        private List<Integer> priceLeftInt;
        private List<Integer> priceRightInt;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_gift_price, container, false);
            btnCancel = (Button) rootView.findViewById(R.id.GIFT_BRANDS_CANCEL);
            btnSave = (Button) rootView.findViewById(R.id.GIFT_BRANDS_SAVE);

            priceLeft = new ArrayList<>();
            priceRight = new ArrayList<>();
            priceLeftInt = new ArrayList<>();
            priceRightInt = new ArrayList<>();

            // Each label i万 is stored as i*10000 in the parallel Int list. priceLeftInt ends with
            // 56 values and priceRightInt with 55.
            priceLeft.add("0万");
            priceLeftInt.add(0);
            for (int i = 1; i <= 49; i++) {
                priceLeft.add(i + "万");
                priceLeftInt.add(i * 10000);
                priceRight.add(i + "万");
                priceRightInt.add(i * 10000);
            }

            // Fifty to one hundred in steps of ten adds six items: 50, 60, 70, 80, 90 and 100.
            for (int i = 50; i <= 100; i += 10) {
                priceLeft.add(i + "万");
                priceLeftInt.add(i * 10000);
                priceRight.add(i + "万");
                priceRightInt.add(i * 10000);
            }
            // Only the right wheel ends with 不限. Its last index has no entry in priceRightInt, and
            // save maps it to BUY_INFO_MAX_PRICE.
            priceRight.add("不限");

            String[] priceLeftArray = new String[priceLeft.size()];
            String[] priceRightArray = new String[priceRight.size()];

            ArrayWheelAdapter<String> priceAdapterLeft = new ArrayWheelAdapter<String>(getActivity().getBaseContext(), priceLeft.toArray(priceLeftArray));
            ArrayWheelAdapter<String> priceAdapterRight = new ArrayWheelAdapter<String>(getActivity().getBaseContext(), priceRight.toArray(priceRightArray));


            priceLeftWheel = (AbstractWheel) rootView.findViewById(R.id.pirce_left);
            priceAdapterLeft.setItemResource(R.layout.wheel_text_centered_dark_back);
            priceAdapterLeft.setItemTextResource(R.id.text);
            priceLeftWheel.setVisibleItems(8);
            priceLeftWheel.setViewAdapter(priceAdapterLeft);

            priceRightWheel = (AbstractWheel) rootView.findViewById(R.id.pirce_right);
            priceAdapterRight.setItemResource(R.layout.wheel_text_centered_dark_back);
            priceAdapterRight.setItemTextResource(R.id.text);
            priceRightWheel.setVisibleItems(8);
            priceRightWheel.setViewAdapter(priceAdapterRight);

            /***
             *  主页面回调再次进入时，缓存以下价格坐标
             */
            if (requestCode == TLCommenConstant.FROM_MESSAGE) {
                // On the 10101 path the wheels are placed from the saved prices. A maximum with no
                // entry in priceRightInt (10000000 for 不限) goes on the last item, 不限.
                priceLeftWheel.setCurrentItem(priceLeftInt.indexOf(consultStatedModel.getMinPrice()));
                int rightIndex = priceRightInt.indexOf(consultStatedModel.getMaxPrice());
                priceRightWheel.setCurrentItem(rightIndex < 0 ? priceRight.size() - 1 : rightIndex);
            } else {
                // On the other path the indexes come from the intent extras, or from the last
                // save on this page. They default to 8 (8万) on the left and 14 (15万) on the right.
                priceLeftWheel.setCurrentItem(leftItem);
                priceRightWheel.setCurrentItem(rightItem);
            }

            // When the left wheel stops below the right one's index, the right wheel is pulled up
            // to it, so the right index is never below the left. Because the lists are offset,
            // equal indexes still give a right price one step higher: both at index 49 mean 49万 to
            // 50万.
            priceLeftWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {

                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    if (priceRightWheel.getCurrentItem() < priceLeftWheel.getCurrentItem()) {
                        priceRightWheel.setCurrentItem(priceLeftWheel.getCurrentItem(), true);
                    }
                }
            });

            // Here the left wheel follows the right one down instead, so the wheel the user moved
            // last keeps its place.
            priceRightWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {

                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    if (priceRightWheel.getCurrentItem() < priceLeftWheel.getCurrentItem()) {
                        priceLeftWheel.setCurrentItem(priceRightWheel.getCurrentItem(), true);
                    }
                }
            });

            // Leaves the model untouched and returns to the main page. It uses add rather than
            // replace for the footer because transTo removed the footer on the way in.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().beginTransaction().replace(R.id.GITF_MAIN_CONTAINER, mainFragment).add(R.id.GITF_MAIN_FOOTER, footMainFragment).commit();
                }
            });
            // Index 0 on the left stays at 0 and the last right item stays at BUY_INFO_MAX_PRICE;
            // other indexes look up their Int lists. With left at 8 and right at 14, the model
            // gets 80000 and 150000. The indexes go to leftItem and rightItem, so the next visit
            // on the non-FROM_MESSAGE path reopens the wheels at the same place.
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "matcher_price");

                    int leftPrice = 0;
                    int rightPrice = TLCommenConstant.BUY_INFO_MAX_PRICE;

                    if (priceLeftWheel.getCurrentItem() != 0) {
                        leftPrice = priceLeftInt.get(priceLeftWheel.getCurrentItem());
                    }
                    if (priceRightWheel.getCurrentItem() != priceRight.size() - 1) {
                        rightPrice = priceRightInt.get(priceRightWheel.getCurrentItem());
                    }

                    consultStatedModel.setMinPrice(leftPrice);
                    consultStatedModel.setMaxPrice(rightPrice);
                    leftItem = priceLeftWheel.getCurrentItem();
                    rightItem = priceRightWheel.getCurrentItem();

                    // The main page refreshes before it is swapped back. Its notifyAllDataChanged
                    // also copies the new range into the static prices.
                    mainFragment.notifyAllDataChanged();
                    getFragmentManager().beginTransaction().replace(R.id.GITF_MAIN_CONTAINER, mainFragment).add(R.id.GITF_MAIN_FOOTER, footMainFragment).commit();

                }
            });
            return rootView;
        }
    }

    // 品牌列表选择处理
    public static class BrandFragment extends Fragment {
        private GiftBrandAdapter giftBrandAdapter;
        private Button btnSave;
        private Button btnCancel;
        private ListView ltvBrands;

        /**
         * Brand selection page. It points selectedBrandNode at the model's brand list, so changes
         * to selectedBrandNode change the model directly, and it keeps a copy in prevListBrandNode
         * for cancel.
         */
        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_gift_brands, container, false);
            ltvBrands = (ListView) rootView.findViewById(R.id.GIFT_BRANDS);
            btnCancel = (Button) rootView.findViewById(R.id.GIFT_BRANDS_CANCEL);
            btnSave = (Button) rootView.findViewById(R.id.GIFT_BRANDS_SAVE);

            selectedBrandNode = consultStatedModel.getBrand();
            prevListBrandNode = new ArrayList();
            prevListBrandNode.addAll(consultStatedModel.getBrand());
            giftBrandAdapter = new GiftBrandAdapter(listExistBrands);
            ltvBrands.setAdapter(giftBrandAdapter);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restoring in place keeps selectedBrandNode and the model pointing at one
                    // list, which now holds the entries from when the page opened. The footer is
                    // then added back, since transTo removed it.
                    consultStatedModel.getBrand().clear();
                    consultStatedModel.getBrand().addAll(prevListBrandNode);
                    getFragmentManager().beginTransaction().replace(R.id.GITF_MAIN_CONTAINER, mainFragment).add(R.id.GITF_MAIN_FOOTER, footMainFragment).commit();
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "matcher_brands");
                    // selectedBrandNode is already the model's list here, so this keeps it, and
                    // the main page is refreshed from it.
                    consultStatedModel.setBrand(selectedBrandNode);
                    mainFragment.notifyAllDataChanged();
                    getFragmentManager().beginTransaction().replace(R.id.GITF_MAIN_CONTAINER, mainFragment).add(R.id.GITF_MAIN_FOOTER, footMainFragment).commit();
                    final View giftCardView = inflater.inflate(R.layout.fragment_gift_card, null);
                    final TextView txvBrandMore = (TextView) giftCardView.findViewById(R.id.GIFT_HOLDER_BRAND_MORE);
                    txvBrandMore.bringToFront();
                }
            });
            return rootView;
        }
    }

    /**
     * Two-level picker. A letter-indexed brand list sits on the left, and a panel of the
     * last-tapped brand's series slides in from the right edge. Tapping a series toggles it in
     * selectedSeriesNode and adds its brand to selectedBrandNode, and every change refreshes this
     * page and FootBrandFragment's list. Save keeps the selection in the model; cancel puts back
     * copies taken when the view was built.
     */
    public static class SeriesFragment extends Fragment {

        private QuickAlphabeticBar quickAlphabeticBar;
        private Button btnCancel;
        private Button btnSave;
        /**
         * Base context of the hosting activity, set in onCreateView and used to convert the 425dp
         * slide into pixels.
         */
        private Context context;
        private TextView current_position;

        private ListView listBrands;
        private ListView listSeries;

        private GroupBrandAdapter groupBrandAdapter;
        private GroupSeriesAdapter groupSeriesAdapter;

        private RelativeLayout holderContainerTop;
        private RelativeLayout holderView;
        private RelativeLayout holderRightView;

        /**
         * Read from the arguments. The series panel rests at screenWidth minus 350dp and hides at
         * screenWidth.
         */
        private int screenWidth;
        // 品牌列表显示数据项集合
        private List<BrandNodeModel> brandNodeLists = null;
        /**
         * Maps a brand's name to its panel rows: for each sub-brand, a header node carrying its
         * name followed by that sub-brand's series. Lookups are by name, so brands sharing a name
         * share one entry, namely the one built last.
         */
        private Map<String, List<BrandNodeModel>> brandNodeMaps = null;
        /**
         * Position of the last brand row tapped, or -1 before any tap. The series panel shows that
         * brand's rows, and the panel's item clicks look the brand up by this index.
         */
        private int brandListPreClickIndex = -1;

        /**
         * The brand tree is built at construction from whatever listExistBrands holds then, and
         * again when the page is shown if the brands had not arrived by then.
         */
        public SeriesFragment() {
            initBrandData();
        }

        /**
         * Points the footer at selectedSeriesNode itself, then refreshes the footer, the series
         * panel and the brand list. brandSlectedAdapter is created by FootBrandFragment, so that
         * footer's view must already be built.
         */
        public void notifyAllDataChanged() {
            footBrandFragment.setListBrands(selectedSeriesNode);
            brandSlectedAdapter.notifyDataSetChanged();

            groupSeriesAdapter.setSelectedBrandList(selectedSeriesNode);
            groupSeriesAdapter.notifyDataSetChanged();


            groupBrandAdapter.setSelectedBrandList(selectedSeriesNode);
            groupBrandAdapter.notifyDataSetChanged();
        }


        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_gift_series, container, false);
            // As with MainFragment, the series page on screen is the one its footer refreshes.
            seriesFragment = this;
            screenWidth = getArguments().getInt("screenWidth", 0);
            // Builds the brand tree now if the build at construction failed because
            // listExistBrands had not yet been loaded.
            if (brandNodeMaps == null) {
                initBrandData();
            }
            holderContainerTop = (RelativeLayout) rootView.findViewById(R.id.GIFT_BRANDS_CONTAINER_TOP);
            groupBrandAdapter = new GroupBrandAdapter(this.getActivity().getBaseContext(), brandNodeLists);
            context = getActivity().getBaseContext();
            holderView = (RelativeLayout) rootView.findViewById(R.id.ITEM_BRAND_CONTENT);
            // The series panel is inflated without a parent and added to holderView only while it
            // is open. The brand click handler uses getParent() != null to tell whether the panel
            // is shown.
            holderRightView = (RelativeLayout) inflater.inflate(R.layout.sliding_gift_series, null);
            quickAlphabeticBar = (QuickAlphabeticBar) rootView.findViewById(R.id.FITTER_BRAND_SLIDINGBAR);
            current_position = (TextView) rootView.findViewById(R.id.FITTER_BRAND_ALPHA_CURRENT);
            btnCancel = (Button) rootView.findViewById(R.id.GIFT_BRANDS_CANCEL);
            btnSave = (Button) rootView.findViewById(R.id.GIFT_BRANDS_SAVE);
            listSeries = (ListView) holderRightView.findViewById(R.id.GIFT_BRAND_SERIESLIST);
            listBrands = (ListView) rootView.findViewById(R.id.GIFT_BRANDS);
            listBrands.setAdapter(groupBrandAdapter);
            groupSeriesAdapter = new GroupSeriesAdapter(SeriesFragment.this.getActivity());
            groupSeriesAdapter.setSelectedBrandList(consultStatedModel.getSeries());
            // These copies of the model's brands and series are what cancel restores.
            // prevListBrandNode is the same static field BrandFragment fills.
            prevListBrandNode = new ArrayList();
            prevListBrandNode.addAll(consultStatedModel.getBrand());
            prevListSeriesNode = new ArrayList();
            prevListSeriesNode.addAll(consultStatedModel.getSeries());
            listSeries.setAdapter(groupSeriesAdapter);

            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Row positions index the rows of the brand at brandListPreClickIndex. Only series
            // rows change the selection; header rows just refresh. A newly added series also adds
            // its brand once, while removing a series leaves its brand selected.
            listSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 添加车系
                    BrandNodeModel selectBrand = brandNodeLists.get(brandListPreClickIndex);
                    BrandNodeModel selectSeries = brandNodeMaps.get(selectBrand.getName()).get(position);
                    if (selectSeries.getType() == BrandNodeModel.NODE_TYPE_SERISES) {
                        if (selectedSeriesNode.contains(selectSeries)) {
                            selectedSeriesNode.remove(selectSeries);
                        } else {
                            selectedSeriesNode.add(selectSeries);
                            // 避免重复选择所属的品牌
                            if (!selectedBrandNode.contains(selectBrand)) {
                                selectedBrandNode.add(selectBrand);
                            }
                        }
                    }
                    notifyAllDataChanged();
                }
            });

            // Only brand rows react; letter headers are ignored. Tapping the brand whose panel is
            // open slides the panel out and removes it. With the panel closed, the tapped brand's
            // rows are loaded and the panel slides in over 200ms from screenWidth to screenWidth
            // minus 350dp. With the panel open for another brand, the tap only closes it, so a
            // further tap opens the new brand. The tapped position is recorded in every case.
            listBrands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                    int currentNoteType = brandNodeLists.get(position).getType();
                    if (currentNoteType == BrandNodeModel.NODE_TYPE_BRAND) {
                        if (brandListPreClickIndex == position && holderRightView.getParent() != null) {
                            // Removal waits for the animation to end, so the panel is seen sliding
                            // away. listSeries loses focus once the panel is gone.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(holderRightView, "translationX", screenWidth - ImageTools.dip2px(getActivity(), 350), screenWidth);
                            animator.setInterpolator(new LinearInterpolator());//set the interpolator
                            animator.setDuration(200);
                            animator.start();
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    holderView.removeView(holderRightView);
                                    listSeries.setFocusable(false);
                                }
                            });
                        } else {
                            if (holderRightView.getParent() == null) {
                                String brandName = brandNodeLists.get(position).getName();
                                List<BrandNodeModel> list = brandNodeMaps.get(brandName);
                                groupSeriesAdapter.setBrandNodeModels(list);
                                groupSeriesAdapter.notifyDataSetChanged();
                                listSeries.setFocusable(true);
                                holderView.addView(holderRightView, layoutParams);

                                ObjectAnimator animator = ObjectAnimator.ofFloat(holderRightView, "translationX", screenWidth, screenWidth - ImageTools.dip2px(getActivity(), 350));
                                animator.setInterpolator(new LinearInterpolator());
                                animator.setDuration(200);
                                animator.start();

                            } else {
                                ObjectAnimator animator = ObjectAnimator.ofFloat(holderRightView, "translationX", screenWidth - ImageTools.dip2px(getActivity(), 350), screenWidth);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.setDuration(200);
                                animator.start();
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        holderView.removeView(holderRightView);
                                        listSeries.setFocusable(false);
                                    }
                                });
                            }
                        }
                        brandListPreClickIndex = position;
                    }
                }
            });

            // While the footer is raised (flag false), the first touch on any of these controls
            // lowers the footer and head over 500ms, sets the flag and is consumed, so that touch
            // does not reach the control. Otherwise the touch passes through.
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!showBrandSettgingDialog) {
                        ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(GiftCardActivity.viewContainerBottom, "translationY",
                                new float[]{ImageTools.dip2px(context, -425.0F), 0});
                        animatorBottom.setDuration(500).start();
                        ObjectAnimator animatorHead = ObjectAnimator.ofFloat(GiftCardActivity.viewContainerHead, "translationY",
                                new float[]{ImageTools.dip2px(context, -425.0F), 0});
                        animatorHead.setDuration(500).start();
                        showBrandSettgingDialog = true;
                        return true;
                    }
                    return false;
                }
            };
            holderContainerTop.setOnTouchListener(onTouchListener);
            listBrands.setOnTouchListener(onTouchListener);
            listSeries.setOnTouchListener(onTouchListener);
            btnSave.setOnTouchListener(onTouchListener);
            btnCancel.setOnTouchListener(onTouchListener);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel empties the model's current series list, makes the copies taken in
                    // onCreateView the model's lists again, refreshes, and fades back to the main
                    // page.
                    consultStatedModel.getSeries().clear();
                    consultStatedModel.setSeries(prevListSeriesNode);
                    consultStatedModel.setBrand(prevListBrandNode);
                    notifyAllDataChanged();
                    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    // Both slots are replaced because the series page swapped the footer for
                    // FootBrandFragment rather than removing it.
                    ft.replace(R.id.GITF_MAIN_CONTAINER, mainFragment);
                    ft.replace(R.id.GITF_MAIN_FOOTER, footMainFragment);
                    ft.commit();
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "matcher_series");
                    // The selection lists are stored in the model before the main page is
                    // refreshed from it and faded back in.
                    consultStatedModel.setSeries(selectedSeriesNode);
                    consultStatedModel.setBrand(selectedBrandNode);
                    mainFragment.notifyAllDataChanged();
                    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    ft.replace(R.id.GITF_MAIN_CONTAINER, mainFragment);
                    ft.replace(R.id.GITF_MAIN_FOOTER, footMainFragment);
                    ft.commit();
                    final View giftCardView = inflater.inflate(R.layout.fragment_gift_card, null);
                    final TextView txvSeriesMore = (TextView) giftCardView.findViewById(R.id.GIFT_HOLDER_SERIES_MORE);
                    txvSeriesMore.bringToFront();

                }
            });

            // Quick回调初始化
            quickAlphabeticBar.init(current_position);
            // The alphabet bar shows the current letter in current_position, scrolls listBrands,
            // and builds its index from brandNodeLists.
            quickAlphabeticBar.setListView(listBrands);
            quickAlphabeticBar.setVisibility(View.VISIBLE);
            quickAlphabeticBar.setAlphaIndexer(brandNodeLists);

            // One second after the view is built, the bar receives its measured height. Before
            // layout, getMeasuredHeight returns 0.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    quickAlphabeticBar.set_height(quickAlphabeticBar.getMeasuredHeight());
                    super.handleMessage(msg);
                }
            };
            handler.sendEmptyMessageDelayed(0, 1000);

            return rootView;
        }

        // 数据初始化
        private void initBrandData() {
            // Builds brandNodeLists and brandNodeMaps from listExistBrands. Any exception stops
            // the build and is only printed, so the fields keep whatever was built. With letters A
            // (two brands) and B (one brand), brandNodeLists holds header A, its two brands,
            // header B and its one brand: five nodes.
            try {
                brandNodeLists = new ArrayList<>();
                for (BrandLetterModel brandLetterModel : listExistBrands) {
                    BrandNodeModel brandNodeModel = new BrandNodeModel();
                    brandNodeModel.setType(BrandNodeModel.NODE_TYPE_LETTER);
                    brandNodeModel.setName(brandLetterModel.getLetter());
                    brandNodeLists.add(brandNodeModel);

                    brandNodeLists.addAll(brandLetterModel.getListBrandDtos());
                }


                // Panel headers reuse NODE_TYPE_LETTER, so the series click handler skips them
                // just as the brand handler skips letter rows.
                brandNodeMaps = new HashMap<>();
                for (BrandLetterModel letterModel : listExistBrands) {
                    for (BrandNodeModel brandModel : letterModel.getListBrandDtos()) {
                        List<BrandNodeModel> list = new ArrayList<BrandNodeModel>();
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        private class ViewWrapperBrand {
            private View mTarget;

            public ViewWrapperBrand(View target) {
                mTarget = target;
            }

            public int getHeight() {
                return mTarget.getLayoutParams().width;
            }

            public void setHeight(int width) {
                mTarget.getLayoutParams().width = width;
                mTarget.requestLayout();
            }
        }
    }


    /**
     * Footer for the series page that lists the chosen series. A touch while it rests raises the
     * footer and head containers by 425dp, and tapping a row removes that series from
     * selectedSeriesNode.
     */
    public static class FootBrandFragment extends Fragment {
        private List<BrandNodeModel> listBrands = null;
        private ListView ltvSelectBrands;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_gift_foot_brandlist, container, false);
            ltvSelectBrands = (ListView) rootView.findViewById(R.id.GIFT_BRANDS_HISTORY);

            // The footer shows a new copy of the model's series when its view is built, since the
            // old list may be the model's own. Later, setListBrands may swap in selectedSeriesNode
            // itself.
            if (listBrands == null) {
                listBrands = new ArrayList();
                listBrands.addAll(consultStatedModel.getSeries());
            } else {
                listBrands = new ArrayList();
                listBrands.addAll(consultStatedModel.getSeries());
            }
            // Stored in the static field so SeriesFragment.notifyAllDataChanged can refresh it. It
            // uses the activity-wide context set in onCreate.
            brandSlectedAdapter = new BrandSlectedAdapter(context, listBrands);

            // Looked up again from rootFrameLayout, so the static container fields point at the
            // views in the current layout.
            viewContainerBottom = (FrameLayout) rootFrameLayout.findViewById(R.id.GITF_MAIN_FOOTER);
            viewContainerHead = (FrameLayout) rootFrameLayout.findViewById(R.id.GITF_MAIN_CONTAINER);

            viewContainerBottom.bringToFront();
            viewContainerBottom.setFocusable(true);


            ltvSelectBrands.setAdapter(brandSlectedAdapter);
            // While the footer rests (flag true), the first touch slides the footer and head up
            // 425dp over 500ms, clears the flag and is consumed, so that touch does not reach the
            // list rows.
            ltvSelectBrands.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (showBrandSettgingDialog) {
                        ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(GiftCardActivity.viewContainerBottom, "translationY", new float[]{0, ImageTools.dip2px(context, -425.0F)});
                        animatorBottom.setDuration(500).start();
                        ObjectAnimator animatorHead = ObjectAnimator.ofFloat(GiftCardActivity.viewContainerHead, "translationY", new float[]{0, ImageTools.dip2px(context, -425.0F)});
                        animatorHead.setDuration(500).start();
                        brandSlectedAdapter.notifyDataSetChanged();
                        showBrandSettgingDialog = false;
                        return true;
                    }
                    return false;
                }
            });
            ltvSelectBrands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer shows the selection or a copy of it in the same order, so the row
                    // is removed from the selection itself. The series page is then refreshed.
                    List<BrandNodeModel> list = selectedSeriesNode;
                    list.remove(position);
                    setListBrands(list);
                    seriesFragment.notifyAllDataChanged();
                }
            });
            return rootView;
        }

        public List<BrandNodeModel> getListBrands() {
            return listBrands;
        }

        /**
         * Swaps the list shown. This method itself calls no notifyDataSetChanged; the refresh
         * comes from SeriesFragment.notifyAllDataChanged, which the row click calls next.
         */
        public void setListBrands(List<BrandNodeModel> listBrands) {
            this.listBrands = listBrands;
            brandSlectedAdapter.setListBrands(this.listBrands);
        }
    }

    /**
     * Footer of the main page with a save button and, only on the FROM_MESSAGE path, a cancel
     * button.
     */
    public static class FootMainFragment extends Fragment {
        private ImageView btnCancel;
        private Button btnSave;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_gift_foot_main, container, false);
            // As with MainFragment, the footer on screen is the one the other pages swap.
            footMainFragment = this;
            btnCancel = (ImageView) rootView.findViewById(R.id.GIFT_MAIN_BRANDS_CANCEL);
            btnSave = (Button) rootView.findViewById(R.id.GIFT_MAIN_BRANDS_SAVE);

            // Cancel returns CODE_ACTIVITY_CANCEL and closes with a slide-out animation. Nothing
            // is sent to the server.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "matcher_cancel");
                    getActivity().setResult(TLConstant.CODE_ACTIVITY_CANCEL);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.activity_slide_out_from_top);
                }
            });
            // Off the FROM_MESSAGE path there is no cancel button, and the save button's left
            // margin is set to zero so it takes the freed space.
            if (requestCode != TLCommenConstant.FROM_MESSAGE) {
                btnCancel.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnSave.getLayoutParams();
                layoutParams.leftMargin = 0;
                btnSave.setLayoutParams(layoutParams);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the whole model. On success, the FROM_MESSAGE path returns
                    // CODE_ACTIVITY_SUCCESS, broadcasts messageflow_fragment_need_refresh and
                    // finishes. The other path opens MainActivity, writes isFirstLogin false to
                    // the preferences file and finishes. On failure a toast shows and the page
                    // stays open, so save can be pressed again.
                    consultDao.saveCondition(consultStatedModel.getBrandIds(),
                            consultStatedModel.getSeriesIds(),
                            consultStatedModel.getBody(),
                            consultStatedModel.getMinPrice(),
                            consultStatedModel.getMaxPrice(),
                            consultStatedModel.getYearMin(),
                            consultStatedModel.getYearMax(), new NetTask(getActivity()) {
                                @Override
                                public void doInUI(final Response response, final Integer transfer) {
                                    if (response.isSuccess()) {
                                        MobclickAgent.onEvent(FootMainFragment.this.getActivity(), "matcher_submit");
                                        // 开启导购
                                        if (requestCode == TLCommenConstant.FROM_MESSAGE) {
                                            FootMainFragment.this.getActivity().setResult(TLConstant.CODE_ACTIVITY_SUCCESS);
                                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                                            Intent receiverIntent = new Intent("messageflow_fragment_need_refresh");
                                            broadcastManager.sendBroadcast(receiverIntent);
                                            FootMainFragment.this.getActivity().finish();
                                        } else {
                                            Intent intent = new Intent(FootMainFragment.this.getActivity(), MainActivity.class);
                                            FootMainFragment.this.startActivity(intent);

                                            SharedPreferences sharedPreferences = FootMainFragment.this.getActivity().getSharedPreferences(FootMainFragment.this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("isFirstLogin", false);
                                            // commit writes synchronously, so the flag is stored
                                            // before the activity finishes.
                                            editor.commit();
                                            FootMainFragment.this.getActivity().finish();
                                        }
                                    } else {
                                        Toast.makeText(FootMainFragment.this.getActivity(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            });
                }
            });
            return rootView;
        }
    }

    /**
     * 数据源空判定 + 业务查询/回掉
     */
    public void brandListEmptyPrevent() {
        // Fetches the brands. On success they become listExistBrands and are also stored on the
        // application. A failed response changes nothing, and SeriesFragment builds its tree again
        // when shown if it was built before the brands arrived.
        IocContainer.getShare().get(CarListDao.class).listExistBrandsDialog(new NetTask(GiftCardActivity.this) {
            @Override
            public void doInUI(final Response response, final Integer transfer) {
                if (response.isSuccess()) {
                    listExistBrands = new ArrayList();
                    // The brands are read from the data.brands path of the response.
                    List<BrandLetterModel> arrayListTemp = response.listFrom(BrandLetterModel.class, "data.brands");
                    listExistBrands.addAll(arrayListTemp);
                    ((TLApplication) GiftCardActivity.this.getApplication()).setExistbrandModels(listExistBrands);
                }
            }
        });
    }

    /**
     * Wheel indexes and prices, seeded from the intent in onCreate and shared by MainFragment and
     * PriceFragment. Being static, they keep their values between visits while the page views are
     * rebuilt.
     */
    private static int leftItem;
    private static int rightItem;
    private static int leftPrice;
    private static int rightPrice;
}
