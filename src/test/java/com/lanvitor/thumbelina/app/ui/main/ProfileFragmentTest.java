/*
 * Drives the profile page of MainActivity with Robolectric against the test server: the header,
 * the favourites grid, sell requests and the brand picker. The static block calls TestServer.url()
 * before any test runs, and each test starts with cleared cookies. openMain builds the activity
 * and takes the ProfileFragment's view through TestServer.page. Data is placed on the server
 * through DAO calls wrapped in TestServer.call, and the page is then refreshed by pulls, pager
 * selection or returned activity results. Each asynchronous step is followed by TestServer.settle
 * before anything is asserted.
 */
package com.lanvitor.thumbelina.app.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.HttpManager;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.dao.CarDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.BrandNodeModel;
import com.lanvitor.thumbelina.app.model.WxUserInfo;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.activity.CarDetailActivity;
import com.lanvitor.thumbelina.app.ui.activity.SellCarH5Activity;
import com.lanvitor.thumbelina.app.ui.custom.OrderDialog;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;

import org.apache.http.impl.cookie.BasicClientCookie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile page of the main screen, run against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    static {
        TestServer.url();
    }

    private MainActivity main;
    private View page;

    @Before
    public void newVisitor() {
        NetProxy.clearCookies();
    }

    /** Opens the main screen and finds the profile page's view. */
    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle(500);
        // The 500 ms wait lets the fragment attach and load before its view is taken, so every
        // later lookup goes through this page.
        page = TestServer.page(main, ProfileFragment.class).getView();
    }

    private String name() {
        return ((TextView) page.findViewById(R.id.profile_user_name)).getText().toString();
    }

    /** Logs in from the header, with the code the stand-in printed. */
    private void logIn(String phone) {
        page.findViewById(R.id.ll_login).performClick();
        // Tapping the login header starts the dialog flow, and TestServer.logInOnDialogs completes
        // it for this phone.
        TestServer.logInOnDialogs(phone);
    }

    @Test
    public void headerShowsTheWeChatNameAndPictureKept() {
        WxUserInfo wx = new WxUserInfo();
        wx.setName("微信用户");
        wx.setHeadImg("");
        // The WeChat info is saved through a plain activity's context before MainActivity exists,
        // so the header finds it when it is first built.
        LanvitorUtil.saveWxUserInfo(Robolectric.buildActivity(Activity.class).get(), wx);
        // The WeChat login's cookie, as its server sets it.
        BasicClientCookie thirdLogin = new BasicClientCookie("thirdlogin", "1");
        // The domain and path match the test server's host, so the cookie store sends this cookie
        // with the page's requests.
        thirdLogin.setDomain("127.0.0.1");
        thirdLogin.setPath("/");
        HttpManager.getCookieStore().addCookie(thirdLogin);
        openMain();
        assertEquals("微信用户", name());
        // No picture: the round options' default head.
        ImageView head = (ImageView) page.findViewById(R.id.iv_head);
        // The drawable is checked by the resource id it was created from, because the image itself
        // cannot be compared.
        assertEquals(R.drawable.ic_head_send_default, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    /** A finger pulls the list down from its top, or up from its end. */
    private static void pull(View list, boolean down) {
        // Timestamps start at the current uptime and rise by 1 ms per event. Sixty moves of 10 px
        // each take a pull down from 50 to 650, or a pull up from 300 to -300. The 1000 ms wait
        // lets the refresh or load finish.
        long t = SystemClock.uptimeMillis();
        // It starts on the grid, which is about 350 px high here.
        float from = down ? 50 : 300, to = down ? 650 : -300;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 60; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 61, MotionEvent.ACTION_UP, 100, to, 0));
        TestServer.settle(1000);
    }

    @Test
    public void favouritesPageAndReloadAfterTheDetail() {
        openMain();
        // Logged out, the stand-in answers 100003: an empty list and no error toast.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fav_list_none).getVisibility());
        assertFalse(ShadowToast.showedToast("网络异常，加载失败!"));
        logIn("13800013002");
        PullToRefreshGridView grid = (PullToRefreshGridView) page.findViewById(R.id.profile_fav_list);
        // Pulling to refresh an empty favourites list has to end the refreshing state.
        pull(grid, true);
        assertFalse(grid.isRefreshing());

        // This stores eleven cars, 1001 to 1011, which is one more than a page holds.
        for (int id = 1001; id <= 1011; id++) {
            final String carId = "" + id;
            TestServer.call(task -> IocContainer.getShare().get(CarDao.class).collectCarAsync(task, carId));
        }
        // Selecting the page reloads it: ten a page, newest first.
        main.getPager().setCurrentItem(2);
        TestServer.settle(800);
        GridView cars = grid.getRefreshableView();
        assertEquals(View.GONE, page.findViewById(R.id.fav_list_none).getVisibility());
        assertEquals(10, cars.getAdapter().getCount());
        pull(grid, true);
        assertEquals("刷新完成!", ShadowToast.getTextOfLatestToast());
        // The grid is scrolled to its tenth item so the upward pull starts at the end. That loads
        // the second page, which brings the count to 11.
        cars.setSelection(9);
        TestServer.settle(200);
        pull(grid, false);
        assertEquals("加载完成!", ShadowToast.getTextOfLatestToast());
        assertEquals(11, cars.getAdapter().getCount());

        // The first car opens; taking it out of the favourites there reloads the grid.
        shadowOf(cars).performItemClick(0);
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        assertEquals("1011", toDetail.getStringExtra("carId"));
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, toDetail).setup().get();
        TestServer.settle(800);
        detail.findViewById(R.id.like_btn).performClick();
        TestServer.settle(800);
        detail.onBackPressed();
        shadowOf(main).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        TestServer.settle(800);
        assertEquals(10, cars.getAdapter().getCount());
        shadowOf(cars).performItemClick(0);
        assertEquals("1010", shadowOf(main).getNextStartedActivity().getStringExtra("carId"));
    }

    private static Map<String, Object> sellRequest(String brand, String series) {
        // Only brand and series are sent, which is all the assertions below depend on.
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("brand", brand);
        request.put("series", series);
        return request;
    }

    @Test
    public void sellRequestsDeleteDownToTheWhySellPage() {
        openMain();
        logIn("13800013003");
        UserDao users = IocContainer.getShare().get(UserDao.class);
        TestServer.call(task -> users.addSellCar(task, sellRequest("bmw", "bmw3")));
        TestServer.call(task -> users.addSellCar(task, sellRequest("honda", "fit")));
        // Opening the sell tab loads the user's requests. With any present, the explanation row
        // stays hidden.
        page.findViewById(R.id.profile_sell).performClick();
        TestServer.settle(800);
        ListView sells = (ListView) page.findViewById(R.id.mysell_list);
        assertEquals(View.GONE, page.findViewById(R.id.sell_why_relative).getVisibility());
        assertEquals(2, sells.getAdapter().getCount());
        // The newest request is listed first, so the request added second sits at row 0.
        assertEquals("本田飞度", ((TextView) sells.getChildAt(0).findViewById(R.id.car_serise)).getText().toString());

        sells.getChildAt(0).findViewById(R.id.car_delete_btn).performClick();
        TestServer.settle(800);
        assertEquals(1, sells.getAdapter().getCount());
        assertEquals("宝马3系", ((TextView) sells.getChildAt(0).findViewById(R.id.car_serise)).getText().toString());
        sells.getChildAt(0).findViewById(R.id.car_delete_btn).performClick();
        TestServer.settle(800);
        // After the last delete the list hides and the explanation row becomes the way to the web
        // page.
        assertEquals(View.GONE, sells.getVisibility());

        page.findViewById(R.id.sell_why_relative).performClick();
        Intent toWhy = shadowOf(main).getNextStartedActivity();
        assertEquals(SellCarH5Activity.class.getName(), toWhy.getComponent().getClassName());
        WebView web = (WebView) Robolectric.buildActivity(SellCarH5Activity.class, toWhy).setup().get().findViewById(R.id.web_view);
        // The web view loads a path under the test server's base URL.
        assertEquals(TestServer.url() + "mobile/app/sell.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void twoDeletesAtOnceRemoveTheirOwnSellRequests() {
        openMain();
        logIn("13800013004");
        UserDao users = IocContainer.getShare().get(UserDao.class);
        TestServer.call(task -> users.addSellCar(task, sellRequest("bmw", "bmw3")));
        TestServer.call(task -> users.addSellCar(task, sellRequest("bmw", "bmw5")));
        TestServer.call(task -> users.addSellCar(task, sellRequest("honda", "fit")));
        page.findViewById(R.id.profile_sell).performClick();
        TestServer.settle(800);
        ListView sells = (ListView) page.findViewById(R.id.mysell_list);
        assertEquals(3, sells.getAdapter().getCount());
        // Both taps go out before either reply comes back.
        sells.getChildAt(0).findViewById(R.id.car_delete_btn).performClick();
        sells.getChildAt(1).findViewById(R.id.car_delete_btn).performClick();
        TestServer.settle(800);
        assertEquals(1, sells.getAdapter().getCount());
        assertEquals("宝马3系", ((TextView) sells.getChildAt(0).findViewById(R.id.car_serise)).getText().toString());
    }

    @Test
    public void sellRequestFromTheBrandTree() {
        openMain();
        page.findViewById(R.id.profile_sell).performClick();
        TestServer.settle(800);
        assertEquals(View.VISIBLE, page.findViewById(R.id.sell_why_relative).getVisibility());
        // Logged out, the phone comes first.
        page.findViewById(R.id.sell_add).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        assertTrue(phone instanceof OrderDialog);
        ((EditText) phone.findViewById(R.id.user_phone_number)).setText("13800013004");
        phone.findViewById(R.id.login_button).performClick();
        TestServer.settle(1200);
        View picker = page.findViewById(R.id.ITEM_BRAND_CONTENT);
        assertEquals(View.VISIBLE, picker.getVisibility());

        // The alphabet bar moves the brands to B (row 3, after all, A and 奥迪).
        ListView brands = (ListView) page.findViewById(R.id.FITTER_BRAND_BRANDLIST);
        View bar = page.findViewById(R.id.FITTER_BRAND_SLIDINGBAR);
        // Touching the bar at height × 1.5 / 26 lands in the middle of the second of 26 equal
        // slots. The letter label shows B, and lifting the finger scrolls the brands so row 3 is
        // first.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 1.5f / 26, 0));
        assertEquals("B", ((TextView) page.findViewById(R.id.FITTER_BRAND_ALPHA_CURRENT)).getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, bar.getHeight() * 1.5f / 26, 0));
        TestServer.settle(200);
        assertEquals(3, brands.getFirstVisiblePosition());

        // A letter row opens nothing; 奥迪 opens its series; a sub-brand row picks nothing.
        brands.performItemClick(null, 1, 1);
        TestServer.settle(300);
        ListView series = (ListView) page.findViewById(R.id.FITTER_BRAND_SERIESLIST);
        assertNull(series);
        brands.performItemClick(null, 2, 2);
        TestServer.settle(300);
        series = (ListView) page.findViewById(R.id.FITTER_BRAND_SERIESLIST);
        assertEquals("一汽-大众奥迪", ((BrandNodeModel) series.getAdapter().getItem(1)).getName());
        // Series row 1 is a sub-brand node, so the picker stays open. Row 2 is a series, so
        // choosing it hides the picker and the new request appears at the top of the sell list.
        series.performItemClick(null, 1, 1);
        TestServer.settle(500);
        assertEquals(View.VISIBLE, picker.getVisibility());
        series.performItemClick(null, 2, 2);
        TestServer.settle(1200);

        assertEquals(View.GONE, picker.getVisibility());
        ListView sells = (ListView) page.findViewById(R.id.mysell_list);
        assertEquals(View.VISIBLE, sells.getVisibility());
        assertEquals("奥迪A4L", ((TextView) sells.getChildAt(0).findViewById(R.id.car_serise)).getText().toString());
    }
}
