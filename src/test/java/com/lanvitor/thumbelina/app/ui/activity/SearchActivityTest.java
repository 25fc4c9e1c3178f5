/*
 * Drives SearchActivity, once started from MainActivity's search button and once built on its own.
 * The tests cover search by button and keyboard, the sort toggles, paging by pull, the list of
 * earlier keywords, the no-result view, and a pull that finds nothing. Every step goes through
 * tap, which clicks and waits, so the search field must be assigned before tap is used. Cookies
 * are cleared first so keyword history starts empty.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import static com.lanvitor.thumbelina.app.ui.main.CarFragmentTest.price;
import static com.lanvitor.thumbelina.app.ui.main.CarFragmentTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The search screen opened from the car list. The stand-in matches every word
 * of the keyword and keeps the visitor's keywords.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    static {
        // Runs once when the class loads, ahead of every test in the class.
        TestServer.url();
    }

    /**
     * Assigned at the start of each test; tap dereferences it.
     */
    private SearchActivity search;

    /**
     * Clicks the view, then waits 1500 ms so the request started by the click has answered before
     * the next assert.
     */
    private void tap(int id) {
        search.findViewById(id).performClick();
        TestServer.settle(1500);
    }

    @Test
    public void keywordsSearchedBeforeButtonAndKeyboardSearchPagingSortAndNoResult() {
        NetProxy.clearCookies();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle(1500);
        main.findViewById(R.id.carlist_search).performClick();
        // Takes the intent the main screen fired, so the search screen starts with whatever extras
        // MainActivity put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        PullToRefreshGridView ptr = (PullToRefreshGridView) search.findViewById(R.id.search_car_list);
        GridView grid = ptr.getRefreshableView();

        // 宝马: 1001, 1004, 1002, 1003 in the default order.
        edit.setText("宝马");
        tap(R.id.carlist_search_btn);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("15.80", price(grid, 0));
        // The first price tap keeps 15.80 on top, and the second reverses the order, bringing
        // 36.80 to the top.
        tap(R.id.sort_by_price);
        assertEquals("15.80", price(grid, 0));
        tap(R.id.sort_by_price);
        assertEquals("36.80", price(grid, 0));
        // Sorting by car age puts 25.80 first, and the default sort restores 15.80.
        tap(R.id.sort_by_carage);
        assertEquals("25.80", price(grid, 0));
        tap(R.id.sort_by_default);
        assertEquals("15.80", price(grid, 0));

        // The keyboard's search key starts a new search: every car's model has 款, 30 in 3 pages.
        edit.setText("款");
        // Calls onEditorAction with IME_ACTION_SEARCH the way the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.settle(1500);
        assertEquals(10, grid.getAdapter().getCount());
        // A pull with false loads the next page, taking the grid from 10 to 20 of the 30 matches.
        pull(ptr, false);
        assertEquals("加载完成!", ShadowToast.getTextOfLatestToast());
        assertEquals(20, grid.getAdapter().getCount());

        // Back in the field: the keywords searched before, newest first; a tap searches again.
        edit.performClick();
        // The field is both clicked and focused before waiting, so the keyword list replaces the
        // grid.
        edit.requestFocus();
        TestServer.settle(1500);
        ListView words = (ListView) search.findViewById(R.id.search_word_list);
        assertEquals(View.VISIBLE, words.getVisibility());
        assertEquals(View.GONE, ptr.getVisibility());
        // The two keywords are 款 and 宝马, newest first, so 宝马 is at position 1.
        assertEquals(2, words.getAdapter().getCount());
        View row = words.getAdapter().getView(1, null, words);
        assertEquals("宝马", ((TextView) row.findViewById(R.id.car_serise)).getText().toString());
        assertEquals("15.8万起", ((TextView) row.findViewById(R.id.car_low_price)).getText().toString());
        // Clicking the 宝马 row searches it again: the grid returns with its 4 cars.
        words.performItemClick(row, 1, 1);
        TestServer.settle(1500);
        assertEquals(View.VISIBLE, ptr.getVisibility());
        assertEquals(4, grid.getAdapter().getCount());

        edit.setText("火星");
        tap(R.id.carlist_search_btn);
        // A keyword with no match shows the no-result layout and hides the grid.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_result_relative).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void aPullThatFindsNothingEndsItsIndicator() {
        NetProxy.clearCookies();
        // Built without an intent, so no extras from the main screen are present.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        PullToRefreshGridView ptr = (PullToRefreshGridView) search.findViewById(R.id.search_car_list);
        ((EditText) search.findViewById(R.id.search_edit)).setText("525Li");
        tap(R.id.carlist_search_btn);
        assertEquals(1, ptr.getRefreshableView().getAdapter().getCount());
        // The city chosen on the main screen turns to Nanjing, where no 525Li is for sale.
        LanvitorUtil.getLanvitorSharedPreferences(search).edit().putString(TLCommenConstant.CITY_CODE, "320100")
                .putString(TLCommenConstant.CITY_LEVEL, "city").commit();
        // commit writes synchronously, so this refreshing pull already uses the new city. It finds
        // nothing, shows the no-result view and must leave the indicator stopped.
        pull(ptr, true);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_result_relative).getVisibility());
        assertFalse(ptr.isRefreshing());
    }
}
