/*
 * Opens car detail pages the way a user does, through the main screen's car grid. It checks each
 * action the page offers: details and the down payment, pictures, liking, booking, the guarantee
 * order, instalments, sharing, calling, web pages and chat. openCar picks the first listed car a
 * predicate accepts and records it in car, so later assertions compare against what the list
 * showed. It then builds the detail screen from the intent the tap started. Every test starts
 * logged out and reaches login only through the page's own dialogs. Where a result lands off
 * screen, the test asks the server, the WeChat API's last request or local storage.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.HttpManager;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.dao.CarDao;
import com.lanvitor.thumbelina.app.db.social.RecentFriend;
import com.lanvitor.thumbelina.app.db.social.SocialManger;
import com.lanvitor.thumbelina.app.lanvitor.activity.guarantee.MyOrderActivity;
import com.lanvitor.thumbelina.app.model.CarDetailModel;
import com.lanvitor.thumbelina.app.model.CarDetailPicsModel;
import com.lanvitor.thumbelina.app.model.CarModel;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.WebViewActivity;
import com.lanvitor.thumbelina.app.ui.activity.chat.activity.ChatActivity;
import com.lanvitor.thumbelina.app.ui.adapter.DetailPicsAdapter;
import com.lanvitor.thumbelina.app.ui.custom.OrderDialog;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.lanvitor.thumbelina.app.utils.net.TLHttpCenter;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The car detail page, each path run from the start: a car tapped in the main screen's list opens its detail
 * page, loaded from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CarDetailActivityTest {

    static {
        // Called as the class loads, before any activity is built; its result is the base address
        // that picture URLs are built on below.
        TestServer.url();
    }

    /** The tapped car as the list showed it. */
    private CarModel car;

    @Before
    public void loggedOut() {
        // Clearing cookies before each test ends any session, so every test starts logged out.
        NetProxy.clearCookies();
    }

    /** Opens the main screen, taps the first listed car the test takes and loads its detail page. */
    private CarDetailActivity openCar(java.util.function.Predicate<CarModel> wanted) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle(800);
        GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.car_gridview)).getRefreshableView();
        int position = 0;
        // The search has no bound: if no listed car matches, get runs past the end of the list and
        // throws, failing the test at this point.
        while (!wanted.test(main.localCarList.get(position))) {
            position++;
        }
        car = main.localCarList.get(position);
        // A row view from the adapter is passed so the click handler gets a real view. The
        // position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Settling lets the detail page finish loading from the server before any assertion.
        TestServer.settle(800);
        return detail;
    }

    private CarDetailActivity openCar() {
        // Accepts every car, so the first one listed is opened.
        return openCar(c -> true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int likeIcon(Activity detail) {
        // Icons are compared by the resource id the drawable was created from, because the
        // ImageView holds a drawable, not an id.
        return shadowOf(((ImageView) detail.findViewById(R.id.like_btn)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the next started intent off the activity's queue, or null if none.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void viewCar_showsTheTappedCarFromGetJson() {
        // A car with a down price above zero shows the down-payment row. A second car with zero,
        // opened afresh, hides it.
        CarDetailActivity detail = openCar(c -> c.getDownPrice() > 0);
        assertEquals(car.getCarShortName(), text(detail, R.id.car_allname));
        assertEquals(car.getModelName(), text(detail, R.id.car_serise));
        // Only the start is compared: the shown price text begins with the sale price and may
        // carry more after it.
        assertTrue(text(detail, R.id.car_price).startsWith(car.getSalePrice()));
        assertFalse(text(detail, R.id.tv_car_store_name).isEmpty());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.car_down_relative).getVisibility());
        assertEquals("预约到店看车", text(detail, R.id.car_detail_order));

        detail = openCar(c -> c.getDownPrice() == 0);
        assertEquals(View.GONE, detail.findViewById(R.id.car_down_relative).getVisibility());
    }

    @Test
    public void pictures_pageThroughTheCarsPictures() {
        CarDetailActivity detail = openCar();
        detail.findViewById(R.id.car_image_right_top).performClick();
        CarDetailPicsActivity pics = Robolectric.buildActivity(CarDetailPicsActivity.class, next(detail)).setup().get();
        ListView list = (ListView) pics.findViewById(R.id.car_detail_pic_list);
        // The fourth row, index 3, is laid out with its height two thirds of its width; a width of
        // 300 gives 200.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        View image = row.findViewById(R.id.car_detail_pic);
        assertEquals(image.getLayoutParams().width * 2 / 3, image.getLayoutParams().height);
    }

    @Test
    public void pictures_aRowReboundToACachedPictureKeepsIt() {
        // A bare Activity hosts the adapter, so this test needs neither the detail screen nor a
        // car from the server.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<CarDetailPicsModel> pictures = new ArrayList<>();
        // nanoTime makes both URLs new to this run, so no earlier cache entry or request can
        // answer either one.
        for (String name : new String[] {"loading_" + System.nanoTime(), "cached_" + System.nanoTime()}) {
            CarDetailPicsModel picture = new CarDetailPicsModel();
            picture.setPictureBig(TestServer.url() + "img/" + name + ".png");
            pictures.add(picture);
        }
        Bitmap cached = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // The second picture is put straight into the memory cache under CAR_DETAIL_PREFIX plus
        // its URL, the key the adapter finds it by.
        TLApplication.addBitmapToMemoryCache(TLCommenConstant.CAR_DETAIL_PREFIX + pictures.get(1).getPictureBig(), cached);
        DetailPicsAdapter adapter = new DetailPicsAdapter(screen, pictures, new DisplayImageOptions.Builder().build());
        ListView list = new ListView(screen);
        View row = adapter.getView(0, null, list);
        // The row view from position 0 is passed back as convertView for position 1, as a
        // scrolling list reuses rows. Whatever the first URL's request returns during the settle
        // must not replace the cached bitmap.
        row = adapter.getView(1, row, list);
        TestServer.settle(1500);
        ImageView image = (ImageView) row.findViewById(R.id.car_detail_pic);
        assertSame(cached, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void favourite_asksForLoginFirst_thenFollowsTheServer() {
        CarDetailActivity detail = openCar();
        // The count is read by stripping the 喜欢 prefix; for example, 喜欢 12 gives 12, so the like
        // is expected to show 13.
        int count = Integer.parseInt(text(detail, R.id.collection_count).replace("喜欢 ", ""));
        detail.findViewById(R.id.like_btn).performClick();
        // Clicking like while logged out opens the login dialogs. Once logged in, the like is
        // applied with no second click.
        TestServer.logInOnDialogs("13900100003");
        assertEquals("喜欢 " + (count + 1), text(detail, R.id.collection_count));
        assertEquals(R.drawable.detail_collection2, likeIcon(detail));

        detail.findViewById(R.id.like_btn).performClick();
        TestServer.settle(800);
        assertEquals("喜欢 " + count, text(detail, R.id.collection_count));
        assertEquals(R.drawable.detail_collection1, likeIcon(detail));

        // The not-like mark (set where the timeline's cards set it) shows, and a like clears it.
        TestServer.call(task -> IocContainer.getShare().get(CarDao.class).notLikeCarAsync(task, car.getId()));
        detail = openCar(c -> c.getId().equals(car.getId()));
        assertEquals(R.drawable.detail_unlike, likeIcon(detail));
        detail.findViewById(R.id.like_btn).performClick();
        TestServer.settle(800);
        assertEquals(R.drawable.detail_collection2, likeIcon(detail));
    }

    @Test
    public void booking_loggedOutAsksForAPhone_loggedInBooksAtOnce() {
        CarDetailActivity detail = openCar();
        detail.findViewById(R.id.car_detail_order).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        assertTrue(order instanceof OrderDialog);
        EditText phone = (EditText) order.findViewById(R.id.user_phone_number);
        // The comma makes this number fail the phone check. After the confirm, the dialog stays
        // open with the error toast.
        phone.setText("18,12345678");
        order.findViewById(R.id.login_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle(100);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(order.isShowing());

        phone.setText("13900100004");
        order.findViewById(R.id.login_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle(500);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("车已预约", text(detail, R.id.car_detail_order));
        // A booked car's button shows the booked text and stops taking clicks.
        assertFalse(detail.findViewById(R.id.car_detail_order).isClickable());

        // Logged in (through the guarantee's login dialog), another car is booked with no dialog.
        detail.findViewById(R.id.iv_apply_for_guarantee).performClick();
        // The guarantee click here opens the login dialogs. Once logged in, booking a different
        // car opens no dialog: the latest dialog is still the one from before the click.
        TestServer.logInOnDialogs("13900100014");
        detail = openCar(c -> !c.getId().equals(car.getId()));
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.car_detail_order).performClick();
        TestServer.settle(500);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("车已预约", text(detail, R.id.car_detail_order));
    }

    @Test
    public void guarantee_loginFirst_thenPlacesTheOrderAndOpensMyOrders() {
        CarDetailActivity detail = openCar(c -> "1".equals(c.getQualityAssurance()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_guarantee).getVisibility());
        detail.findViewById(R.id.iv_apply_for_guarantee).performClick();
        TestServer.logInOnDialogs("13900100005");
        // The first guarantee click only logs in; no order screen starts until the second click.
        assertEquals(null, next(detail));

        detail.findViewById(R.id.iv_apply_for_guarantee).performClick();
        TestServer.settle(500);
        Intent orders = next(detail);
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        // The default is true, so the extra must have been set to false on purpose.
        assertFalse(orders.getBooleanExtra("isFromQrCode", true));
    }

    @Test
    public void guarantee_weChatUserWithoutPhone_givesThePhoneFirst() {
        CarDetailActivity detail = openCar(c -> "1".equals(c.getQualityAssurance()));
        detail.findViewById(R.id.iv_apply_for_guarantee).performClick();
        TestServer.logInOnDialogs("13900100006");
        // What the WeChat sign-in leaves behind (its reply screen is not in the tree).
        BasicClientCookie wx = new BasicClientCookie("thirdlogin", "1");
        wx.setDomain("127.0.0.1");
        wx.setPath("/");
        HttpManager.getCookieStore().addCookie(wx);

        // With this cookie present, the guarantee click first asks for a phone number. Completing
        // it places the order and records in preferences that the phone was entered.
        detail.findViewById(R.id.iv_apply_for_guarantee).performClick();
        Dialog phoneDialog = ShadowDialog.getLatestDialog();
        ((EditText) phoneDialog.findViewById(R.id.user_phone_number)).setText("13900100016");
        phoneDialog.findViewById(R.id.tv_complete).performClick();
        TestServer.settle(500);
        assertEquals(MyOrderActivity.class.getName(), next(detail).getComponent().getClassName());
        // The default is false, so true shows the flag was written.
        assertTrue(LanvitorUtil.getPreData(detail, "key_wx_input_phone_num", false));
    }

    @Test
    public void instalments_showTheDownPaymentAndMonthlyPayments() {
        CarDetailActivity detail = openCar();
        detail.findViewById(R.id.fenqi_detail).performClick();
        Dialog fenqi = ShadowDialog.getLatestDialog();
        String shoufu = ((TextView) fenqi.findViewById(R.id.shoufu_yuan1)).getText().toString();
        // The dialog shows the down payment in yuan, and the page shows it in units of ten
        // thousand with two decimals; 35000 becomes 3.50.
        assertEquals(text(detail, R.id.shoufu_price), String.format("%.2f", Integer.parseInt(shoufu) / 10000.0));
        assertEquals(text(detail, R.id.yuegong_price), ((TextView) fenqi.findViewById(R.id.yuegong_yuan3)).getText().toString());
        int oneYear = Integer.parseInt(((TextView) fenqi.findViewById(R.id.yuegong_yuan1)).getText().toString());
        // The dialog's yuegong_yuan3 equals the page's monthly figure, and yuegong_yuan1 is higher
        // than it.
        assertTrue(oneYear > Integer.parseInt(text(detail, R.id.yuegong_price)));
        fenqi.findViewById(R.id.fenqi_back).performClick();
        assertFalse(fenqi.isShowing());
    }

    @Test
    public void instalmentsAndShare_beforeTheCarHasLoaded_openNothing() {
        String server = TLHttpCenter.BASE_URL_MAIN;
        // Nothing listens at this address, so the detail request never gets an answer and the page
        // never gets its car. The finally block restores the address for other tests.
        TLHttpCenter.BASE_URL_MAIN = "http://127.0.0.1:1/pages/";
        try {
            // Built from a hand-made intent carrying only the car id, because the main screen's
            // list could not load from this address either.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("carId", "1001");
            CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
            TestServer.settle(500);
            Dialog before = ShadowDialog.getLatestDialog();
            detail.findViewById(R.id.fenqi_detail).performClick();
            detail.findViewById(R.id.iv_share).performClick();
            // Neither click opened a dialog: the latest dialog is the same object as before.
            assertSame(before, ShadowDialog.getLatestDialog());
        } finally {
            TLHttpCenter.BASE_URL_MAIN = server;
        }
    }

    @Test
    public void share_buildsTheWeChatRequestOrTheSmsText() {
        CarDetailActivity detail = openCar();
        detail.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.iv_wx_pyq).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(car.getCarShortName(), req.message.title);
        // The shared page address ends with this car's id.
        assertTrue(req.message.mediaObject.webpageUrl.endsWith("carId=" + car.getId()));

        share.findViewById(R.id.iv_message).performClick();
        Intent sms = next(detail);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body holds the car's short name inside 【】 brackets.
        assertTrue(sms.getStringExtra("sms_body").contains("【" + car.getCarShortName() + "】"));
    }

    @Test
    public void share_aCarWithoutPicturesSharesWithoutAnImage() {
        CarDetailActivity detail = openCar();
        // carDetailModel is private, so it is fetched by reflection. Its picture list is emptied
        // after loading and before the share.
        CarDetailModel model = ReflectionHelpers.getField(detail, "carDetailModel");
        model.setCarPics(new ArrayList<CarDetailPicsModel>());
        detail.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.iv_wx_hy).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        // The friend-share button sends to a chat session, WXSceneSession, instead of moments, and
        // still sets the title when there is no picture.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(car.getCarShortName(), req.message.title);
    }

    @Test
    public void callSeller_confirmsThenDials() {
        CarDetailActivity detail = openCar();
        detail.findViewById(R.id.ll_detial_call_phone_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is the phone number, and the dial intent must carry exactly that
        // number.
        String tel = shadowOf(confirm).getMessage().toString();
        // The negative button is the one that dials.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestServer.settle(100);
        Intent call = next(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + tel, call.getDataString());
    }

    @Test
    public void moreParametersAndGuaranteeDetails_openTheirWebPages() {
        CarDetailActivity detail = openCar(c -> "1".equals(c.getQualityAssurance()));
        detail.findViewById(R.id.car_more_param).performClick();
        Intent params = next(detail);
        // The parameters page URL ends with the car id plus .html, and the web view loads exactly
        // that URL.
        assertTrue(params.getStringExtra("url").endsWith(car.getId() + ".html"));
        MoreParamH5Activity page = Robolectric.buildActivity(MoreParamH5Activity.class, params).setup().get();
        assertEquals(params.getStringExtra("url"),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        detail.findViewById(R.id.tv_know_guarantee_detail).performClick();
        Intent guard = next(detail);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, guard).setup().get();
        // The URL ending in guard.html identifies the guarantee detail page.
        assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("guard.html"));
    }

    @Test
    public void chat_keepsTheSellerAndSendsTypedText() throws Exception {
        // A car in 南京 is picked. Its chat button starts an intent whose userId is the seller's
        // chat id.
        CarDetailActivity detail = openCar(c -> "南京".equals(c.getCityName()));
        detail.findViewById(R.id.ll_chat).performClick();
        Intent intent = next(detail);
        String chatId = intent.getStringExtra("userId");
        // Scans every recent friend; the |= keeps kept true once any friend matches.
        boolean kept = false;
        for (RecentFriend friend : SocialManger.getInstance(detail).queryAllRecentFriends()) {
            kept |= friend.getFriendId().equals(chatId);
        }
        assertTrue(kept);

        // A received message is put in the conversation before the chat opens, as if the seller
        // wrote first. Opening the chat must list it and mark it read.
        EMMessage hello = EMMessage.createSendMessage(EMMessage.Type.TXT);
        hello.direct = EMMessage.Direct.RECEIVE;
        hello.addBody(new TextMessageBody("您好，车还在"));
        EMChatManager.getInstance().getConversation(chatId).addMessage(hello);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals(0, EMChatManager.getInstance().getConversation(chatId).getUnreadMsgCount());

        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("周末能看车吗");
        // Sending adds the typed text as the second row and clears the input field.
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertEquals(2, messages.getAdapter().getCount());
        View row = messages.getAdapter().getView(1, null, messages);
        assertEquals("周末能看车吗", ((TextView) row.findViewById(R.id.tv_chat_message)).getText().toString());
        assertEquals("", text(chat, R.id.et_chat_content));
    }
}
