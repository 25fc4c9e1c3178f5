/*
 * Walks the guarantee flow through real activities against the local server. It taps the first car
 * in MainActivity's grid, opens its CarDetailActivity and taps apply. It then logs in on the two
 * login dialogs, taps apply again and opens MyOrderActivity from the intent the detail screen
 * started. The second test checks MyOrderAdapter alone, reusing one row across orders of different
 * status.
 */
package com.lanvitor.thumbelina.app.lanvitor.activity.guarantee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.adapter.MyOrderAdapter;
import com.lanvitor.thumbelina.app.model.Order;
import com.lanvitor.thumbelina.app.model.CarModel;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.WebViewActivity;
import com.lanvitor.thumbelina.app.ui.activity.CarDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders, from the start: a car tapped in the main list, the guarantee applied for
 * (after the login dialog), then My orders from the stand-in's getDealList.json.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    static {
        // Touching TestServer here loads it before any test, so the server runs and tl.base.url is
        // set before MainActivity reads it.
        TestServer.url();
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void myOrders_listTheOrderWithItsState_storeAddress_help_andOpenTheCar() {
        // Clears any session left by other tests, so the first tap on apply meets the login
        // dialog.
        NetProxy.clearCookies();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle(800);
        GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.car_gridview)).getRefreshableView();
        // Keeps the grid's first car, whose price and id are compared with the order row later.
        CarModel car = main.localCarList.get(0);
        // performItemClick with a view from the adapter fires the grid's item listener as a tap
        // would. The activity it starts is then built from the recorded intent.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.settle(800);
        // While logged out this tap opens the login dialog instead of applying.
        detail.findViewById(R.id.iv_apply_for_guarantee).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.user_phone_number)).setText("13900100011");
        login.findViewById(R.id.login_button).performClick();
        TestServer.settle(500);
        // The latest dialog after the login click is the code step; the code is read from the
        // server for the same phone.
        Dialog step2 = ShadowDialog.getLatestDialog();
        ((EditText) step2.findViewById(R.id.input_captcha)).setText(TestServer.SERVER.codeFor("13900100011"));
        step2.findViewById(R.id.login_button).performClick();
        TestServer.settle(800);
        // The second tap, now logged in, applies and starts MyOrderActivity.
        detail.findViewById(R.id.iv_apply_for_guarantee).performClick();
        TestServer.settle(500);

        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TestServer.settle(500);
        ListView list = (ListView) orders.findViewById(R.id.order_list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("已申请，等待支付", text(row, R.id.tv_order_state_info));
        // The row is expected to show the first car's sale price followed by the unit suffix.
        assertEquals(car.getSalePrice() + "万元", text(row, R.id.tv_order_price));
        assertTrue(text(row, R.id.tv_order_num).startsWith("订单号:"));

        orders.findViewById(R.id.ll_serve_center).performClick();
        TestServer.settle(500);
        Dialog store = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) store.findViewById(R.id.tv_service_center_address)).getText().toString()
                .contains("服务中心"));
        store.findViewById(R.id.iv_finish).performClick();

        orders.findViewById(R.id.iv_myorder_guarantee_help).performClick();
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        // Clicking the row reopens the ordered car, identified by the carId extra.
        row.performClick();
        Intent again = shadowOf(orders).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(car.getId(), again.getStringExtra("carId"));
    }

    /**
     * Builds an order with the given status and fixed name and amounts, so rows differ only by
     * status.
     */
    private static Order order(int status) {
        Order order = new Order();
        order.setOrderStatus(status);
        order.setCarName("本田飞度");
        order.setNeedPayAmount(new BigDecimal(125000));
        order.setRealPayAmount(new BigDecimal(125000));
        return order;
    }

    @Test
    public void aRecycledRowShowsTheAmountAndReminderOnlyForAnUnpaidOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Status 1 comes first and status 0 second. The reminder is expected hidden for 1 and
        // shown for 0.
        MyOrderAdapter adapter = new MyOrderAdapter(activity, Arrays.asList(order(1), order(0)));
        ListView list = new ListView(activity);
        android.view.View row = adapter.getView(0, null, list);
        assertEquals(android.view.View.GONE, row.findViewById(R.id.ll_order_remind).getVisibility());
        // Passing the previous row as convertView makes the adapter reuse it, so the test expects
        // getView to set both visibilities on every call, shown and hidden alike.
        row = adapter.getView(1, row, list);
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.tv_order_price).getVisibility());
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.ll_order_remind).getVisibility());
        row = adapter.getView(0, row, list);
        assertEquals(android.view.View.GONE, row.findViewById(R.id.ll_order_remind).getVisibility());
    }
}
