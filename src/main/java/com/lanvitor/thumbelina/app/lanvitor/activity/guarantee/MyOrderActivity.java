/*
 * Shows an order list fetched from the server as soon as the screen is built, plus four tappable
 * areas handled by one click listener: back, a help web page, a store-address dialog and a support
 * phone call. An intent flag for arrival from a QR code decides two things: whether an optional
 * chat user id is read so that conversation's unread count is cleared, and how the list adapter
 * behaves. Both network calls go through DAOs from the shared IoC container and change the screen
 * only in their callbacks.
 */
package com.lanvitor.thumbelina.app.lanvitor.activity.guarantee;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.adapter.MyOrderAdapter;
import com.lanvitor.thumbelina.app.base.LanvitorConst;
import com.lanvitor.thumbelina.app.dao.CarListDao;
import com.lanvitor.thumbelina.app.dao.OtherDao;
import com.lanvitor.thumbelina.app.model.Order;
import com.lanvitor.thumbelina.app.model.StoreAddr;
import com.lanvitor.thumbelina.app.lanvitor.activity.BaseActivity;
import com.lanvitor.thumbelina.app.ui.custom.MyDialog;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;

import java.util.List;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	List<Order> orderList;
	/**
	 * Both DAOs come from the shared IoC container while the activity object is constructed, so
	 * they exist before onCreate runs.
	 */
	CarListDao carListDao = IocContainer.getShare().get(CarListDao.class);
	OtherDao otherDao = IocContainer.getShare().get(OtherDao.class);
	private MyOrderAdapter orderAdapter;
	private ListView orderlistv;
	private String toChatUsername;
	private EMConversation conversation;
	private StoreAddr storeAddr;
	private boolean isFromQrCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initView();
	}

	private void initView(){
		// Defaults to false when the extra is absent; the same value is later handed to the list
		// adapter.
		isFromQrCode = getIntent().getBooleanExtra(LanvitorConst.KEY_IS_FROM_QRCODE, false);
		if(!isFromQrCode) {
			toChatUsername = getIntent().getStringExtra("userId");
			// Chat handling runs only when the screen was not opened from a QR code and a userId
			// extra was supplied; otherwise conversation stays null.
			if (toChatUsername != null) {
				conversation = EMChatManager.getInstance().getConversation(toChatUsername);
				// 把此会话的未读数置为0
				conversation.resetUnreadMsgCount();
			}
		}
		orderlistv = (ListView) findViewById(R.id.order_list);
		findViewById(R.id.ll_serve_center).setOnClickListener(this);
		findViewById(R.id.ll_dsc_kefu).setOnClickListener(this);
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.iv_myorder_guarantee_help).setOnClickListener(this);
		// Called after the views are bound because the success callback writes into orderlistv.
		requestOrderList();// 发送请求数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.iv_myorder_guarantee_help://显示帮助页
			LanvitorUtil.moveToWebView(MyOrderActivity.this, "http://www.carshop.example/pages/mobile/app/guard.html");
			break;
		case R.id.ll_serve_center:
			requestStoreAddr();// 获取门店地址
			break;
		case R.id.ll_dsc_kefu:
			LanvitorUtil.callPhoneClick(MyOrderActivity.this, LanvitorConst.LANVITOR_PHONE_NUM, LanvitorConst.LANVITOR_PHONE_NUM);// 拨打电话
			break;

		default:
			break;
		}
	}

	private void requestOrderList() {
		carListDao.orderList(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					// Orders are read from the data.orderList path of the response; on failure
					// nothing happens and the list stays empty.
					orderList = response.listFrom(Order.class, "data.orderList");
					orderAdapter = new MyOrderAdapter(MyOrderActivity.this, orderList);
					orderAdapter.setIsFromQrCode(isFromQrCode);
					orderlistv.setAdapter(orderAdapter);
				}
			}
		});
	}

	// 获取门店地址
	private void requestStoreAddr() {
		otherDao.getStoreAddr(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					// The parsed address is kept in a field and passed straight to a full-screen
					// dialog; on failure only a toast is shown and no dialog opens.
					storeAddr = response.modelFrom(StoreAddr.class, "data");
					new MyDialog(MyOrderActivity.this, R.style.full_screem_dialog).showServiceCenterDialog(MyOrderActivity.this, storeAddr);
				} else {
					displayToast("获取门店信息失败");
				}
			}
		});

	}

}
