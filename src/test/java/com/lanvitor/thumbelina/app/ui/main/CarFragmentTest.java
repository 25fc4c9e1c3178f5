/*
 * Runs the car list against TestServer on a newly built main screen. The tests cover paging by
 * pull-to-refresh, recovery from a failed request, sorting, and choosing a city by location or
 * from the province and city popup. They also cover the favourite star with login, and opening a
 * car's detail. openMainScreen gives every test a new main screen with cookies and params cleared,
 * and cars are read through the grid inside the pull-to-refresh view. pull and price are static,
 * take the grid as an argument, and do not touch the fields.
 */
package com.lanvitor.thumbelina.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.model.ProvinceModel;
import com.lanvitor.thumbelina.app.ui.activity.CarDetailActivity;
import com.lanvitor.thumbelina.app.ui.custom.PopMenu;
import com.lanvitor.thumbelina.app.utils.net.TLHttpCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The car list, page 0 of the main screen. The stand-in's default order
 * is the latest listed first, so the first car is 1010 (17.80万) of 30 in all.
 */
@RunWith(RobolectricTestRunner.class)
public class CarFragmentTest {

    static {
        // Runs once when the class loads, before any test.
        TestServer.url();
    }

    private MainActivity main;
    private PullToRefreshGridView ptr;
    private GridView grid;

    @Before
    public void openMainScreen() {
        NetProxy.clearCookies();
        MainActivity.setmParams(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle(1500);
        ptr = (PullToRefreshGridView) main.findViewById(R.id.car_gridview);
        grid = ptr.getRefreshableView();
    }

    /** Drags the grid by 400 px: down from its top, or up once it shows its last car. */
    public static void pull(PullToRefreshGridView view, boolean down) {
        GridView grid = view.getRefreshableView();
        // Selecting the first or last row puts the grid at the end the pull starts from. Idling
        // the looper lets that layout happen before the touch.
        grid.setSelection(down ? 0 : grid.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        float x = view.getWidth() / 2f;
        // Starts 50 px inside the top or bottom edge and moves 10 steps of 40 px, 400 px in all.
        // Events are 10 ms apart from the current uptime, and the lift comes at 120 ms.
        float from = down ? 50 : view.getHeight() - 50;
        float step = down ? 40 : -40;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
        TestServer.settle(1500);
    }

    /** The price shown in a grid cell. */
    public static String price(GridView grid, int position) {
        // Scrolls the position into view, then finds its cell by the offset from the first visible
        // position, because grid children are only the cells on screen.
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return ((TextView) cell.findViewById(R.id.car_price)).getText().toString();
    }

    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        TestServer.settle(1500);
    }

    @Test
    public void browsePagesToTheEndAndReloadsAfterANetworkFailure() {
        // The first page holds 10 cars. Two pulls up add pages until there are 30, and a third
        // only reports the end.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("17.80", price(grid, 0));
        pull(ptr, true);
        assertEquals("刷新完成!", ShadowToast.getTextOfLatestToast());
        pull(ptr, false);
        assertEquals("加载完成!", ShadowToast.getTextOfLatestToast());
        pull(ptr, false);
        assertEquals(30, grid.getAdapter().getCount());
        pull(ptr, false);
        assertEquals("加载到底部啦!", ShadowToast.getTextOfLatestToast());
        assertEquals(30, grid.getAdapter().getCount());

        String server = TLHttpCenter.BASE_URL_MAIN;
        // The base URL is swapped so the refresh request fails. It is restored in finally even if
        // the pull throws, so the reload below and later tests use the normal server.
        TLHttpCenter.BASE_URL_MAIN = "http://127.0.0.1:1/pages/";
        try {
            pull(ptr, true);
        } finally {
            TLHttpCenter.BASE_URL_MAIN = server;
        }
        assertEquals("网络异常，加载失败!", ShadowToast.getTextOfLatestToast());
        View noNet = main.findViewById(R.id.no_net_relative);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        // The reload button hides the no-network panel and loads the first page of 10 again.
        click(R.id.reload_button);
        assertEquals(View.GONE, noNet.getVisibility());
        assertEquals(10, grid.getAdapter().getCount());
    }

    @Test
    public void aLaterMainScreenLeavesThisOnesPullDownWorking() {
        // A second main screen is built and fully destroyed before the first one is pulled. The
        // first must still refresh and show its 10 cars.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        TestServer.settle(1500);
        pull(ptr, true);
        assertEquals("刷新完成!", ShadowToast.getTextOfLatestToast());
        assertEquals(10, grid.getAdapter().getCount());
    }

    @Test
    public void sortByPriceEachWayByAgeAndBack() {
        Button byPrice = (Button) main.findViewById(R.id.sort_by_price);
        // The first price tap sorts up and the second down, each with its own arrow drawable.
        // Sorting by age sets the price arrow back to normal.
        click(R.id.sort_by_price);
        assertEquals("4.50", price(grid, 0));
        assertEquals(R.drawable.rank_up, resId(byPrice.getCompoundDrawables()[2]));
        click(R.id.sort_by_price);
        assertEquals("36.80", price(grid, 0));
        assertEquals(R.drawable.rank_down, resId(byPrice.getCompoundDrawables()[2]));
        // The newest car first: 1018, first registered 2014-08.
        click(R.id.sort_by_carage);
        assertEquals("19.80", price(grid, 0));
        assertEquals(R.drawable.rank_normal, resId(byPrice.getCompoundDrawables()[2]));
        click(R.id.sort_by_default);
        assertEquals("17.80", price(grid, 0));
    }

    /** The device's geocoder names the place of any fix 杭州市. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            return Collections.singletonList(address);
        }
    }

    /**
     * Collects ListViews depth first, in child order. A ListView is added without searching inside
     * it. The tests rely on index 0 being the province list and index 1 the city list once that
     * panel opens.
     */
    private static List<ListView> lists(View view, List<ListView> found) {
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    @Config(shadows = HangzhouGeocoder.class)
    public void cityFromTheLocationAndFromThePopupReloadsTheList() {
        // Location permissions are granted and the GPS provider is enabled, with a last-known
        // location stamped at the current time. The screen reads this location when the city
        // button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Button city = (Button) main.findViewById(R.id.select_city);
        assertEquals("全国", city.getText().toString());

        // The located city: Hangzhou's first car is 1022 (14.80万).
        click(R.id.select_city);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView gps = (TextView) popup.getContentView().findViewById(R.id.gps_name);
        assertEquals("杭州市", gps.getText().toString());
        // Tapping the located name sets the button to that city and reloads the list to its 5
        // cars.
        gps.performClick();
        TestServer.settle(1500);
        assertEquals("杭州市", city.getText().toString());
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("14.80", price(grid, 0));

        // A province, then one of its cities: rows 全国, 华东, 江苏, ... and 江苏全省, 南京, ...
        click(R.id.select_city);
        assertTrue(popup.isShowing());
        // Row 2 of the provinces is 江苏. Clicking it opens the city panel, whose list is the second
        // ListView found.
        ListView provinces = lists(popup.getContentView(), new ArrayList<ListView>()).get(0);
        assertEquals("江苏", ((com.lanvitor.thumbelina.app.model.ProvinceModel) provinces.getAdapter().getItem(2)).getEnName());
        provinces.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        List<ListView> both = lists(popup.getContentView(), new ArrayList<ListView>());
        assertEquals(2, both.size());
        ListView cities = both.get(1);
        assertEquals(4, cities.getAdapter().getCount());
        // Row 1 is the first city after the whole-province row. The list reloads to 5 cars,
        // starting at 15.80.
        cities.performItemClick(null, 1, 1);
        TestServer.settle(1500);
        assertEquals("南京", city.getText().toString());
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("15.80", price(grid, 0));

        // The whole country again.
        click(R.id.select_city);
        // Row 0, the whole country, brings back the default first car at 17.80.
        provinces.performItemClick(null, 0, 0);
        TestServer.settle(1500);
        assertEquals("全国", city.getText().toString());
        assertEquals("17.80", price(grid, 0));
    }

    @Test
    public void provinceTappedWhileTheCityPanelSlidesAwayOpensItAgain() {
        click(R.id.select_city);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView provinces = lists(popup.getContentView(), new ArrayList<ListView>()).get(0);
        provinces.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lists(popup.getContentView(), new ArrayList<ListView>()).size());

        // A drag of the province list starts the 200 ms slide of the city panel, and a tap on the
        // province comes before its end.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(provinces, "mOnScrollListener");
        scroll.onScrollStateChanged(provinces, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        provinces.performItemClick(null, 2, 2);
        // 400 ms covers the 200 ms slide. Afterwards the city panel must still show the province's
        // 4 cities.
        TestServer.settle(400);
        List<ListView> both = lists(popup.getContentView(), new ArrayList<ListView>());
        assertEquals(2, both.size());
        assertEquals(4, both.get(1).getAdapter().getCount());
    }

    @Test
    public void provincesPassedAgainAfterARefillAreListedOnce() {
        // Calls PopMenu directly with one country row. The same list object goes to addItems twice
        // and is cleared and refilled between the two calls.
        PopMenu menu = new PopMenu(main);
        ArrayList<ProvinceModel> provinces = new ArrayList<>();
        ProvinceModel country = new ProvinceModel();
        country.setEnName("全国");
        country.setLevel(ProvinceModel.COUNTRY);
        provinces.add(country);
        menu.addItems(provinces);
        provinces.clear();
        provinces.add(country);
        menu.addItems(provinces);
        // The caller's list still holds one row, and the popup's list also shows one row, not two.
        assertEquals(1, provinces.size());
        menu.showAsDropDown(main.findViewById(R.id.select_city));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(1, lists(popup.getContentView(), new ArrayList<ListView>()).get(0).getAdapter().getCount());
    }

    /**
     * Uses the same visible-cell lookup as price, returning the favourite ImageButton of that
     * cell.
     */
    private ImageButton star(int position) {
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (ImageButton) grid.getChildAt(position - grid.getFirstVisiblePosition())
                .findViewById(R.id.CAR_ITEM_FAV_START);
    }

    private static int starId(ImageButton star) {
        // The cast expects a BitmapDrawable, and the resource is read from its bitmap's shadow.
        return shadowOf(((BitmapDrawable) star.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void favouriteStarAsksForLoginFirstAndShowsAgainAfterAReload() {
        assertEquals(R.drawable.car_frag_like, starId(star(0)));
        // The star is tapped as a visitor. logInOnDialogs then finishes the login with a phone
        // number, after which the star shows the other image.
        star(0).performClick();
        TestServer.logInOnDialogs("13800009101");
        assertEquals(R.drawable.car_frag_like_normal, starId(star(0)));

        // After a refresh the same first car still has the changed star, so the state comes back
        // with the reloaded data.
        pull(ptr, true);
        assertEquals("17.80", price(grid, 0));
        assertEquals(R.drawable.car_frag_like_normal, starId(star(0)));
    }

    @Test
    public void tappingACarOpensItsDetail() {
        // performItemClick at position 1 passes that cell as the view. The started intent is read
        // from the main activity's shadow.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The second car of the default order.
        assertEquals("1001", detail.getStringExtra("carId"));
    }
}
