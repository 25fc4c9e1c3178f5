/*
 * Shows a paged, pull-to-refresh grid of cars with sort buttons, a filter screen, search and a
 * city picker popup. Every reload follows one path: initData resets the list and paging, then
 * getCarList asks CarListDao for a page of 10 using the shared sort, filter (params) and city
 * fields. Its callback appends the items, stores the server's page numbers and copies the list
 * into MainActivity.localCarList, so a rebuilt view can show it again. The chosen city is saved in
 * SharedPreferences by putCityToSp and read back in onCreateView. A local broadcast named
 * "car_fragment_need_refresh", registered in onCreate and unregistered in onDestroy, forces a
 * reload of page one.
 */
package com.lanvitor.thumbelina.app.ui.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.android.framework.dialog.IDialog;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.dao.CarListDao;
import com.lanvitor.thumbelina.app.dao.CityDao;
import com.lanvitor.thumbelina.app.model.CarModel;
import com.lanvitor.thumbelina.app.model.CityModel;
import com.lanvitor.thumbelina.app.model.PositionModel;
import com.lanvitor.thumbelina.app.model.ProvinceModel;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.activity.CarDetailActivity;
import com.lanvitor.thumbelina.app.ui.activity.SearchActivity;
import com.lanvitor.thumbelina.app.ui.activity.TLFilterActivity;
import com.lanvitor.thumbelina.app.ui.activity.TLReductionActivity;
import com.lanvitor.thumbelina.app.ui.adapter.CarItemAdapter;
import com.lanvitor.thumbelina.app.ui.custom.PopMenu;
import com.lanvitor.thumbelina.app.utils.ImageTools;
import com.lanvitor.thumbelina.app.utils.LocationUtil;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.lanvitor.thumbelina.app.utils.TLCommenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Car list fragment. Use the {@link CarFragment#newInstance} factory method to create an instance of
 * this fragment.
 */
public class CarFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Intent extra key under which carTotalNum is passed to the filter screen.
     */
    public static final String CAR_TOTAL_NUM = "totalCar";
    /**
     * Refresh modes passed through getCarList to the DAO. NO_REFRESH at page 1 makes getCarList
     * start from a new list.
     */
    private static final int NO_REFRESH = 0;
    /**
     * After a successful page, HEADER_REFRESH and FOOTER_REFRESH both end the pull animation and
     * show a toast. Any other value, such as the 4 used on first load, does neither.
     */
    private static final int HEADER_REFRESH = 1;
    private static final int FOOTER_REFRESH = 2;
    /**
     * Request code for the car detail screen. onActivityResult reloads the list when that screen
     * reports a change.
     */
    public static int START_ACTIVITY = 10002;
    private int position;
    private GridView mGridView;
    private PullToRefreshGridView mPullRefreshGridView;
    private CarItemAdapter mAdapter;
    /**
     * Backing list for the grid and for item clicks. initData replaces it, and each successful
     * page appends to it.
     */
    private List<CarModel> carList;
    Handler mhandler = new Handler();
    /**
     * Posted 500 ms after getCarList sees that no further page exists. It stops the pull animation
     * and tells the user the end was reached.
     */
    Runnable mRunable = new Runnable() {

        @Override
        public void run() {
            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshGridView.onRefreshComplete();
            Toast.makeText(getActivity(), "加载到底部啦!", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Page number from the last response. initData sets it to 1 so the next request starts from
     * the first page.
     */
    private int currentIndex;
    /**
     * Next page number from the server. initData sets it to -1 so it can never equal currentIndex
     * before a response arrives. Example: a response with currentIndex 3 and nextIndex 3 makes the
     * next pull-up post mRunable instead of sending a request.
     */
    private int nextIndex;
    private DisplayImageOptions options;
    private ImageButton floatFilter;
    private View view;
    /**
     * null, "asc" or "desc"; only the price button flips between asc and desc.
     */
    private String sortType = null;
    private String sortName = null;  //price=价格排序，year=车龄排序，默认null
    /**
     * Filter map sent with every page request. It is replaced by MainActivity.getmParams() in
     * onCreateView and after the filter screen returns.
     */
    private Map<String, Object> params;
    private Button sortBtnPrice;
    private Button sortBtnYear;
    private Button sortBtnDefault;
    private MainActivity mainActivity;
    /**
     * Grid index of the last tapped car, set just before the detail screen opens.
     */
    private int clickposition = -1;
    private IDialog iDialog;
    /**
     * totalNumber from the last successful page, passed to the filter screen.
     */
    private int carTotalNum;
    //地区code
    private String cityCode;
    //地区等级
    private String cityLevel;
    /**
     * Callback for the province and city request. On success with at least one position entry it
     * rebuilds the popup through initProvinceData; on failure it shows the server message and
     * closes the popup.
     */
    private NetTask netCityTask;
    private Button selectCity;
    private PopMenu popMenu;
    private String cityName;
    private RelativeLayout noResultRelative;
    /**
     * Cleared in onCreate and set on the first onCreateView, so a view rebuilt for the same
     * fragment instance does not send the initial request again.
     */
    private boolean firstLoadList = false;
    //only used for GPS location
    private String GPSCityName ="";
    private String GPSCityCode="";
    private String GPSCityLevel="";

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    private LocalBroadcastManager CarFragmentBroadcast;

    /**
     * Starts over from page one with HEADER_REFRESH, then invalidates the grid one second later so
     * the redrawn rows appear.
     */
    public BroadcastReceiver carFragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
            getCarList(currentIndex, HEADER_REFRESH, true, sortType, sortName, cityCode, cityLevel);
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshGridView.postInvalidate();
                }
            }, 1000);
        }
    };

    /**
     * Stores the position in the arguments bundle so it survives the fragment being re-created.
     */
    public static CarFragment newInstance(int position) {
        CarFragment fragment = new CarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }
        // Starts empty so the map is non-null; onCreateView replaces it with MainActivity's filter
        // map.
        params = new HashMap<>();
        sortType = null;
        sortName = null;
        firstLoadList = false;
        // Gives carList a value before onCreateView runs, because that method may copy cached cars
        // into it.
        initData();

        CarFragmentBroadcast = LocalBroadcastManager.getInstance(getActivity());
        // Any component can trigger a reload by sending a local broadcast with this action.
        CarFragmentBroadcast.registerReceiver(carFragmentReceiver, new IntentFilter("car_fragment_need_refresh"));
    }

    /**
     * Resets paging: an empty list, currentIndex 1 and nextIndex -1. Every reload path calls this
     * before getCarList(currentIndex, ...).
     */
    public void initData(){
        carList = new ArrayList<>();
        currentIndex = 1;
        nextIndex = -1;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_car, container, false);
        selectCity = (Button)view.findViewById(R.id.select_city);
        mPullRefreshGridView = (PullToRefreshGridView)view.findViewById(R.id.car_gridview);
        floatFilter = (ImageButton)view.findViewById(R.id.float_filter);
        sortBtnDefault = (Button)view.findViewById(R.id.sort_by_default);
        sortBtnPrice = (Button)view.findViewById(R.id.sort_by_price);
        sortBtnYear = (Button)view.findViewById(R.id.sort_by_carage);
        noResultRelative = (RelativeLayout) view.findViewById(R.id.search_no_result_relative);

        mGridView = mPullRefreshGridView.getRefreshableView();
        // Both pull directions are enabled. Pulling down reloads page one, and pulling up asks for
        // nextIndex.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                initData();
                getCarList(currentIndex, HEADER_REFRESH, false, sortType, sortName, cityCode, cityLevel);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // When nextIndex equals currentIndex, getCarList sends no request and only posts
                // mRunable.
                getCarList(nextIndex, FOOTER_REFRESH, false, sortType, sortName, cityCode, cityLevel);
            }
        });


        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // MainActivity keeps a copy of the last loaded list. It is restored only when an adapter
        // already exists, meaning this instance loaded data before and only its view is being
        // rebuilt.
        List<CarModel> localCarList = new ArrayList<>();
        if ((mainActivity.localCarList != null) && (mainActivity.localCarList.size() > 0)) {
            localCarList.addAll(mainActivity.localCarList);
        }
        //刷新完后，页面发生跳转等情况，在返回首页时候刷新列表
        if ((localCarList != null) && (localCarList.size() > 0) && (mAdapter != null)) {
            mAdapter.setmPager(1);
            mAdapter.setData(localCarList);
            carList.clear();
            carList.addAll(localCarList);
            mGridView.setAdapter(mAdapter);
        }
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both checks keep a tap on a position the list does not hold from opening the
                // detail screen.
                if (position < carList.size() && carList.get(position) != null) {
                    System.out.println(" onclick item : " + position + "  " + carList.get(position).getCarShortName());
                    clickposition = position;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CarDetailActivity.class);
                    intent.putExtra("carId", carList.get(position).getId());
                    // The result comes back to onActivityResult under START_ACTIVITY.
                    startActivityForResult(intent, START_ACTIVITY);
                    MobclickAgent.onEvent(getActivity(),"list_detail");
                }
            }
        });
        //筛选按钮
        floatFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "list_filter");
                Intent intent = new Intent();
                intent.setClass(getActivity(), TLFilterActivity.class);
                // Sends the current total so the filter screen can show it.
                intent.putExtra(CarFragment.CAR_TOTAL_NUM, carTotalNum);
                // FILTER_REQUEST_CODE is the request code that onActivityResult treats as the
                // filter screen's result.
                startActivityForResult(intent,TLCommenConstant.FILTER_REQUEST_CODE);
                // Replaces the default enter animation with a slide up from the bottom.
                getActivity().overridePendingTransition(R.anim.activity_slide_in_from_bottom, 0);
            }
        });
        //默认排序
        sortBtnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "list_default");
                // Clearing both sort fields makes the request unsorted and makes the next price
                // tap start at ascending.
                sortType = null;
                sortName = null;
                setDefaultBtn();
                initData();
                // currentIndex is 1 after initData, so NO_REFRESH makes getCarList begin a new
                // list.
                getCarList(currentIndex, NO_REFRESH, true, sortType, sortName,cityCode,cityLevel);
                sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_orange));
                sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_light_grey));
                sortBtnYear.setTextColor(getResources().getColor(R.color.tl_light_grey));
                // Index 2 is the right-hand compound drawable. Its bounds are reused so the
                // swapped arrow icon keeps the same size, which requires the price button to have
                // a right drawable.
                Rect rect= sortBtnPrice.getCompoundDrawables()[2].getBounds();
                Drawable drawble = getResources().getDrawable(R.drawable.rank_normal);
                drawble.setBounds(rect);
                sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
            }
        });
        //价格排序
        sortBtnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect rect= sortBtnPrice.getCompoundDrawables()[2].getBounds();
                Drawable drawble = null;
                // Direction cycle: null goes to asc, asc to desc, desc to asc. Example: after the
                // year button, sortType is already "asc", so the first price tap sorts descending.
                if (sortType == null) {
                    drawble = getResources().getDrawable(R.drawable.rank_up);
                    drawble.setBounds(rect);
                    sortBtnPrice.setCompoundDrawables(null,null,drawble,null);
                    sortType = "asc";
                } else if ("asc".equals(sortType)) {
                    MobclickAgent.onEvent(getActivity(),"list_price_desc");
                    sortType = "desc";
                    drawble = getResources().getDrawable(R.drawable.rank_down);
                    drawble.setBounds(rect);
                    sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
                } else {
                    MobclickAgent.onEvent(getActivity(),"list_price_aes");
                    sortType = "asc";
                    drawble = getResources().getDrawable(R.drawable.rank_up);
                    drawble.setBounds(rect);
                    sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
                }
                // Set after the direction branch so the request below sorts by price in the chosen
                // direction.
                sortName = "price";
                initData();
                getCarList(currentIndex, NO_REFRESH, true, sortType, sortName, cityCode, cityLevel);
                sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_orange));
                sortBtnYear.setTextColor(getResources().getColor(R.color.tl_light_grey));
                sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_light_grey));
            }
        });
        //车龄排序
        sortBtnYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "list_year");
                // initData runs before the fields change because it only touches paging state, not
                // the sort fields.
                initData();
                sortName = "year";
                // Year sort is always ascending. Leaving sortType at "asc" also decides what the
                // next price tap does.
                sortType = "asc";
                getCarList(currentIndex, NO_REFRESH, true, sortType, sortName,cityCode,cityLevel);
                sortBtnYear.setTextColor(getResources().getColor(R.color.tl_orange));
                sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_light_grey));
                sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_light_grey));
                // Price is no longer the active sort, so its arrow goes back to the neutral icon.
                Rect rect= sortBtnPrice.getCompoundDrawables()[2].getBounds();
                Drawable drawble = getResources().getDrawable(R.drawable.rank_normal);
                drawble.setBounds(rect);
                sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
            }
        });
        //搜索
        view.findViewById(R.id.carlist_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "list_search");
                Intent intent = new Intent(getActivity(),SearchActivity.class);
                // Request code 0 matches neither code in onActivityResult, so returning from
                // search does not reload this list.
                startActivityForResult(intent,0);
                getActivity().overridePendingTransition(android.R.anim.fade_in,0);
            }
        });


        // The saved city is read on every view build. Empty strings stand for the whole country
        // and are shown with the "全国" label.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences((getString(R.string.preference_file_key)), Context.MODE_PRIVATE);
        cityCode = sharedPreferences.getString(TLCommenConstant.CITY_CODE, "");
        cityName = sharedPreferences.getString(TLCommenConstant.CITY_NAME,"");
        cityLevel = sharedPreferences.getString(TLCommenConstant.CITY_LEVEL, "");
        if("".equals(cityName)){
            selectCity.setText("全国");
        }else {
            selectCity.setText(cityName);
        }



        //获取城市信息网络请求
        netCityTask = new NetTask(getActivity()) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if(response.isSuccess()){
                    // Positions are read from "data.position". An empty or missing list leaves the
                    // popup contents as they were.
                    List<PositionModel> positionList = response.listFrom(PositionModel.class,"data.position");
                    if((positionList!=null)&&(positionList.size()>=1)){
                        initProvinceData(positionList);
                    }
                }else{
                    Toast.makeText(getActivity(),response.getMsg(),Toast.LENGTH_SHORT).show();
                    popMenu.dismiss();
                }
            }
        };
        // Closing the popup calls setSortBtnLight(false), which puts the sort button colours back
        // to match sortName and sortType.
        popMenu = new PopMenu(getActivity());

        popMenu.setHeadGpsViewClickListener(new GPSClick());
        popMenu.setPopMenuCallBack(new PopMenuCallBack());
        popMenu.setOnItemClickListener();
        popMenu.setOnDismiss(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setSortBtnLight(false);
            }
        });
        // Tapping the city button shows the popup and starts the province list and location
        // requests; see cityClickL.
        selectCity.setOnClickListener(new cityClickL());
        if(!firstLoadList) {
            firstLoadList = true;
            // 4 matches no refresh constant, so this first load shows no refresh toast. It appends
            // to the list that initData created in onCreate.
            getCarList(currentIndex, 4, true, sortType, sortName,cityCode, cityLevel);
            sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_orange));
        }
        // A non-empty filter map lights the filter icon. A null map becomes an empty one so
        // requests always carry a map.
        params = MainActivity.getmParams();
        if((params!=null)&&(params.keySet().size()>0)){
            floatFilter.setImageResource(R.drawable.list_filter_button_on);
        }else{
            if (params == null) {
                params = new HashMap<>();
            }
        }
        //设置按钮点亮
        if ("price".equals(sortName)) {
            setPriceBtn();
        } else if ("year".equals(sortName)) {
            setYearBtn();
        } else {
            setDefaultBtn();
        }
        return view;
    }
    /**
     * Highlights the default button and puts the price arrow back to neutral.
     */
    public void setDefaultBtn(){
        sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_orange));
        sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_light_grey));
        sortBtnYear.setTextColor(getResources().getColor(R.color.tl_light_grey));
        Rect rect= sortBtnPrice.getCompoundDrawables()[2].getBounds();
        Drawable drawble = getResources().getDrawable(R.drawable.rank_normal);
        drawble.setBounds(rect);
        sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
    }
    /**
     * Both null and "asc" show the up arrow, and "desc" shows the down arrow. The price label is
     * highlighted in every case.
     */
    public void setPriceBtn(){
        Rect rect= sortBtnPrice.getCompoundDrawables()[2].getBounds();
        Drawable drawble = null;
        if (sortType == null) {
            drawble = getResources().getDrawable(R.drawable.rank_up);
            drawble.setBounds(rect);
            sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
        } else if ("desc".equals(sortType)) {
            drawble = getResources().getDrawable(R.drawable.rank_down);
            drawble.setBounds(rect);
            sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
        } else {
            drawble = getResources().getDrawable(R.drawable.rank_up);
            drawble.setBounds(rect);
            sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
        }
        sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_orange));
        sortBtnYear.setTextColor(getResources().getColor(R.color.tl_light_grey));
        sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_light_grey));
    }
    /**
     * Highlights the year button and clears the price arrow.
     */
    public void setYearBtn(){
        sortBtnYear.setTextColor(getResources().getColor(R.color.tl_orange));
        sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_light_grey));
        sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_light_grey));

        Rect rect= sortBtnPrice.getCompoundDrawables()[2].getBounds();
        Drawable drawble = getResources().getDrawable(R.drawable.rank_normal);
        drawble.setBounds(rect);
        sortBtnPrice.setCompoundDrawables(null, null, drawble, null);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("onViewCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, because onCreateView and getCarList use its
        // localCarList and adapter hooks.
        mainActivity = (MainActivity)getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * The page-end check uses the currentIndex and nextIndex fields, not pageIndex. The sort and
     * city values are taken from the arguments, which hide the fields of the same names.
     */
    public void getCarList(final int pageIndex, final int refresh, boolean loading, String sortType,String sortName, String cityCode, String cityLevel){
        if(currentIndex==nextIndex){
            mhandler.postDelayed(mRunable, 500);
        }else{
            // A plain (non-pull) load of page one starts a new list so the response is not added
            // after old items.
            if((currentIndex == 1)&&(refresh == NO_REFRESH)){
                carList = new ArrayList<>();
            }
            NetTask task =new NetTask(getActivity()) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    // On failure the pull animation is stopped and a toast is shown. A timeout or
                    // missing network also shows the no-network panel.
                    if (!response.isSuccess()) {
                        if (mPullRefreshGridView.isRefreshing()) {
                            mPullRefreshGridView.onRefreshComplete();
                        }
                        if(TLCommenUtil.isTimeOutOrNotNet(response)){
                            NoNetVisiable();
                        }
                        Toast.makeText(getActivity(),"网络异常，加载失败!",Toast.LENGTH_SHORT).show();
                    } else {
                        // Any successful response hides the no-network panel that NoNetVisiable
                        // may have shown.
                        view.findViewById(R.id.no_net_relative).setVisibility(View.GONE);
                        List<CarModel> items = response.listFrom(CarModel.class,"data.page.items");
                        if ((items != null) && (items.size()>=1)) {
                            mGridView.setVisibility(View.VISIBLE);
                            noResultRelative.setVisibility(View.GONE);
                            for(int i=0;i<items.size();i++){
                                // Every received car's favourite count is set to 0 before it is
                                // added.
                                items.get(i).setFavCount(0);
                            }
                            carList.addAll(items);
                            // Page numbers and total come from the response, so the next pull-up
                            // asks for whatever nextIndex the server reports.
                            currentIndex = response.modelFrom(int.class, "data.page.currentIndex");
                            nextIndex = response.modelFrom(int.class, "data.page.nextIndex");
                            carTotalNum = response.modelFrom(int.class,"data.page.totalNumber");
                            if(mainActivity==null){
                                mainActivity = (MainActivity)getActivity();
                            }
                            // A fresh copy of carList for MainActivity, so onCreateView can
                            // restore the grid after the view is rebuilt.
                            mainActivity.localCarList = new ArrayList<CarModel>();
                            mainActivity.localCarList.clear();
                            mainActivity.localCarList.addAll(carList);
                            if (items != null) {
                                // Page one builds a new adapter over carList and hands it to
                                // MainActivity. Later pages update the existing adapter and scroll
                                // 40 dp over 100 ms so the new rows come into view.
                                if (pageIndex==1) {
                                    //第一页初始化Adpter
                                    mAdapter = new CarItemAdapter(getActivity(), carList, true, 1);
                                    mGridView.setAdapter(mAdapter);
                                    mAdapter.setmPager(1);
                                    mainActivity.setCarFragmentAdapter(mAdapter);
                                }else{
                                    mAdapter.setmPager(1);
                                    mAdapter.setData(carList);
                                    mAdapter.notifyDataSetChanged();
                                    mGridView.smoothScrollBy(ImageTools.dip2px(getActivity(),40),100);
                                }
                                switch (refresh) {
                                    case HEADER_REFRESH:
                                        mPullRefreshGridView.onRefreshComplete();
                                        Toast.makeText(getActivity(),"刷新完成!",Toast.LENGTH_SHORT).show();
                                        break;

                                    case FOOTER_REFRESH:
                                        mPullRefreshGridView.onRefreshComplete();
                                        Toast.makeText(getActivity(),"加载完成!",Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // A page with no items, including one reached by pulling up, hides the
                            // grid and shows the no-result panel.
                            if (mPullRefreshGridView.isRefreshing()) {
                                mPullRefreshGridView.onRefreshComplete();
                            }
                            //没有加载到数据时隐藏列表，显示无结果提示
                            mGridView.setVisibility(View.GONE);
                            noResultRelative.setVisibility(View.VISIBLE);
                        }
                    }
                }

            };
            // The DAO is fetched from the shared IoC container. The page size is fixed at 10 per
            // request.
            CarListDao carListDao =IocContainer.getShare().get(CarListDao.class);
            carListDao.carAllListAsync(task, pageIndex, 10, refresh, sortType, sortName, params, cityCode, cityLevel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This handles the filter result. params is re-read before getCarList so the reload uses
        // the filters just chosen. RESULT_OK (-1) lights the icon when filters are stored and
        // sets it back to normal when none are. Any other result code sets the icon back to
        // normal, whatever filters are stored.
        if (requestCode == TLCommenConstant.FILTER_REQUEST_CODE) {
            if(resultCode==Activity.RESULT_OK){
                params = MainActivity.getmParams();
                initData();
                getCarList(currentIndex,NO_REFRESH,false,sortType,sortName,cityCode,cityLevel);
                params = MainActivity.getmParams();
                if((params!=null)&&(params.keySet().size()>0)){
                    floatFilter.setImageResource(R.drawable.list_filter_button_on);
                    mhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatFilter.postInvalidate();
                        }
                    }, 500);
                } else {
                    floatFilter.setImageResource(R.drawable.list_filter_button_normal);
                }

            }else{
                floatFilter.setImageResource(R.drawable.list_filter_button_normal);
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatFilter.postInvalidate();
                    }
                }, 500);
            }

        }
        
        // A reload happens only when the detail screen returns RESULT_OK and either extra is
        // "yes". With RESULT_OK, data is expected to be non-null.
        if(requestCode == START_ACTIVITY&&resultCode==Activity.RESULT_OK){
            String result = data.getStringExtra(TLReductionActivity.CARD_ACTIVITY_RESULT);
            String isOut = data.getStringExtra(CarDetailActivity.DETAIL_ORDER_CAR);
            if("yes".equals(result)||"yes".equals(isOut)) {
                initData();
                // HEADER_REFRESH makes the reload end with the refresh toast; the delayed
                // invalidate redraws the grid afterwards.
                getCarList(currentIndex, HEADER_REFRESH, true, sortType, sortName,cityCode, cityLevel);
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshGridView.postInvalidate();
                    }
                }, 1000);
            }
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        CarFragmentBroadcast.unregisterReceiver(carFragmentReceiver);
    }

    //提示无网络界面显示
    public void NoNetVisiable(){
        view.findViewById(R.id.no_net_relative).setVisibility(View.VISIBLE);
        //重新加载按钮
        view.findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
                getCarList(currentIndex, NO_REFRESH, true, sortType, sortName, cityCode, cityLevel);
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshGridView.postInvalidate();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Builds the popup's left list: a whole-country entry with empty code, then for each position
     * a header entry followed by its provinces. It also builds cityMap from each province code to
     * that province's city list.
     */
    public void initProvinceData(List<PositionModel> positionList) {
        popMenu.clearItems();
        ArrayList<ProvinceModel> provinceModelList = new ArrayList<>();
        ProvinceModel province = new ProvinceModel();
        province.setCode("");
        province.setEnName("全国");
        province.setLevel(ProvinceModel.COUNTRY);
        provinceModelList.add(province);

        for (PositionModel positionModel : positionList) {
            ProvinceModel provinceModel = new ProvinceModel();
            provinceModel.setEnName(positionModel.getName());
            provinceModel.setLevel(ProvinceModel.POSITION);
            provinceModelList.add(provinceModel);
            provinceModelList.addAll(positionModel.getCityDto());
        }
        Map<String,List<CityModel>> cityMap = new HashMap<>();
        for(PositionModel positionModel:positionList){
            for(ProvinceModel provinceModel :positionModel.getCityDto()){
                List<CityModel> cityList = new ArrayList<>();
                // A province with more than one city gets an extra "whole province" entry at index
                // 0. Example: a province with cities c1, c2, c3 maps to [whole-province, c1, c2,
                // c3], while one with only b1 maps to [b1].
                if(provinceModel.getCitys().size()>1){
                    //创建一个全省的City列表
                    CityModel cityModelTemp = new CityModel();
                    cityModelTemp.setLevel(CityModel.ALL_CITY);
                    cityModelTemp.setCode(provinceModel.getCode());
                    cityModelTemp.setName(provinceModel.getEnName()+"全省");
                    cityList.add(cityModelTemp);
                }

                cityList.addAll(provinceModel.getCitys());
                cityMap.put(provinceModel.getCode(), cityList);
            }
        }

        //判断是否有选中的省和城市
        for(int i=0;i< provinceModelList.size();i++){
            ProvinceModel provinceModel = provinceModelList.get(i);
            //如果城市级别=省，选中的是省，直接选中省
            if("province".equals(cityLevel)) {
                if(cityCode.equals(provinceModel.getCode())){
                    popMenu.setLeftClickPosition(i);
                    popMenu.setRightClickPosition(0);
                    break;
                }
            }else if("".equals(cityLevel)){
                //全国
                popMenu.setLeftClickPosition(0);
                popMenu.setRightClickPosition(-1);
                break;
            }
            if(provinceModel.getLevel().equals("province")){
                int j = 0;
                // j counts positions in the cityMap list, which includes the whole-province entry,
                // so the right row index lines up with what the popup shows.
                for(;j< cityMap.get(provinceModel.getCode()).size();j++){
                    CityModel cityModel = cityMap.get(provinceModel.getCode()).get(j);
                    if(cityCode.equals(cityModel.getCode())){
                        popMenu.setLeftClickPosition(i);
                        popMenu.setRightClickPosition(j);
                        break;
                    }
                }if(j< provinceModel.getCitys().size()){
                    break;
                }
            }
        }
        // Items and the city map are handed over after the selected positions are set.
        popMenu.addItems(provinceModelList);
        popMenu.setCityMap(cityMap);
    }
    /**
     * Saves the city to preferences and to the fields in one step, so the next onCreateView shows
     * the same city. commit writes the change synchronously.
     */
    public void putCityToSp(String city,String cityCode,String level){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences((getString(R.string.preference_file_key)), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TLCommenConstant.CITY_NAME, city);
        editor.putString(TLCommenConstant.CITY_CODE, cityCode);
        editor.putString(TLCommenConstant.CITY_LEVEL, level);
        this.cityName = city;
        this.cityCode = cityCode;
        this.cityLevel = level;
        editor.commit();
    }
    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityNmae() {
        return cityName;
    }

    public void setCityNmae(String cityName) {
        this.cityName = cityName;
    }

    /**
     * true, while the popup is open, highlights only the city button and greys every sort button.
     * false restores the city colour and re-highlights the active sort from sortName and sortType.
     */
    public void setSortBtnLight(boolean isPopShow){
        if(isPopShow){
            selectCity.setTextColor(getResources().getColor(R.color.tl_orange));
            sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_light_grey));
            sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_light_grey));
            sortBtnYear.setTextColor(getResources().getColor(R.color.tl_light_grey));
            Rect rect= sortBtnPrice.getCompoundDrawables()[2].getBounds();
            Drawable drawble = getResources().getDrawable(R.drawable.rank_normal);
            drawble.setBounds(rect);
            sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
        }else{
            selectCity.setTextColor(getResources().getColor(R.color.tl_light_black));
            //设置按钮的点亮色
            if("year".equals(sortName)){
                sortBtnYear.setTextColor(getResources().getColor(R.color.tl_orange));
                sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_light_grey));
                sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_light_grey));

                Rect rect= sortBtnPrice.getCompoundDrawables()[2].getBounds();
                Drawable drawble = getResources().getDrawable(R.drawable.rank_normal);
                drawble.setBounds(rect);
                sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
            }else if("price".equals(sortName)){
                Rect rect= sortBtnPrice.getCompoundDrawables()[2].getBounds();
                Drawable drawble = null;
                // Any sortType other than "desc" shows the up arrow, which matches setPriceBtn.
                if ("desc".equals(sortType)) {
                    drawble = getResources().getDrawable(R.drawable.rank_down);
                    drawble.setBounds(rect);
                    sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
                } else {
                    drawble = getResources().getDrawable(R.drawable.rank_up);
                    drawble.setBounds(rect);
                    sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
                }
                sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_orange));
                sortBtnYear.setTextColor(getResources().getColor(R.color.tl_light_grey));
                sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_light_grey));
            }else{
                sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_orange));
                sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_light_grey));
                sortBtnYear.setTextColor(getResources().getColor(R.color.tl_light_grey));
                Rect rect= sortBtnPrice.getCompoundDrawables()[2].getBounds();
                Drawable drawble = getResources().getDrawable(R.drawable.rank_normal);
                drawble.setBounds(rect);
                sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
            }
        }

    }
    /**
     * Highlights the city button, requests the province and city list, starts a location lookup
     * and shows the popup at once. The location result later updates the popup's GPS header row.
     */
    class cityClickL implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setSortBtnLight(true);
            final CityDao cityDao = IocContainer.getShare().get(CityDao.class);
            cityDao.getProviceAndCity(netCityTask);
            LocationUtil.getCity(new LocationUtil.GetCityListener(){
                @Override
                public void onGetCity(final String city) {
                    // A city value of "null" means location failed. The GPS fields are cleared and
                    // the header becomes a non-clickable prompt to choose by hand.
                    if("null".equals(city)){
                        GPSCityName="";
                        GPSCityLevel="";
                        GPSCityCode = "";
                        mhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popMenu.setHeadGpsView("暂时无法定位，请手动选择");
                                popMenu.setHeadGpsViewClickable(false);
                                popMenu.headGpsInvalidate();
                            }
                        }, 100);

                    }else {
                        // Asks the server for the code and level of the located city. Success
                        // stores them and makes the header clickable, and the header is orange
                        // when that code equals the current cityCode.
                        cityDao.getHotCityCode(new NetTask(getActivity()) {
                            @Override
                            public void doInUI(Response response, Integer transfer) {
                                //判断有没有开通该城市功能
                                if (response.isSuccess()) {
                                    GPSCityName= city;
                                    GPSCityCode = response.modelFrom(String.class, "data.cityInfo.code");
                                    GPSCityLevel = response.modelFrom(String.class, "data.cityInfo.level");
                                    //定位失败，headView显示手动选择  否则显示定位城市
                                    mhandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(GPSCityCode.equals(cityCode)){
                                                popMenu.setHeadGpsViewTextColor(getResources().getColor(R.color.tl_orange));
                                            }else{
                                                popMenu.setHeadGpsViewTextColor(getResources().getColor(R.color.tl_color_aaaaaaa));
                                            }
                                            popMenu.setHeadGpsView(city);
                                            popMenu.setHeadGpsViewClickable(true);
                                            popMenu.headGpsInvalidate();
                                        }
                                    },100);

                                } else {
                                    mhandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popMenu.setHeadGpsView("暂时无法定位，请手动选择");
                                            popMenu.setHeadGpsViewClickable(false);
                                            popMenu.headGpsInvalidate();
                                        }
                                    }, 100);
                                }
                            }
                        }, city);
                    }
                }
            });

            popMenu.showAsDropDown(v);
        }
    }
    /**
     * Handles a city chosen from the popup: saves it, updates the label, recolours the GPS header,
     * reloads from page one and closes the popup.
     */
    class PopMenuCallBack implements PopMenu.PopMenuCallBack{

        @Override
        public void selected(final String cityName, final String cityCode, final String cityLevel) {
            putCityToSp(cityName,cityCode,cityLevel);
            // All three values empty mean the whole-country entry, so the country label is shown
            // instead of an empty name.
            if("".equals(cityName)&&"".equals(cityCode)&&"".equals(cityLevel)){
                selectCity.setText("全国");
            }else{
                selectCity.setText(cityName);
            }
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                        // Uses the selected code passed in, so the header turns orange only when
                        // the GPS city was the one chosen.
                        if (GPSCityCode.equals(cityCode)) {
                            popMenu.setHeadGpsViewTextColor(getResources().getColor(R.color.tl_orange));
                        } else {
                            popMenu.setHeadGpsViewTextColor(getResources().getColor(R.color.tl_color_aaaaaaa));
                        }
                }
            },100);

            initData();
            getCarList(currentIndex, NO_REFRESH, true, sortType, sortName,cityCode,cityLevel);

            popMenu.dismiss();
        }
    }
    /**
     * Adopts the located city as the current one: saves it, reloads from page one with the GPS
     * code and level, collapses the city list and closes the popup.
     */
    class GPSClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            selectCity.setText(GPSCityName);
            cityCode = GPSCityCode;
            cityLevel = GPSCityLevel;
            cityName = GPSCityName;
            putCityToSp(cityName,cityCode,cityLevel);
            popMenu.cityListExpandAnimationGone();
            initData();
            getCarList(currentIndex, NO_REFRESH, true, sortType, sortName, GPSCityCode, GPSCityLevel);
            popMenu.dismiss();
        }
    }
}
