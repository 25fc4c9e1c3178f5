/*
 * Settings screen that shows the app version and image-cache size, toggles consult notices, clears
 * the image cache, collects suggestions, shares a web page over WX, dials customer service and
 * logs out. onCreate fills the static values and wires the click handlers; the two popups are
 * built lazily on first show and reused afterwards. Logout is a chain of NetTask callbacks:
 * logout, then an isLogin query stored in shared preferences, then message re-initialisation, then
 * a local broadcast and finish. Analytics events are sent from most handlers, and onResume and
 * onPause bracket page timing.
 */
package com.lanvitor.thumbelina.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvitor.android.framework.activity.BaseActivity;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.ioc.annotation.Inject;
import com.lanvitor.android.framework.ioc.annotation.InjectView;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.android.framework.util.FileSizeUtil;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.TLConstant;
import com.lanvitor.thumbelina.app.dao.MessageDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.UserModel;
import com.lanvitor.thumbelina.app.utils.TLCommenUtil;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity {
	private final static String TAG = "test";
	@InjectView(id = R.id.SETTING_CLEAN_SIZE)
	private View btnCleanCache;

	@InjectView(id = R.id.SETTING_FILESIZE)
	private TextView txvFileSize;

	/**
	 * Its checked state is seeded in onCreate from the account, and saveSendNotice reads it on
	 * each click.
	 */
	@InjectView(id = R.id.setting_send_notice, click = "saveSendNotice")
	private ToggleButton btnNoticeCars;

	@InjectView(id = R.id.setting_add_sugesstion, click = "showSuggestDialog")
	private View btnAddSuggestion;

    @InjectView(id = R.id.SHARE_TO_WX)
    private View btnShareTOWx;

    @InjectView(id = R.id.SHARE_TO_WX_BLACK_BACKGROUND)
    private RelativeLayout wxBackground;

    @InjectView(id = R.id.image_title_close, click = "close")
	private ImageButton btnClose;

	@InjectView(id = R.id.versionText)
	private TextView versionText;

	@InjectView(id = R.id.row_call)
	private RelativeLayout callView;
	/**
	 * Stays null until showSuggestDialog first calls initPopup, which also sets popupContent,
	 * popupCancel and popupSend.
	 */
	private PopupWindow popupWindow;
	/**
	 * Stays null until showWxPop first calls shareToWx, which also sets the three share TextViews.
	 */
	private PopupWindow sharePopWindow;
	private TextView popupCancel, popupSend,shareToPy,shareToPyq,shareCancel;
	private EditText popupContent;

	@Inject
	private UserDao userDao;
	private Context context;
	/**
	 * Created and registered in onCreate; both share handlers send their requests through it.
	 */
	private IWXAPI api;

	@InjectView(id = R.id.logout_btn)
	private TextView logoutBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The injected view fields are read right after this call, so they must be bound by then.
		setContentView(R.layout.activity_setting);
		context = this;
		// The client is created and registered with the same id before either share handler can
		// call sendReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		versionText.setText("V " + TLCommenUtil.getVersion(context));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		int densityDPI = dm.densityDpi;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		Log.e(TAG + "  DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
		Log.e(TAG + "  DisplayMetrics", "density=" + density + "; densityDPI="
				+ densityDPI);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Log.e(TAG + "  DisplayMetrics(111)", "screenWidth=" + screenWidth
				+ "; screenHeight=" + screenHeight);
		// With no account the toggle defaults to checked; otherwise it mirrors the account's
		// notice_consult flag.
		boolean isNoticeCar;
		if (TLApplication.getAccount() == null) {
			isNoticeCar = true;
		} else {
			isNoticeCar = TLApplication.getAccount().getNotice_consult();
		}
		callView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callPhoneClick(view);
				MobclickAgent.onEvent(SettingActivity.this,"setting_phone");
			}
		});

		btnNoticeCars.setChecked(isNoticeCar);
		// The logout row is shown only when the stored isLogin flag is true, and a missing key
		// counts as false. The logout chain below writes this same key.
		SharedPreferences sharedPreferences = this
				.getSharedPreferences(getString(R.string.preference_file_key),
						MODE_PRIVATE);
		Boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
		if (!isLogin) {
			findViewById(R.id.logout_relative).setVisibility(View.GONE);
		} else {
			findViewById(R.id.logout_relative).setVisibility(View.VISIBLE);
		}
		// The size is computed once here; cleanCache later overwrites the text with "0B" instead
		// of measuring again.
		String filesSize = FileSizeUtil
				.getAutoFileOrFilesSize(TLConstant.PATH_CACHE_IMAGE);
		txvFileSize.setText(filesSize);

		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingActivity.this);
				builder.setMessage("确定要退出吗");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
												int which) {

								// Each step of the logout chain starts only if the previous
								// response succeeded. A failed logout or isLogin response does
								// nothing visible and leaves the dialog open, and only a failed
								// initMessage shows the network toast.
								NetTask netTask = new NetTask(SettingActivity.this){
									@Override
									public void doInUI(Response response, Integer transfer) {
										if(response.isSuccess()){
											LanvitorUtil.logoutHX();
											MobclickAgent.onEvent(SettingActivity.this,"setting_logout");
											// The account and cookies are cleared before the
											// isLogin query, so that query runs after the local
											// session state is gone.
											TLApplication.setAccount(null);
											clearCookies();
											LanvitorUtil.savePreData(SettingActivity.this, "key_wx_input_phone_num", false);
											userDao.isLogin(new NetTask(SettingActivity.this) {
												@Override
												public void doInUI(Response response, Integer transfer) {
													if(response.isSuccess()){
														SharedPreferences sharedPreferences = getSharedPreferences(context.getString(R.string.preference_file_key), MODE_PRIVATE);
														SharedPreferences.Editor editor = sharedPreferences.edit();
														// Stores the server's data.islogin value rather than
														// a fixed false; onCreate reads it the next time
														// this screen opens.
														editor.putBoolean("isLogin", response.modelFrom(boolean.class, "data.islogin"));
														editor.commit();
														IocContainer.getShare().get(MessageDao.class).initMessage(new NetTask(SettingActivity.this) {
															@Override
															public void doInUI(Response response, Integer transfer) {
																if(response.isSuccess()){
																	LocalBroadcastManager lbm = LocalBroadcastManager
																			.getInstance(SettingActivity.this);
																	// Listeners for this action get isLogout=true, and
																	// the caller gets RESULT_OK. The dialog is dismissed
																	// and the activity finished only on this fully
																	// successful path.
																	Intent it = new Intent("profile_fragment_need_refresh");
																	it.putExtra("isLogout",true);
																	lbm.sendBroadcast(it);
																	setResult(RESULT_OK);
																	dialog.dismiss();
																	finish();
																}else{
																	Toast.makeText(SettingActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
																}
															}
														});

													}
												}
											});

										}
									}
								};
								getSharedPreferences(context.getString(R.string.preference_file_key), MODE_PRIVATE);
								// Starts the chain; everything after logout happens inside
								// netTask's doInUI.
								userDao.logout(netTask);

							}

						});  
				builder.setNegativeButton("取消",  
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}                  }  
                );  
		builder.create().show();  
		}  
		});  

		btnCleanCache.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				cleanCache(v);
			}
		});

		btnShareTOWx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWxPop();
			}
		});

	} 

	/** 清空cookie */
	private void clearCookies() {
		NetProxy.clearCookies();
	}

	// 保存是否接收在线消息
	public void saveSendNotice(View view) {
		// The config is sent to the server whether or not an account is held. The local account is
		// updated and saved only when one exists. For example, checked sends value "1", and
		// unchecked sends "0".
		MobclickAgent.onEvent(this,"setting_recommend");
		boolean isChecked = btnNoticeCars.isChecked();
		String value = "0";
		if (isChecked) {
			value = "1";
		}
		userDao.setConfig(UserModel.config_notice_consult, value);
		if (TLApplication.getAccount() != null) {
			TLApplication.getAccount().setNotice_consult(isChecked);
			TLApplication.getAccount().savePreference();
		}
	}

	/***
	 * 清空缓存
	 */
	public void cleanCache(View view) {
		// The clearing runs only when the positive button is chosen; the negative button just
		// dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定清除缓存吗");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							int which) {
						// Loading is paused around clearing both the disc and memory caches and
						// then resumed.
						ImageLoader.getInstance().pause();
						ImageLoader.getInstance().clearDiscCache();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().resume();
						txvFileSize.setText("0B");
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/***
	 * 退出activity
	 */
	public void close(View v) {
		// Wired through the click attribute on the title close button.
		finish();
	}

	/***
	 * 吐槽
	 */
	public void showSuggestDialog(View v) {
		// Built once and reused, so text typed earlier stays in popupContent when the popup is
		// reopened.
		if (popupWindow == null) {
			initPopup();
		}
		MobclickAgent.onEvent(this,"setting_suggest");
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that PopupWindow dismisses on outside touches; a
		// transparent one keeps the layout's own look.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// Centred on the screen and shifted 100 px down; the anchor view only supplies the window
		// token.
		popupWindow.showAtLocation(btnAddSuggestion, Gravity.CENTER, 0, 100);
		popupWindow.update();

		// The keyboard is requested on the UI thread 500 ms after showing, giving the popup time
		// to appear and focus the input field first.
		popupContent.postDelayed(new Runnable() {  
			@Override  
			public void run() {  
				InputMethodManager inputManager = (InputMethodManager) context  
						.getSystemService(Context.INPUT_METHOD_SERVICE);  
				inputManager.showSoftInput(popupContent, 0);  
			}  
		}, 500);
	}

	/***
	 * 初始化弹窗数据
	 */
	public void initPopup() {
		// The popup fills the screen. The send button starts unclickable and grey until text is
		// entered.
		ViewGroup menuView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.popup_suggestion, null);

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popupContent = (EditText) menuView.findViewById(R.id.suggestion_content);
		popupCancel = (TextView) menuView.findViewById(R.id.suggestion_cancel);
		popupSend = (TextView) menuView.findViewById(R.id.suggestion_send);
		popupSend.setClickable(false);
		popupSend.setTextColor(getResources().getColor(R.color.tl_line_grey));
		popupContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			// 有内容时发送按钮可点击
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Any non-empty text enables sending, whitespace included; the send handler checks
				// the trimmed text again.
				if (popupContent.getText().length() > 0) {
					popupSend.setClickable(true);
					popupSend.setTextColor(getResources().getColor(R.color.page_row_alert));
				} else {
					popupSend.setClickable(false);
					popupSend.setTextColor(getResources().getColor(R.color.tl_line_grey));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}
		});

		popupCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				MobclickAgent.onEvent(SettingActivity.this,"suggest_cancel");
			}
		});
		// 发送按钮
		popupSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String addSuggestContent = popupContent.getText().toString();
				// Whitespace-only content gets the toast, and the popup stays open.
				if (addSuggestContent != null
						&& addSuggestContent.trim().length() > 0) {
					// The popup is dismissed right after the call, without waiting for any result.
					userDao.addSuggestion(addSuggestContent);
					popupWindow.dismiss();
					MobclickAgent.onEvent(SettingActivity.this,"suggest_submit");
				} else {
					Toast.makeText(SettingActivity.this, "吐槽内容为空,请输入要吐槽的内容再点击确定",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

    /**
     * Builds the bottom share popup once. The friend and timeline handlers build identical
     * web-page messages and differ only in req.scene.
     */
    public void shareToWx() {
        ViewGroup menuView = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.share_to_wx_popwindow, null);
        sharePopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shareToPy = (TextView) menuView.findViewById(R.id.share_to_wx_py);
        shareToPyq = (TextView) menuView.findViewById(R.id.share_to_wx_pyq);
		shareCancel = (TextView) menuView.findViewById(R.id.share_to_wx_cancel);
		shareCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing fires the listener set at the end of this method, which hides the dim
				// background.
				sharePopWindow.dismiss();

			}
		});

        shareToPy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				MobclickAgent.onEvent(SettingActivity.this,"setting_share");
				// The share event is logged through the shared UserDao instance from the IoC
				// container, not the injected field.
				IocContainer.getShare().get(UserDao.class).setUserDataLog("weiXinShare");
				WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://app.example";
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "示例APP-为我选好车！不玩你可亏大了！";
                msg.description = "356项安全质检！\n365天超长质保！\n7天无理由退货！";
				Bitmap icon_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				// The launcher icon is decoded and converted to bytes for the message thumbnail.
				msg.thumbData = TLCommenUtil.bmpToByteArray(icon_bmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Each request gets a unique transaction, "webpage" followed by the current
                // millis.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // WXSceneSession targets a chat, while the other handler uses WXSceneTimeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        });

        shareToPyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				MobclickAgent.onEvent(SettingActivity.this,"setting_share");
				IocContainer.getShare().get(UserDao.class).setUserDataLog("weiXinShare");
				WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://app.example";
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "示例APP-为我选好车！不玩你可亏大了！";
                msg.description = "356项安全质检！\n365天超长质保！\n7天无理由退货！";
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                msg.thumbData = TLCommenUtil.bmpToByteArray(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        });

		// The background made visible in showWxPop is hidden on every dismissal, whether from
		// cancel or an outside touch.
		sharePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				wxBackground.setVisibility(View.GONE);
			}
		});
    }

    public void showWxPop() {
        // Only the first call builds the popup; later calls reshow the same instance.
        if (sharePopWindow == null) {
            shareToWx();
        }
        // The dim background is shown before the popup and hidden again by the dismiss listener.
        wxBackground.setVisibility(View.VISIBLE);
        sharePopWindow.setFocusable(true);
        sharePopWindow.setTouchable(true);
        sharePopWindow.setOutsideTouchable(true);
        sharePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sharePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Anchored to the bottom edge at full width, with a height that wraps the content.
        sharePopWindow.showAtLocation(btnShareTOWx, Gravity.BOTTOM, 0, 0);
        sharePopWindow.update();
    }

    @Override
    protected void onResume() {
		// Paired with onPageEnd and onPause in onPause, so each visit is timed as one page view.
		MobclickAgent.onPageStart("SettingActivity");
		MobclickAgent.onResume(this);
        super.onResume();
    }

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

    private String buildTransaction(final String type) {
        // A null type yields the millis alone; for example, type "webpage" at 1000 ms yields
        // "webpage1000".
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	/**
	 * 电话点击事件
	 * @param view
	 */
	public void callPhoneClick(View view) {

		// 跳出对话框
		new AlertDialog.Builder(this)
				.setTitle("")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("呼叫客服 : 4000-000-000")
				.setNegativeButton("拨打",
						new DialogInterface.OnClickListener() {
							// Dialing is bound to the negative button and cancelling to the
							// positive one. ACTION_CALL places the call directly, which needs the
							// CALL_PHONE permission.
							public void onClick(DialogInterface dialog, int which) {
								MobclickAgent.onEvent(SettingActivity.this, "detail_phone");
								// The call event is logged before the dialer intent is started.
								IocContainer.getShare().get(UserDao.class).setUserDataLog("call");
								Intent callPhoneIntent = new Intent(
										Intent.ACTION_CALL, Uri
										.parse("tel:4000-000-000"));
								startActivity(callPhoneIntent);
								dialog.dismiss();
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only closes the dialog; no event is logged for cancelling.
						dialog.dismiss();
					}
				}).show();
	}


}
