/*
 * Runs the filter screen on top of the main screen. openFilter starts the filter activity from the
 * intent the main screen's filter button sent. tap and count then read the match count after each
 * condition, and apply returns RESULT_OK so the main grid reloads. The main, filterIntent and
 * filter fields carry this pair of activities between the helpers, so openFilter must run before
 * tap, count or apply. The second test builds the filter screen on its own to check brand rows
 * that fill in after layout, and quick repeated brand taps.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.model.BrandNodeModel;
import com.lanvitor.thumbelina.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The filter screen opened from the car list. The stand-in counts its 30 cars
 * against the conditions sent.
 */
@RunWith(RobolectricTestRunner.class)
public class TLFilterActivityTest {

    static {
        // A static initializer runs once, when the class is first loaded, so TestServer.url() is
        // called before any test or helper here.
        TestServer.url();
    }

    private MainActivity main;
    private Intent filterIntent;
    private TLFilterActivity filter;

    /**
     * Builds the filter activity from the intent the main screen started, so it gets that intent's
     * extras. The intent is kept for apply.
     */
    private void openFilter() {
        main.findViewById(R.id.float_filter).performClick();
        filterIntent = shadowOf(main).getNextStartedActivity();
        filter = Robolectric.buildActivity(TLFilterActivity.class, filterIntent).setup().get();
        TestServer.settle(800);
    }

    private void tap(int id) {
        filter.findViewById(id).performClick();
        TestServer.settle(800);
    }

    private String count() {
        return ((Button) filter.findViewById(R.id.filter_go_list)).getText().toString();
    }

    /** Drags a range bar from one fraction of its width to another and lifts the finger. */
    private static void drag(View bar, float from, float to) {
        // Positions are fractions of the bar's laid-out width: 0 is the left end and 1 the right.
        // y stays at 20 px, and the three events are 10 ms apart.
        float w = bar.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from * w, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to * w, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to * w, 20, 0));
    }

    /** 查看: back to the list, which reloads with the conditions. */
    private void apply() {
        tap(R.id.filter_go_list);
        // The filter screen must have set RESULT_OK by now. receiveResult delivers it to the main
        // screen for the request made with filterIntent. It passes no data intent, so the reload
        // checked next cannot rely on result data.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(main).receiveResult(filterIntent, Activity.RESULT_OK, null);
        TestServer.settle(1500);
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int filterIcon() {
        return resId(((ImageButton) main.findViewById(R.id.float_filter)).getDrawable());
    }

    @Test
    public void conditionsCountApplyAndReset() {
        NetProxy.clearCookies();
        MainActivity.setmParams(null);
        // Cookies and params are cleared before the main screen is built, and the first count
        // expects all 30 cars, so no condition is carried over.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle(1500);
        GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.car_gridview)).getRefreshableView();
        openFilter();
        assertEquals("共30辆符合条件    查看  ", count());

        // Brand and series: rows 全部, A, 奥迪, B, 宝马, ...; the bar's A moves the list to its header.
        tap(R.id.ITEM_BRAND_HEADVIEW);
        ListView brands = (ListView) filter.findViewById(R.id.FITTER_BRAND_BRANDLIST);
        View bar = filter.findViewById(R.id.FITTER_BRAND_SLIDINGBAR);
        // A y of height / 52 is half of one 26th of the bar, the middle of its top cell. The
        // assertions expect A there and the list moved to row 1.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 52f, 0));
        TestServer.settle(100);
        assertEquals("A", ((TextView) filter.findViewById(R.id.FITTER_BRAND_ALPHA_CURRENT)).getText().toString());
        assertEquals(1, brands.getFirstVisiblePosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, bar.getHeight() / 52f, 0));
        brands.performItemClick(null, 4, 4);
        TestServer.settle(500);
        // Series rows: 全部宝马, 华晨宝马, 宝马3系, 宝马5系, 进口宝马, 宝马X5.
        ListView series = (ListView) filter.findViewById(R.id.FITTER_BRAND_SERIESLIST);
        // Series row 0 takes the whole brand, so the header shows only the brand name and the
        // count drops from 30 to 4.
        series.performItemClick(null, 0, 0);
        TestServer.settle(800);
        assertEquals("宝马", ((TextView) filter.findViewById(R.id.car_brand_name)).getText().toString());
        assertEquals("共4辆符合条件    查看  ", count());
        // The brand panel is opened again through its header before a single series is chosen,
        // which narrows the brand's 4 cars to 2.
        tap(R.id.ITEM_BRAND_HEADVIEW);
        brands.performItemClick(null, 4, 4);
        TestServer.settle(500);
        series.performItemClick(null, 2, 2);
        TestServer.settle(800);
        assertEquals("宝马3系", ((TextView) filter.findViewById(R.id.car_brand_name)).getText().toString());
        assertEquals("共2辆符合条件    查看  ", count());

        tap(R.id.resetFilter_btn);
        assertEquals("全部品牌", ((TextView) filter.findViewById(R.id.car_brand_name)).getText().toString());
        assertEquals("共30辆符合条件    查看  ", count());

        // SUVs (7), of 20-30万 (3); the year drag follows at once, so the price count is cancelled.
        tap(R.id.more_model);
        tap(R.id.model_SUV);
        assertEquals("共7辆符合条件    查看  ", count());
        tap(R.id.ITEM_PRICE_HEADER);
        // performClick here rather than tap, because tap would settle and let the price count
        // finish before the drag starts.
        filter.findViewById(R.id.price_20_30).performClick();
        drag(filter.findViewById(R.id.FILTER_YEAR_SEEK), 0, 0.75f);
        TestServer.settle(800);
        assertEquals("共2辆符合条件    查看  ", count());
        // Dragged from the right end to 4/9 of the width, which takes the count from 2 to 1.
        drag(filter.findViewById(R.id.FILTER_MILEAGE_SEEK), 1, 4 / 9f);
        TestServer.settle(800);
        assertEquals("共1辆符合条件    查看  ", count());
        tap(R.id.TRANSMISSION_TWO);
        assertEquals("共0辆符合条件    查看  ", count());

        apply();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_no_result_relative).getVisibility());
        assertEquals(R.drawable.list_filter_button_on, filterIcon());

        // Reopened: the same conditions; the manual gearbox tapped again is dropped.
        openFilter();
        assertEquals("共0辆符合条件    查看  ", count());
        TextView manual = (TextView) filter.findViewById(R.id.TRANSMISSION_TWO);
        // Index 1 of getCompoundDrawables is the top drawable, which shows the gearbox as chosen.
        // Tapping it again clears it, and the count returns to 1.
        assertEquals(R.drawable.list_filter_mt_on, resId(manual.getCompoundDrawables()[1]));
        tap(R.id.TRANSMISSION_TWO);
        assertEquals("共1辆符合条件    查看  ", count());
        apply();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(R.drawable.list_filter_button_on, filterIcon());

        openFilter();
        View price = filter.findViewById(R.id.price_20_30);
        assertEquals(R.drawable.price_btn_round_orange, resId(price.getBackground()));
        tap(R.id.resetFilter_btn);
        assertEquals("共30辆符合条件    查看  ", count());
        assertEquals(R.drawable.price_btn_round, resId(price.getBackground()));
        apply();
        // After reset and apply the grid holds 10 cars, the first page of the 30, and the icon
        // returns to normal.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(R.drawable.list_filter_button_normal, filterIcon());
    }

    @Test
    public void brandsThatArriveAfterTheScreenFillTheListAndQuickTapsReopenTheSeries() {
        MainActivity.setmParams(null);
        filter = Robolectric.buildActivity(TLFilterActivity.class).setup().get();
        TestServer.settle(1000);
        tap(R.id.ITEM_BRAND_HEADVIEW);
        ListView brands = (ListView) filter.findViewById(R.id.FITTER_BRAND_BRANDLIST);
        // The settle after setup lets the brands arrive after the screen is up; row 4 is then 宝马.
        assertEquals("宝马", ((BrandNodeModel) brands.getAdapter().getItem(4)).getName());

        // 奥迪's series; 宝马 closes them, and tapped again while they slide out, opens its own.
        brands.performItemClick(null, 2, 2);
        TestServer.settle(500);
        // The settle comes only after both clicks, so the second click is handled before the first
        // gets any looper time.
        brands.performItemClick(null, 4, 4);
        brands.performItemClick(null, 4, 4);
        TestServer.settle(500);
        ListView series = (ListView) filter.findViewById(R.id.FITTER_BRAND_SERIESLIST);
        // Series row 2 is 宝马3系 only if the panel shows 宝马's series, which the header text
        // confirms.
        series.performItemClick(null, 2, 2);
        TestServer.settle(800);
        assertEquals("宝马3系", ((TextView) filter.findViewById(R.id.car_brand_name)).getText().toString());
    }
}
