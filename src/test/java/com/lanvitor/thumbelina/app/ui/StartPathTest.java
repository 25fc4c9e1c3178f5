/*
 * Runs the app's opening screens as a user meets them, one test for each branch. launch builds the
 * splash and settles so its start-up requests finish. openPriceWheels goes further, through the
 * guide's last page to the price wheels. Both keep splash and price in fields, so later checks can
 * confirm those screens closed. Small helpers reach the guide's pages, the buying guide's panels
 * and the price wheels; they limit view lookups to a container and settle after each tap.
 * Returning users and updates are set up by writing the preference file before launch. An address
 * with no server behind it drives the network-error path.
 */
package com.lanvitor.thumbelina.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.BrandNodeModel;
import com.lanvitor.thumbelina.app.ui.activity.GiftCardActivity;
import com.lanvitor.thumbelina.app.ui.main.CarFragment;
import com.lanvitor.thumbelina.app.ui.main.MessageFlowFragment;
import com.lanvitor.thumbelina.app.ui.main.ProfileFragment;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.lanvitor.thumbelina.app.utils.net.TLHttpCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path, from the launcher against the stand-in: the splash and its guide, the
 * price wheels, the buying guide and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    static {
        // Called as the class loads, before any activity is built; its result, the base address,
        // is restored into BASE_URL_MAIN in the network-error test.
        TestServer.url();
    }

    /**
     * Set by launch and kept so a test can later assert that a screen further along finished the
     * splash.
     */
    private SplashActivity splash;
    /**
     * Set only by openPriceWheels; tests that build the price screen themselves leave it unset.
     */
    private SelectPriceActivity price;

    @Before
    public void newVisitor() {
        // Every test begins as a visitor with no cookies, so no session from an earlier login
        // carries over.
        NetProxy.clearCookies();
    }

    /**
     * getNextStartedActivity takes the next recorded intent off the activity's queue. Two calls
     * return different intents, and null means nothing was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void launch() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The 1500 settle lets the splash's requests finish before the first assertion; brands and
        // the chat login are both checked after it.
        TestServer.settle(1500);
    }

    /** From a first launch, through the guide's start button, to the price wheels. */
    private void openPriceWheels() {
        launch();
        ((ViewPager) splash.findViewById(R.id.rl_Container)).setCurrentItem(2);
        // Page index 2 is the last of the guide's three pages, the only one that shows its
        // buttons. Its start button leads to the price wheels.
        findByText(splash.findViewById(R.id.start_button_guide), "开始体验").performClick();
        // The price screen is built from the intent the start button sent.
        price = Robolectric.buildActivity(SelectPriceActivity.class, next(splash)).setup().get();
    }

    /**
     * Matches only touchable TextViews whose whole text equals the label. If none matches, an
     * AssertionError naming the label is thrown instead of returning null, so a missing button
     * fails clearly.
     */
    private static View findByText(View group, String text) {
        for (View v : group.getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * The lookup is limited to the container, so a view with the same id under another container,
     * such as the footer, is never returned instead.
     */
    private static View in(Activity a, int container, int id) {
        return a.findViewById(container).findViewById(id);
    }

    /**
     * performItemClick gets no row view, and the position doubles as the item id. The settle lets
     * any panel the tap opens finish loading.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
        TestServer.settle(300);
    }

    private static String text(Activity a, int id) {
        return ((TextView) in(a, R.id.GITF_MAIN_CONTAINER, id)).getText().toString();
    }

    private static AbstractWheel wheel(Activity a, int id) {
        return (AbstractWheel) in(a, R.id.GITF_MAIN_CONTAINER, id);
    }

    /**
     * Opens the same named file the app writes, in private mode as the app opens it.
     */
    private static SharedPreferences preferences() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    private static boolean firstLogin() {
        // A missing key counts as a first launch, because the default is true.
        return preferences().getBoolean("isFirstLogin", true);
    }

    @Test
    public void firstLaunchLoadsTheBrandsAndShowsTheGuideWithItsButtonsOnTheLastPage() {
        launch();
        // The splash keeps the brands it loads on the application object, so the list is checked
        // there.
        assertFalse(((TLApplication) splash.getApplication()).getExistbrandModels().isEmpty());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.first_open_app).getVisibility());
        // No intent yet: a first launch waits on the guide instead of opening the main screen.
        assertEquals(null, next(splash));
        ViewPager pager = (ViewPager) splash.findViewById(R.id.rl_Container);
        assertEquals(3, pager.getAdapter().getCount());
        // The guide's button row stays gone until the last page. Moving there shows the row, with
        // its login button.
        assertEquals(View.GONE, splash.findViewById(R.id.start_button_guide).getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.start_button_guide).getVisibility());
        findByText(splash.findViewById(R.id.start_button_guide), "登录");
    }

    @Test
    public void secondLaunchGoesStraightToTheMainScreenWhichClosesTheSplash() {
        // A returning user: the first-launch flag is off and the stored version code equals the
        // installed one, so the splash has nothing to reset.
        preferences().edit().putBoolean("isFirstLogin", false).putInt(TLCommenConstant.APP_VERSION_CODE,
                SplashActivity.getVersionCode(RuntimeEnvironment.getApplication())).commit();
        launch();
        assertEquals(View.GONE, splash.findViewById(R.id.first_open_app).getVisibility());
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash finishes only once the main screen is set up, so isFinishing is checked after
        // that, not before.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        TestServer.settle(1000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchAfterAnUpdateClearsThePreferencesSoTheGuideShowsAgain() {
        // A stored version code of 0 differs from the installed one, so this launch is handled as
        // one after an update. The guide shows, and the stored code is brought up to date.
        preferences().edit().putBoolean("isFirstLogin", false).putInt(TLCommenConstant.APP_VERSION_CODE, 0).commit();
        launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.first_open_app).getVisibility());
        assertEquals(null, next(splash));
        assertEquals(SplashActivity.getVersionCode(splash), preferences().getInt(TLCommenConstant.APP_VERSION_CODE, 0));
    }

    @Test
    public void loggedInLaunchLogsInToTheChatWithTheChatIdTheServerGives() {
        TestServer.logIn("13900000803");
        // The chat id is read from the server's isLogin reply under data.chatID. It is then
        // compared with the user name the application logs in to the chat with.
        String chatId = TestServer.call(IocContainer.getShare().get(UserDao.class)::isLogin)
                .modelFrom(String.class, "data.chatID");
        launch();
        assertEquals(chatId, TLApplication.getInstance().getUserName());
    }

    @Test
    public void networkErrorShowsTheToastAndTheReconnectDialog() {
        // A server started and stopped at once leaves an address with nothing listening, so every
        // request the splash makes fails.
        StandInServer stopped = StandInServer.start(0);
        stopped.stop();
        TLHttpCenter.BASE_URL_MAIN = stopped.baseUrl();
        try {
            launch();
        } finally {
            // The address is restored in finally, before the assertions. This lets the reconnect
            // click below reach the working server and keeps the dead address out of other tests.
            TLHttpCenter.BASE_URL_MAIN = TestServer.url();
        }
        assertEquals("网络问题，请检查网络", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络连接出错了！", shadowOf(dialog).getTitle().toString());
        assertEquals("退出程序", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The stand-in is back: reconnecting goes on to the guide.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle(1500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.first_open_app).getVisibility());
    }

    @Test
    public void guideStartPicksABudgetAndOpensTheBuyingGuideWithThePrices() {
        openPriceWheels();
        AbstractWheel left = (AbstractWheel) price.findViewById(R.id.pirce_left);
        AbstractWheel right = (AbstractWheel) price.findViewById(R.id.pirce_right);
        // Starting positions are left index 8 and right index 14, which the buying guide later
        // shows as 8~15.
        assertEquals(8, left.getCurrentItem());
        assertEquals(14, right.getCurrentItem());
        // The left wheel turned past the right one pulls it along.
        left.setCurrentItem(20, true);
        // The left wheel is animated to index 20, past the right wheel's 14. The settle lets the
        // animation end, and the right wheel is pulled to 20 as well.
        TestServer.settle(800);
        assertEquals(20, right.getCurrentItem());
        price.findViewById(R.id.ensure_btn).performClick();
        TestServer.settle(1000);
        Intent gift = next(price);
        assertEquals(GiftCardActivity.class.getName(), gift.getComponent().getClassName());
        // A worked example from the extras: both wheels at index 20 give leftPrice 200000 but
        // rightPrice 210000. The right wheel's price at an index is one step above the left's,
        // just as its index 14 reads 15 in 8~15. This path sends request code 10102.
        assertEquals(10102, gift.getIntExtra("gift_requestCode", 0));
        assertEquals(20, gift.getIntExtra("left", 0));
        assertEquals(20, gift.getIntExtra("right", 0));
        assertEquals(200000, gift.getIntExtra("leftPrice", 0));
        assertEquals(210000, gift.getIntExtra("rightPrice", 0));
    }

    /** On the series page: the brand 奥迪 (row 1, under "A"), its first series in the panel, Save. */
    private static void saveAudisFirstSeries(Activity gift) {
        // Every step settles, so the next panel is in place before its list is tapped. Save then
        // closes the brand page and records the choice in consultStatedModel.
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_ROW_SERIES).performClick();
        TestServer.settle(300);
        tap((AdapterView<?>) in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_BRANDS), 1);
        tap((AdapterView<?>) in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_BRAND_SERIESLIST), 1);
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_BRANDS_SAVE).performClick();
        TestServer.settle(300);
    }

    @Test
    public void buyingGuideSavesTheConditionsAndOpensTheMainScreenOnce() {
        openPriceWheels();
        price.findViewById(R.id.ensure_btn).performClick();
        TestServer.settle(1000);
        Activity gift = Robolectric.buildActivity(GiftCardActivity.class, next(price)).setup().get();
        TestServer.settle(1000);
        assertEquals("8~15", text(gift, R.id.GIFT_MAIN_PRICE));

        // A series of 奥迪.
        saveAudisFirstSeries(gift);
        // One series and its single brand now show on the main page's grids.
        assertEquals(1, ((GridView) in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_MAIN_SERIES)).getAdapter().getCount());
        assertEquals(1, ((GridView) in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_MAIN_BRANDS)).getAdapter().getCount());

        // SUV, and the years up to 2010 (the upper thumb dragged to the middle).
        tap((AdapterView<?>) in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_MAIN_CARMODEL), 3);
        // The body list was tapped at index 3, which is stored as SUV, as checked at the end.
        View years = in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_YEAR_SEEK);
        // The upper thumb is pressed at the seek bar's right edge and released at half its width,
        // with no move events in between. This gives the 2006~2010 year range checked at the end.
        years.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, years.getWidth(), 5, 0));
        years.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, years.getWidth() / 2f, 5, 0));

        // The price: 不限 on the right; reopened, the page shows the saved range.
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_ROW_PRICE).performClick();
        TestServer.settle(300);
        assertEquals(8, wheel(gift, R.id.pirce_left).getCurrentItem());
        // Index 55 is the last step, shown as 100+. With the left wheel still at 8, the page then
        // reads 8~100+.
        wheel(gift, R.id.pirce_right).setCurrentItem(55);
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_BRANDS_SAVE).performClick();
        TestServer.settle(300);
        assertEquals("8~100+", text(gift, R.id.GIFT_MAIN_PRICE));
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_ROW_PRICE).performClick();
        TestServer.settle(300);
        assertEquals(55, wheel(gift, R.id.pirce_right).getCurrentItem());
        // Reopening just before showed index 55, so the saved range was loaded and not reset.
        // Cancel leaves the page without saving again.
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_BRANDS_CANCEL).performClick();
        TestServer.settle(300);

        // The footer's save opens the main screen, finishes the buying guide and clears the
        // first-launch flag.
        in(gift, R.id.GITF_MAIN_FOOTER, R.id.GIFT_MAIN_BRANDS_SAVE).performClick();
        TestServer.settle(1000);
        Intent main = next(gift);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(gift.isFinishing());
        assertFalse(firstLogin());
        // The splash and the price wheels finish only once the main screen is set up.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        TestServer.settle(1000);
        assertTrue(splash.isFinishing());
        assertTrue(price.isFinishing());

        // The timeline's way in (10101) loads what was saved, 不限 on its wheel.
        Activity again = Robolectric.buildActivity(GiftCardActivity.class).setup().get();
        // This activity is built with no intent, so it takes its other way in. It reloads the
        // saved conditions into the static consultStatedModel, which the assertions read directly.
        TestServer.settle(1000);
        assertEquals("8~100+", text(again, R.id.GIFT_MAIN_PRICE));
        assertEquals("[a4l]", GiftCardActivity.consultStatedModel.getSeriesIds().toString());
        assertEquals("[audi]", GiftCardActivity.consultStatedModel.getBrandIds().toString());
        assertEquals("[SUV]", GiftCardActivity.consultStatedModel.getBody().toString());
        assertEquals("2006~2010", GiftCardActivity.consultStatedModel.getYearMin() + "~"
                + GiftCardActivity.consultStatedModel.getYearMax());
        in(again, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_ROW_PRICE).performClick();
        TestServer.settle(300);
        assertEquals(55, wheel(again, R.id.pirce_right).getCurrentItem());
    }

    @Test
    public void seriesPageShowsBrandsThatArriveLateAndItsFooterKeepsAndEditsTheSavedSeries() {
        // Clearing the static brand list makes the page start with no brands. The brand found at
        // row 1 below must therefore come from a later load.
        GiftCardActivity.listExistBrands = null;
        Activity gift = Robolectric.buildActivity(GiftCardActivity.class).setup().get();
        TestServer.settle(1000);
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_ROW_SERIES).performClick();
        TestServer.settle(300);
        AdapterView<?> brands = (AdapterView<?>) in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_BRANDS);
        assertEquals("奥迪", ((BrandNodeModel) brands.getAdapter().getItem(1)).getName());
        tap(brands, 1);
        tap((AdapterView<?>) in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_BRAND_SERIESLIST), 1);
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_BRANDS_SAVE).performClick();
        TestServer.settle(300);

        // Reopened, the footer lists the saved series; removing it there empties the selection.
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_ROW_SERIES).performClick();
        TestServer.settle(300);
        // The footer lists the series already saved. Tapping its only row removes it, and saving
        // then stores an empty selection.
        AdapterView<?> footer = (AdapterView<?>) in(gift, R.id.GITF_MAIN_FOOTER, R.id.GIFT_BRANDS_HISTORY);
        assertEquals(1, footer.getAdapter().getCount());
        assertEquals("[a4l]", GiftCardActivity.consultStatedModel.getSeriesIds().toString());
        tap(footer, 0);
        assertEquals(0, footer.getAdapter().getCount());
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_BRANDS_SAVE).performClick();
        TestServer.settle(300);
        assertEquals("[]", GiftCardActivity.consultStatedModel.getSeriesIds().toString());
    }

    @Test
    public void afterARotationTheBuyingGuideRowsStillOpenTheirPages() {
        ActivityController<GiftCardActivity> controller = Robolectric.buildActivity(GiftCardActivity.class).setup();
        TestServer.settle(1000);
        // recreate destroys the activity and builds a new one, as a rotation would. The
        // controller's get returns the new instance, so gift is fetched after it.
        controller.recreate();
        TestServer.settle(1000);
        Activity gift = controller.get();
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_ROW_PRICE).performClick();
        TestServer.settle(300);
        assertEquals(8, wheel(gift, R.id.pirce_left).getCurrentItem());
        // While the price page shows, the footer is empty. After cancel brings back the main page,
        // it holds one child again.
        assertEquals(0, ((ViewGroup) gift.findViewById(R.id.GITF_MAIN_FOOTER)).getChildCount());
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_BRANDS_CANCEL).performClick();
        TestServer.settle(300);
        assertEquals("8~15", text(gift, R.id.GIFT_MAIN_PRICE));
        assertEquals(1, ((ViewGroup) gift.findViewById(R.id.GITF_MAIN_FOOTER)).getChildCount());

        // Rotated on the series page, its footer still removes a saved series.
        saveAudisFirstSeries(gift);
        in(gift, R.id.GITF_MAIN_CONTAINER, R.id.GIFT_ROW_SERIES).performClick();
        TestServer.settle(300);
        controller.recreate();
        TestServer.settle(1000);
        // gift is reassigned because recreate built a new activity; the old reference points at
        // the destroyed one.
        gift = controller.get();
        AdapterView<?> footer = (AdapterView<?>) in(gift, R.id.GITF_MAIN_FOOTER, R.id.GIFT_BRANDS_HISTORY);
        tap(footer, 0);
        assertEquals(0, footer.getAdapter().getCount());
    }

    @Test
    public void priceWheelsClosedWithBackLetGoOfTheQuitReceiver() throws Exception {
        ActivityController<SelectPriceActivity> controller = Robolectric.buildActivity(SelectPriceActivity.class).setup();
        // Back is pressed before the lifecycle runs down to destroy. The check therefore covers
        // this screen's whole life, from start to close.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // The private mReceivers map is read by reflection. It is keyed by receiver, so a null
        // entry means quitReceiver is no longer registered.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertNull(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(controller.get())))
                .get(controller.get().quitReceiver));
    }

    @Test
    public void backTwiceInTheBuyingGuideClosesTheStartScreens() {
        openPriceWheels();
        price.findViewById(R.id.ensure_btn).performClick();
        TestServer.settle(1000);
        Activity gift = Robolectric.buildActivity(GiftCardActivity.class, next(price)).setup().get();
        TestServer.settle(1000);
        // The first back only warns with a toast and keeps the screen. The second back closes the
        // buying guide, the price wheels and the splash together.
        gift.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(gift.isFinishing());
        gift.onBackPressed();
        TestServer.settle(100);
        assertTrue(gift.isFinishing());
        assertTrue(price.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideLogInOpensTheMainScreen() {
        launch();
        ((ViewPager) splash.findViewById(R.id.rl_Container)).setCurrentItem(2);
        findByText(splash.findViewById(R.id.start_button_guide), "登录").performClick();
        // logInOnDialogs completes the login through the dialogs the button opened, after which
        // the splash starts the main screen.
        TestServer.logInOnDialogs("13900000801");
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void mainScreenOpensOnTheCarListWithTheTimelineAndProfilePagesBeside() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle(1500);
        // Each page fragment carries its pager position in its arguments: car list 0, timeline 1,
        // profile 2.
        ViewPager pager = main.getPager();
        assertEquals(0, pager.getCurrentItem());
        Fragment carPage = TestServer.page(main, CarFragment.class);
        assertEquals(0, carPage.getArguments().getInt("position"));
        assertEquals(1, TestServer.page(main, MessageFlowFragment.class).getArguments().getInt("position"));
        assertEquals(2, TestServer.page(main, ProfileFragment.class).getArguments().getInt("position"));
        PullToRefreshGridView cars = (PullToRefreshGridView) carPage.getView().findViewById(R.id.car_gridview);
        // Both the grid adapter and main's localCarList are checked, so the cars were loaded and
        // also reached the screen.
        assertTrue(cars.getRefreshableView().getAdapter().getCount() > 0);
        assertFalse(main.localCarList.isEmpty());
        // Switching to the profile page and settling must leave the pager on that page.
        pager.setCurrentItem(2);
        TestServer.settle(500);
        assertEquals(2, pager.getCurrentItem());
    }
}
