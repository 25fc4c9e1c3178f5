/*
 * Lets the user search cars by keyword, showing results in a pull-to-refresh grid and, while the
 * text field has focus, a list of past keywords fetched from the server instead. Every way of
 * submitting a keyword (keyboard search key, search button, tapping a past keyword) and every sort
 * button calls initData and then getCarSearchResult for page 1. getCarSearchResult sends a paged
 * request through CarListDao with the current sort fields and the city code and level from
 * preferences. Its callback appends results to carList, stores the page indexes the server
 * returned and either attaches a new adapter or refreshes the current one. Pull-down restarts from
 * page 1, pull-up asks for nextIndex, and onActivityResult marks the car opened in the detail
 * screen as a favorite when that screen reports "yes".
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.dao.CarListDao;
import com.lanvitor.thumbelina.app.model.CarModel;
import com.lanvitor.thumbelina.app.model.KeyWordModel;
import com.lanvitor.thumbelina.app.ui.adapter.CarItemAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.KeyWordSeacherAdapter;
import com.lanvitor.thumbelina.app.ui.custom.CleanableEditText;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.lanvitor.thumbelina.app.utils.TLCommenUtil;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {

    /**
     * Page index for fresh requests: initData sets it to 1 and each non-empty response replaces it
     * with data.page.currentIndex.
     */
    private int currentIndex;

    /**
     * Page that pull-up requests. initData sets it to -1 so it cannot equal currentIndex before a
     * response; when the server returns the same value for both, getCarSearchResult treats the
     * list as complete.
     */
    private int nextIndex;

    /**
     * Total count from the last non-empty page (data.page.totalNumber); onCreate starts it at 0.
     */
    private int carTotalNum;

    /**
     * Last submitted search text; pulls, sort buttons and reload reuse it rather than reading the
     * field again, so text typed but not submitted is ignored.
     */
    private String keyWord;

    private DisplayImageOptions options;

    /**
     * Posts delayed work: the end-of-list runnable and the delayed grid invalidations.
     */
    Handler mhandler = new Handler();

    /**
     * Refresh modes passed to getCarSearchResult and on to the DAO; the callback uses them to
     * decide whether to close the pull indicator and which toast to show.
     */
    private static final int HEADER_REFRESH = 1;

    private static final int FOOTER_REFRESH = 2;

    private static final int NO_REFRESH = 0;

    /**
     * Request code for the car detail screen; onActivityResult acts only on results carrying it.
     */
    public static int START_ACTIVITY = 10002;

    /**
     * Posted 500 ms after a request is refused because the last page is loaded; it closes the pull
     * indicator and tells the user the end was reached.
     */
    Runnable mRunable = new Runnable() {

        @Override
        public void run() {
            mPullRefreshGridView.onRefreshComplete();

            Toast.makeText(SearchActivity.this, "加载到底部啦!", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    private CleanableEditText search_edit;

    private ListView searchWordList;

    private PullToRefreshGridView mPullRefreshGridView;

    private GridView mGridView;

    /**
     * Rebuilt by setWordList each time the history list is shown, then filled by getWordLog.
     */
    private List<KeyWordModel> keywordList;

    /**
     * Results of all pages loaded so far for the current search; the car adapter is given this
     * list, and clickposition indexes into it.
     */
    private List<CarModel> carList;

    private KeyWordSeacherAdapter mKeyWordAdapter;

    private CarItemAdapter mCarAdapter;

    private Button searchCancel;

    private LinearLayout searchSortBar;

    private Button sortBtnDefault;

    private Button sortBtnPrice;

    private Button sortBtnYear;

    /**
     * Sort direction sent with each request: "asc", "desc", or null for the server's default
     * order.
     */
    private String sortType = null;

    /**
     * Field sorted on: "price", "year", or null together with a null sortType for default order.
     */
    private String sortyByPrice = null;

    private RelativeLayout noResultRelative;
    
    private Button searchBtn;

    /**
     * Grid position of the car last opened, -1 until one is tapped; onActivityResult uses it to
     * update that entry.
     */
    private int clickposition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.search_car_list);
        search_edit = (CleanableEditText) findViewById(R.id.search_edit);
        searchWordList = (ListView) findViewById(R.id.search_word_list);
        searchSortBar = (LinearLayout) findViewById(R.id.search_sort_bar);
        search_edit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchBtn = (Button) findViewById(R.id.carlist_search_btn);
        sortBtnDefault = (Button) findViewById(R.id.sort_by_default);
        sortBtnPrice = (Button) findViewById(R.id.sort_by_price);
        sortBtnYear = (Button) findViewById(R.id.sort_by_carage);

        searchCancel = (Button) findViewById(R.id.search_cancel);
        noResultRelative = (RelativeLayout) findViewById(R.id.search_no_result_relative);

        // Clicks and the adapter attach to the GridView inside the pull-to-refresh wrapper.
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignores taps on positions carList does not hold, for example after initData has
                // swapped in an empty list but the grid still shows old rows.
                if (position >= carList.size() || carList.get(position) == null) {
                    return;
                }
                System.out.println(" onclick item : " + position + "  "
                        + carList.get(position).getCarShortName());
                // Saved before the detail screen starts so its result can be mapped back to this
                // entry.
                clickposition = position;
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, CarDetailActivity.class);
                intent.putExtra("carId", carList.get(position).getId());
                carList.get(position).getId();
                startActivityForResult(intent, START_ACTIVITY);

            }
        });
        
        search_edit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        

        // BOTH enables pull-down (restart from page 1) and pull-up (next page) on the same grid.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        sortType = null;
        sortyByPrice = null;
        carTotalNum = 0;

        // Each time the field gains focus the result grid is swapped for the keyword history,
        // fetched again from the server.
        search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, final boolean hasFocus) {
                if (hasFocus) {
                    System.out.println(" search_edit  is foucus");
                    setWordList();
                }
            }
        });

        // The search paths make the field unfocusable; a tap makes it focusable again so it can
        // regain focus, which through the focus listener reopens the history list.
        search_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_edit.setFocusable(true);
                search_edit.setFocusableInTouchMode(true);

            }
        });

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // EditorInfo.IME_ACTION_SEARCH is the keyboard's search key. Other editor
                // actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyWord = search_edit.getText().toString();

                    SearchActivity.this.mPullRefreshGridView.setVisibility(View.VISIBLE);
                    SearchActivity.this.searchSortBar.setVisibility(View.VISIBLE);
                    SearchActivity.this.mGridView.setVisibility(View.VISIBLE);
                    SearchActivity.this.searchWordList.setVisibility(View.GONE);
                    // Making the field unfocusable drops its focus, so the history list stays
                    // hidden until the next tap on the field.
                    search_edit.setFocusable(false);
                    search_edit.setFocusableInTouchMode(false);

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

                    // Like searchClick, a new search starts again from page 1 with a new list.
                    initData();
                    getCarSearchResult(currentIndex, NO_REFRESH, keyWord, false, sortType,
                            sortyByPrice);

                    flag = true;

                    MobclickAgent.onEvent(SearchActivity.this, "search_search");

                }
                return flag;
            }
        });

        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Pull-down discards loaded pages and asks for page 1 in HEADER_REFRESH
                        // mode so the callback closes the indicator.
                        initData();
                        getCarSearchResult(currentIndex, HEADER_REFRESH, keyWord, false, sortType,
                                sortyByPrice);

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Pull-up keeps the loaded pages and asks for the server's nextIndex.
                        // Example: after a response with currentIndex 3 and nextIndex 3, this call
                        // is refused and mRunable ends the pull after 500 ms.
                        getCarSearchResult(nextIndex, FOOTER_REFRESH, keyWord, false, sortType,
                                sortyByPrice);
                    }
                });

        searchWordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fills the field with the chosen keyword, puts the cursor after it, then searches
                // exactly as the search button does.
                search_edit.setText(keywordList.get(position).getKeyword());
                search_edit.setSelection(keywordList.get(position).getKeyword().length());
                searchClick(view);

                MobclickAgent.onEvent(SearchActivity.this, "search_log");

            }
        });

        // Image display options that cache loaded images in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        // Starts with an empty keyword and reset paging; no request is made until the user submits
        // a search.
        keyWord = "";
        initData();

        sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_orange));

        sortBtnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default order sends null for both sort fields and restarts from page 1.
                sortType = null;
                sortyByPrice = null;
                initData();
                getCarSearchResult(currentIndex, NO_REFRESH, keyWord, false, sortType, sortyByPrice);

                sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_orange));
                sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_light_grey));
                sortBtnYear.setTextColor(getResources().getColor(R.color.tl_light_grey));
                // Index 2 of getCompoundDrawables is the right-hand icon; its bounds are reused so
                // the neutral arrow keeps the same size. The price button must carry a right
                // drawable from the layout for this to work.
                Rect rect = sortBtnPrice.getCompoundDrawables()[2].getBounds();
                Drawable drawble = getResources().getDrawable(R.drawable.rank_normal);
                drawble.setBounds(rect);
                sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
            }
        });

        sortBtnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect rect = sortBtnPrice.getCompoundDrawables()[2].getBounds();
                Drawable drawble;
                // The price button cycles: null to "asc", "asc" to "desc", and anything else back
                // to "asc". The arrow icon follows the same state.
                if (sortType == null) {
                    drawble = getResources().getDrawable(R.drawable.rank_up);
                    drawble.setBounds(rect);
                    sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
                    sortType = "asc";
                } else {
                    if ("asc".equals(sortType)) {
                        sortType = "desc";
                        drawble = getResources().getDrawable(R.drawable.rank_down);
                        drawble.setBounds(rect);
                        sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
                    } else {
                        sortType = "asc";
                        drawble = getResources().getDrawable(R.drawable.rank_up);
                        drawble.setBounds(rect);
                        sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
                    }

                }

                // The field is set only after the direction is chosen; paging then restarts from
                // page 1 with the new order.
                sortyByPrice = "price";
                initData();
                getCarSearchResult(currentIndex, NO_REFRESH, keyWord, false, sortType, sortyByPrice);
                sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_orange));
                sortBtnYear.setTextColor(getResources().getColor(R.color.tl_light_grey));
                sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_light_grey));

            }
        });

        sortBtnYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Year sort is always ascending with no toggle; the price arrow is put back to
                // neutral because price is no longer the sort field.
                initData();
                sortType = "asc";
                sortyByPrice = "year";
                getCarSearchResult(currentIndex, NO_REFRESH, keyWord, false, sortType, sortyByPrice);
                sortBtnYear.setTextColor(getResources().getColor(R.color.tl_orange));
                sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_light_grey));
                sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_light_grey));

                Rect rect = sortBtnPrice.getCompoundDrawables()[2].getBounds();
                Drawable drawble = getResources().getDrawable(R.drawable.rank_normal);
                drawble.setBounds(rect);
                sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
            }
        });
        
        searchBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SearchActivity.this, "search_search");
                searchClick(v);
            }
        });

    }

    /**
     * Uses a new list so repeated focus does not accumulate old entries, hides the grid and sort
     * bar, shows the history list, then starts the fetch.
     */
    public void setWordList() {
        keywordList = new ArrayList<KeyWordModel>();
        mPullRefreshGridView.setVisibility(View.GONE);
        searchSortBar.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);

        searchWordList.setVisibility(View.VISIBLE);
        getWordLog();
    }

    /**
     * Requests past keywords through CarListDao.keywordListAsync. On success the entries under
     * data.logs are appended to keywordList, and a new adapter is attached only when at least one
     * entry came back; on failure a toast is shown and the list keeps whatever adapter it had.
     */
    public void getWordLog() {
        NetTask task = new NetTask(SearchActivity.this) {

            @Override
            public void doInUI(Response response, Integer transfer) {
                if (!response.isSuccess()) {
                    Toast.makeText(SearchActivity.this, "网络异常，获取搜索记录失败!", Toast.LENGTH_SHORT).show();
                } else {
                    List<KeyWordModel> keyWords = response.listFrom(KeyWordModel.class,
                            "data.logs");
                    keywordList.addAll(keyWords);

                    if (keyWords == null || keyWords.size() < 1) {
                        return;
                    }
                    mKeyWordAdapter = new KeyWordSeacherAdapter(SearchActivity.this, keywordList);
                    searchWordList.setAdapter(mKeyWordAdapter);
                }

            }
        };
        CarListDao carListDao = IocContainer.getShare().get(CarListDao.class);
        carListDao.keywordListAsync(task);
    }

    /**
     * Must run before each page-1 request. A new list object keeps the adapter of the previous
     * search from being changed by the next one, and nextIndex -1 lets the last-page check in
     * getCarSearchResult pass.
     */
    public void initData() {
        carList = new ArrayList<CarModel>();
        currentIndex = 1;
        nextIndex = -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Shared by the search button and the history list: takes the field's text as the keyword,
     * shows the grid and sort bar, hides the history and keyboard, then loads page 1.
     */
    public void searchClick(View v) {
        keyWord = search_edit.getText().toString();

        mPullRefreshGridView.setVisibility(View.VISIBLE);
        searchSortBar.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.VISIBLE);
        searchWordList.setVisibility(View.GONE);
        search_edit.setFocusable(false);
        search_edit.setFocusableInTouchMode(false);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
        // Like the editor path, this hides the keyboard by the field's window token; a keyboard
        // already hidden stays hidden.
        imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
        initData();
        getCarSearchResult(currentIndex, NO_REFRESH, keyWord, false, sortType, sortyByPrice);
    }

    /**
     * Loads one page of results asynchronously; index is the page to fetch and refresh one of the
     * three modes. The response is handled in the NetTask callback, which updates carList, the
     * page fields and the adapter.
     */
    public void getCarSearchResult(int index, final int refresh, String keyword, boolean fromcity,
            String sortType, String sortyByPrice) {
        // The check reads the fields, not the index argument. Example: currentIndex 4 and
        // nextIndex 4 mean the last page is loaded, so no request is sent and mRunable runs 500 ms
        // later.
        if (currentIndex == nextIndex) {
            mhandler.postDelayed(mRunable, 500L);
            return;
        }

        // A page-1 request not started by a pull begins from an empty list.
        if (currentIndex == 1 && refresh == NO_REFRESH) {
            carList = new ArrayList<CarModel>();
        }

        // With an empty keyword the sort buttons are shown in their default look; sortType and
        // sortyByPrice are not cleared and are still sent.
        if (keyword == null || keyword.length() < 1) {
            sortBtnDefault.setTextColor(getResources().getColor(R.color.tl_orange));
            sortBtnPrice.setTextColor(getResources().getColor(R.color.tl_light_grey));
            sortBtnYear.setTextColor(getResources().getColor(R.color.tl_light_grey));

            Rect rect = sortBtnPrice.getCompoundDrawables()[2].getBounds();
            Drawable drawble = getResources().getDrawable(R.drawable.rank_normal);
            drawble.setBounds(rect);
            sortBtnPrice.setCompoundDrawables(null, null, drawble, null);
        }
        NetTask taskCars = new NetTask(SearchActivity.this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                List<CarModel> items;
                if (!response.isSuccess()) {

                    // On failure any running pull indicator is closed; a timeout or missing
                    // network also shows the no-network panel with its reload button.
                    if (mPullRefreshGridView.isRefreshing()) {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                    if (TLCommenUtil.isTimeOutOrNotNet(response)) {
                        NoNetVisiable();
                    }
                    Toast.makeText(SearchActivity.this, "网络异常，加载失败!", Toast.LENGTH_SHORT).show();

                } else {
                    // Any success hides the no-network panel, even when the page turns out to be
                    // empty.
                    findViewById(R.id.no_net_relative).setVisibility(View.GONE);
                    items = response.listFrom(CarModel.class, "data.page.items");
                    // An empty page hides the grid, shows the no-result view, ends any pull
                    // indicator and returns. The indexes, list and adapter keep their previous
                    // state.
                    if (items == null || items.size() < 1) {
                        mGridView.setVisibility(View.GONE);
                        noResultRelative.setVisibility(View.VISIBLE);
                        mPullRefreshGridView.onRefreshComplete();
                        return;
                    }
                    mGridView.setVisibility(View.VISIBLE);
                    noResultRelative.setVisibility(View.GONE);
                    // Each incoming car has its favorite count set to 0 before it joins the list.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setFavCount(0);
                    }
                    carList.addAll(items);

                    // Page state comes from the server rather than being counted here; the next
                    // pull-up and the last-page check both depend on these values.
                    currentIndex = response.modelFrom(int.class, "data.page.currentIndex");
                    nextIndex = response.modelFrom(int.class, "data.page.nextIndex");
                    carTotalNum = response.modelFrom(int.class, "data.page.totalNumber");

                    if (items == null)
                        return;
                    // Page 1 gets a new adapter on the current carList; later pages reuse the
                    // adapter created for page 1 and only refresh it.
                    if (index == 1) {
                        mCarAdapter = new CarItemAdapter(SearchActivity.this, carList, true, 1);
                        mGridView.setAdapter(mCarAdapter);
                    } else {
                        mCarAdapter.setData(carList);
                        mCarAdapter.notifyDataSetChanged();
                    }
                    // Only pull requests have an indicator to close and a completion toast;
                    // NO_REFRESH requests end silently.
                    switch (refresh) {
                        case HEADER_REFRESH:
                            mPullRefreshGridView.onRefreshComplete();
                            Toast.makeText(SearchActivity.this, "刷新完成!", Toast.LENGTH_SHORT).show();
                            break;
                        case FOOTER_REFRESH:
                            mPullRefreshGridView.onRefreshComplete();

                            Toast.makeText(SearchActivity.this, "加载完成!", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        CarListDao carListDao = IocContainer.getShare().get(CarListDao.class);
        // City code and level come from stored preferences, defaulting to an empty string when
        // none is stored.
        String cityCode = (String) LanvitorUtil.getLanvitorPreData(SearchActivity.this,
                TLCommenConstant.CITY_CODE, "");
        String cityLevel = (String) LanvitorUtil.getLanvitorPreData(SearchActivity.this,
                TLCommenConstant.CITY_LEVEL, "");
        // Pages are requested 10 cars at a time with the keyword, refresh mode, sort fields and
        // city filters.
        carListDao.carListBySeriseAsync(taskCars, keyword, index, 10, refresh, sortType,
                sortyByPrice, cityCode, cityLevel);
    }

    /**
     * Cancel behaves like the back key, including the analytics event and the fade-out.
     */
    public void searchCancel(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        MobclickAgent.onEvent(this, "search_cancel");
        super.onBackPressed();
        // Called after finishing: 0 gives the screen underneath no enter animation while this one
        // fades out.
        this.overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the detail screen's result with RESULT_OK; "yes" under CARD_ACTIVITY_RESULT
        // marks the car at clickposition as favorite and refreshes the adapter.
        if (requestCode == START_ACTIVITY && resultCode == RESULT_OK) {
            String resultData = data.getStringExtra(TLReductionActivity.CARD_ACTIVITY_RESULT);
            // "yes" true | no false
            if ("yes".equals(resultData)) {
                carList.get(clickposition).setIsfavorite(true);
                mCarAdapter.setData(carList);
                mCarAdapter.notifyDataSetChanged();
                // The grid is redrawn again 500 ms after the adapter refresh.
                mhandler.postDelayed(new Runnable() {
                    public void run() {
                        mPullRefreshGridView.postInvalidate();
                    }
                }, 500L);
            }
        }

    }

    /**
     * Shows the no-network panel and binds its reload button; the listener is replaced on each
     * call.
     */
    public void NoNetVisiable() {
        View v = findViewById(R.id.no_net_relative);
        v.setVisibility(View.VISIBLE);
        findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload restarts from page 1 with the current keyword and sort, then redraws the
                // grid after one second.
                initData();
                getCarSearchResult(currentIndex, NO_REFRESH, keyWord, false, sortType, sortyByPrice);
                mhandler.postDelayed(new Runnable() {//延时刷新数据
                    public void run() {
                        mPullRefreshGridView.postInvalidate();
                    }
                }, 1000L);

            }
        });
    }

    /**
     * Page tracking for this screen; onPageStart here pairs with onPageEnd in onPause under the
     * same name.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("SearchActivity");
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("SearchActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
