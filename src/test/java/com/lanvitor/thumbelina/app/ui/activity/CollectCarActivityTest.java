/*
 * Logs a test user in, collects two cars through CarDao, and only then builds CollectCarActivity,
 * so the picker's own load finds both favourites. The test then checks the listed rows and that a
 * click on one of them finishes the screen with RESULT_OK and the clicked car. Cookies are cleared
 * first so the login and both collects belong to one fresh session.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.dao.CarDao;
import com.lanvitor.thumbelina.app.model.CarModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourite-car picker, started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectCarActivityTest {

    static {
        // Runs once when the class loads, before any test method or any activity built by one.
        TestServer.url();
    }

    @Test
    public void listsTheFavouritesAndPicksOne() {
        NetProxy.clearCookies();
        TestServer.logIn("13800013006");
        CarDao cars = IocContainer.getShare().get(CarDao.class);
        // 1005 is collected before 1013; each call goes through TestServer.call before the next
        // line runs.
        TestServer.call(task -> cars.collectCarAsync(task, "1005"));
        TestServer.call(task -> cars.collectCarAsync(task, "1013"));

        CollectCarActivity picker = Robolectric.buildActivity(CollectCarActivity.class).setup().get();
        // Waits 800 ms so the picker's asynchronous load has filled the list before its adapter is
        // counted.
        TestServer.settle(800);
        ListView list = (ListView) picker.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("本田CR-V", ((TextView) list.getChildAt(0).findViewById(R.id.tv_car_name)).getText().toString());

        // Position 1 is the second row, which holds 1005: the later-collected 1013 is listed
        // first.
        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result intent carries the chosen car as a Serializable extra under "carModel".
        CarModel picked = (CarModel) shadowOf(picker).getResultIntent().getSerializableExtra("carModel");
        assertEquals("1005", picked.getId());
    }
}
