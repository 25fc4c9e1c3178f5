/*
 * Shows the user's profile screen: a login header, a pull-to-refresh grid of favourite cars loaded
 * page by page through CarListDao, and a sell tab that lists the user's sell requests and lets
 * them pick a brand and series to submit a new one. Car paging shares the currentIndex and
 * nextIndex fields between getCarList, the pull listeners, the local broadcast receiver and
 * onActivityResult, and each first-page load resets them. Brand data is flattened once by
 * initBrandData into brandNodeLists and brandNodeMaps, either from the application cache or after
 * brandListEmptyPrevent fetches it. The picker built by initBrandView reads both structures, and
 * its clicks collect brand, series and phone values in brandParams, which iniBrandItem sends.
 */
package com.lanvitor.thumbelina.app.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvitor.android.framework.dialog.IDialog;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.dao.CarListDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.BrandLetterModel;
import com.lanvitor.thumbelina.app.model.BrandNodeModel;
import com.lanvitor.thumbelina.app.model.CarModel;
import com.lanvitor.thumbelina.app.model.SellCarModel;
import com.lanvitor.thumbelina.app.model.WxUserInfo;
import com.lanvitor.thumbelina.app.lanvitor.fragment.BaseFragment;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.SettingActivity;
import com.lanvitor.thumbelina.app.ui.activity.CarDetailActivity;
import com.lanvitor.thumbelina.app.ui.activity.SellCarH5Activity;
import com.lanvitor.thumbelina.app.ui.activity.TLReductionActivity;
import com.lanvitor.thumbelina.app.ui.adapter.CarItemAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.GroupBrandAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.GroupSeriesAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.SellCarAdapter;
import com.lanvitor.thumbelina.app.ui.adapter.SellCarAdapter.DeleteCarCallBack;
import com.lanvitor.thumbelina.app.ui.custom.ListViewForScrollView;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog.LoginCallback;
import com.lanvitor.thumbelina.app.ui.custom.OrderDialog;
import com.lanvitor.thumbelina.app.ui.custom.OrderDialog.OrderCallback;
import com.lanvitor.thumbelina.app.ui.custom.QuickAlphabeticBar;
import com.lanvitor.thumbelina.app.utils.ImageTools;
import com.lanvitor.thumbelina.app.utils.TLCommenUtil;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileFragment extends BaseFragment {
	/**
	 * Refresh modes passed to getCarList. A successful load uses the mode to decide which pull
	 * indicator to close and which completion toast to show; NO_REFRESH is for loads that no pull
	 * gesture started.
	 */
	private static final int NO_REFRESH = 0, HEADER_REFRESH = 1, FOOTER_REFRESH = 2;

	/**
	 * onEvent reloads the favourites only when the posted position equals this value.
	 */
	private static final int CURRENT_POSITON = 2;

	private static final String ARG_POSITION = "position";
	/**
	 * Keys in brandParams for the display names. The brand-name key is read back by the series
	 * click listener to find that brand's series list in brandNodeMaps.
	 */
	private static final String BRAND_BRAND_NAME_DIS = "brandNameDisplay";
	private static final String BRAND_SERISE_NAME_DIS = "seriseNameDisplay";
	private ImageView iv_head;
	private LinearLayout ll_login;
	private View view;
	private View btnFocus, btnSell;
	private TextView txvName;
	private GridView mGridView;
	private IDialog iDialog;
	private RelativeLayout sellRelative, sellWhyRelative;
	/**
	 * Request code for SettingActivity; a RESULT_OK result with it resets the header to the
	 * logged-out state.
	 */
	public static int LOGOUT = 10011;
	private ImageButton btnSetting;
	private PullToRefreshGridView pullToRefreshGridView;
	/**
	 * Paging cursor for the favourites grid. It is reset to 1 and -1 before every first-page load
	 * so the two differ. After each non-empty response it takes the server's values, and once they
	 * are equal getCarList stops requesting.
	 */
	private int currentIndex, nextIndex;
	private CarItemAdapter mAdapter;
	private List<CarModel> carDataList;
	private LocalBroadcastManager ProfileFragmentBroadcast;
	/**
	 * Request code for CarDetailActivity; onActivityResult reloads the list when the detail screen
	 * reports a change.
	 */
	public static int START_ACTIVITY = 10002;
	private LoginDialog dialog;
	private static ProfileFragment profileFragment;
	private int btnIndex = 0;
	private RelativeLayout item_brand_content;
	private QuickAlphabeticBar quickAlphabeticBar;
	private TextView current_position;
	private MainActivity mainActivity;
	private ListView mySellList;
	private TextView sellAdd;
	private int screenWidth;
	private GroupSeriesAdapter groupSeriesAdapter;
	private SellCarAdapter sellCarAdpater;
	private ListViewForScrollView sellCarList;

	private int position;

	private DisplayImageOptions optionsRound, optionsNormal;
	/**
	 * True while layoutSeriesRight is attached to item_brand_content, so hiding the brand view
	 * knows to detach the series panel.
	 */
	private boolean hasAddView = false;
	private List<BrandNodeModel> brandNodeLists = null;
	private Map<String, List<BrandNodeModel>> brandNodeMaps = null;
	/**
	 * Flipped on every brandContentAnimation call; tells whether the next call hides or shows the
	 * brand picker.
	 */
	private boolean isBrandContentView = false;
	/**
	 * Whether the series panel is logically shown. brandListExpandAnimation uses it to choose
	 * between sliding in and sliding out.
	 */
	private boolean isSeriesContentView = false;
	private int clickposition = -1;
	private List<BrandLetterModel> listExistBrands;
	private Button btnBrandClose;
	private ListView listBrands;
	private RelativeLayout layoutSeriesRight;
	private ListView listSeries;
	private Map<String, Object> brandParams;
	private Handler handler;
	/**
	 * Index in brandNodeLists of the last clicked brand row. initBrandView resets it to -1 so the
	 * first click always takes the other-row branch.
	 */
	private int clickPreItem;

	Handler mhandler = new Handler();
	/**
	 * Posted by getCarList when the cursor shows no further page. Running 500 ms later, it closes
	 * the refresh indicator the pull started and shows an end-of-list toast.
	 */
	Runnable mRunable = new Runnable() {
		@Override
		public void run() {
			pullToRefreshGridView.onRefreshComplete();
			Toast.makeText(getActivity(), "加载到底部啦!", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Handles the local "profile_fragment_need_refresh" broadcast. Unless the isLogout extra is
	 * true, it fills the header from the WeChat info or the account phone and disables the login
	 * row. In both cases it then reloads page one. Header code and reload share one try block, so
	 * an exception in the header update also skips the reload.
	 */
	public BroadcastReceiver profileFragmentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Boolean isLogout = intent.getBooleanExtra("isLogout", false);
				if (!isLogout) {
					if (LanvitorUtil.isWxLogin()) {
						WxUserInfo wxUserInfo = LanvitorUtil.getWxUserInfo(getActivity());
						ImageLoader.getInstance().displayImage(wxUserInfo.getHeadImg(), iv_head, optionsRound);

						txvName.setText(wxUserInfo.getName());
					} else {
						txvName.setText(TLApplication.getAccount().getPhone());
					}
					ll_login.setEnabled(false);
				}

				carDataList = new ArrayList<CarModel>();
				currentIndex = 1;
				nextIndex = -1;
				getCarList(currentIndex, NO_REFRESH, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stores the position in the arguments under ARG_POSITION and keeps the new instance in the
	 * static field.
	 */
	public static ProfileFragment newInstance(int position) {
		ProfileFragment fragment = new ProfileFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		profileFragment = fragment;

		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		// The receiver is registered here and unregistered in onDestroy, so it lives as long as
		// the fragment. The activity must already be attached for getActivity to work.
		ProfileFragmentBroadcast = LocalBroadcastManager.getInstance(getActivity());
		ProfileFragmentBroadcast.registerReceiver(profileFragmentReceiver, new IntentFilter("profile_fragment_need_refresh"));

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Inflates the layout, looks up every view, wires all listeners, sets the header from the
	 * login state, starts the first favourites load and prepares the brand data, then returns the
	 * root view kept in the view field.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_profile, container, false);

		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
		btnFocus = (View) view.findViewById(R.id.profile_focus);
		btnSell = (View) view.findViewById(R.id.profile_sell);
		btnSetting = (ImageButton) view.findViewById(R.id.profile_set);
		txvName = (TextView) view.findViewById(R.id.profile_user_name);
		listBrands = (ListView) view.findViewById(R.id.FITTER_BRAND_BRANDLIST);
		item_brand_content = (RelativeLayout) view.findViewById(R.id.ITEM_BRAND_CONTENT);
		btnBrandClose = (Button) view.findViewById(R.id.FITTER_BRAND_CANCEL);
		quickAlphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.FITTER_BRAND_SLIDINGBAR);
		current_position = (TextView) view.findViewById(R.id.FITTER_BRAND_ALPHA_CURRENT);
		sellRelative = (RelativeLayout) view.findViewById(R.id.sell_relative);
		sellWhyRelative = (RelativeLayout) view.findViewById(R.id.sell_why_relative);
		mySellList = (ListView) view.findViewById(R.id.mysell_list);
		sellAdd = (TextView) view.findViewById(R.id.sell_add);
		// This looks up the same id as mySellList, so both fields refer to one view; the sell-tab
		// code uses sellCarList.
		sellCarList = (ListViewForScrollView) view.findViewById(R.id.mysell_list);

		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "person_setting");
				Intent intent = new Intent();
				intent.setClass(IocContainer.getShare().getApplicationContext(), SettingActivity.class);
				// The result comes back in onActivityResult under LOGOUT.
				startActivityForResult(intent, LOGOUT);
			}
		});

		// On login success the dialog callback waits 1000 ms, then disables the login row and
		// shows the account phone as the name. Neither loginSuccess overload reloads the list
		// here.
		dialog = new LoginDialog(getActivity(), R.style.MyDialog, "maoku");
		dialog.setmLoginCallback(new LoginCallback() {

			@Override
			public void loginCancel() {

			}

			@Override
			public void loginSuccess(int clickPosition) {

			}

			@Override
			public void loginSuccess() {
				MobclickAgent.onEvent(getActivity(), "login_person");
				mhandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ll_login.setEnabled(false);
						txvName.setText(TLApplication.getAccount().getPhone());
						txvName.postInvalidate();
					}
				}, 1000);
			}
		});

		iDialog = IocContainer.getShare().get(IDialog.class);

		// Rounded avatar options: 200 px corner radius, RGB_565, cached in memory and on disc. The
		// default head image is shown for an empty URI or a failed load.
		optionsRound = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_head_send_default).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.ic_head_send_default).cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(200))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// Logged out: the name shows the login label and tapping the row opens the login dialog.
		// Logged in: the avatar and name come from WeChat info or from the stored account, and the
		// row is disabled. Exceptions are only printed.
		try {
			if (!LanvitorUtil.isLogin()) {
				txvName.setText("登录");
				ll_login.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.show();
					}
				});
			} else {
				if (LanvitorUtil.isWxLogin()) {
					WxUserInfo wxUserInfo = LanvitorUtil.getWxUserInfo(getActivity());
					ImageLoader.getInstance().displayImage(wxUserInfo.getHeadImg(), iv_head, optionsRound);
					txvName.setText("" + wxUserInfo.getName());
				} else {
					System.out.println("电话号码:" + TLApplication.getAccount().getPhone());
					ImageLoader.getInstance().displayImage(TLApplication.getAccount().getUserHeadImg(), iv_head, optionsRound);
					txvName.setText("" + TLApplication.getAccount().getPhone());
				}
				ll_login.setEnabled(false);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// One listener serves both tabs. A click on btnFocus selects the favourites grid, and any
		// other view wired to it (only btnSell) selects the sell tab.
		OnClickListener btnOnclickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean ActiveFocus = false;

				if (v.equals(btnFocus)) {
					ActiveFocus = true;
				}

				if (ActiveFocus == true) {
					btnFocus.setSelected(true);
					btnSell.setSelected(false);
					inMyFocus();

				} else {
					btnFocus.setSelected(false);
					btnSell.setSelected(true);
					inIsell();
				}

			}

		};
		btnFocus.setOnClickListener(btnOnclickListener);
		btnSell.setOnClickListener(btnOnclickListener);

		pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.profile_fav_list);
		// BOTH enables pull-down for a first-page reload and pull-up for the next page.
		pullToRefreshGridView.setMode(Mode.BOTH);
		mGridView = pullToRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty list ignores the tap. Otherwise the tapped car's id opens
				// CarDetailActivity under START_ACTIVITY. Indexes match because after page one
				// carDataList holds the same items the adapter shows.
				if (carDataList.size() > 0 && carDataList.get(position) != null) {
					System.out.println(" onclick item : " + position + "  " + carDataList.get(position).getCarShortName());
					clickposition = position;
					Intent intent = new Intent();
					intent.setClass(getActivity(), CarDetailActivity.class);

					intent.putExtra("carId", carDataList.get(position).getId());

					carDataList.get(position).getId();

					startActivityForResult(intent, START_ACTIVITY);
					MobclickAgent.onEvent(getActivity(), "attention_detail");
				}

			}
		});

		pullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Resetting the cursor makes currentIndex differ from nextIndex, so getCarList
				// requests page one, which also clears carDataList.
				currentIndex = 1;
				nextIndex = -1;
				getCarList(currentIndex, HEADER_REFRESH, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Asks for the page the last response named as next. If that equals the current
				// page, getCarList only posts mRunable.
				getCarList(nextIndex, FOOTER_REFRESH, false);
			}
		});

		// The focus tab is selected on every view creation.
		setBtnFocusSelected();

		sellWhyRelative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "person_why");
				Intent intent = new Intent(getActivity(), SellCarH5Activity.class);
				startActivity(intent);
			}
		});

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Screen width in pixels; the series panel slides in from this x position.
		screenWidth = display.getWidth();

		carDataList = new ArrayList<CarModel>();
		currentIndex = 1;
		nextIndex = -1;
		// Initial load of the first favourites page with a fresh list and cursor.
		getCarList(currentIndex, NO_REFRESH, true);

		// Copies the cached brand models and flattens them. If the copy throws
		// NullPointerException, for example because the cached list is null and the ArrayList copy
		// constructor rejects it, the brands are fetched from the server instead.
		try {
			if (((TLApplication) getActivity().getApplication()) == null) {
				brandListEmptyPrevent();

			} else {
				listExistBrands = new ArrayList<BrandLetterModel>(((TLApplication) getActivity().getApplication()).getExistbrandModels());
				if (listExistBrands != null) {
					initBrandData();
				}
			}

		} catch (NullPointerException e) {
			brandListEmptyPrevent();
		}

		return view;
	}

	/**
	 * Event hook. Comparing the Integer with an int unboxes it, so a null position throws.
	 */
	public void onEvent(Integer position) {
		if (position == CURRENT_POSITON) {
			currentIndex = 1;
			nextIndex = -1;
			getCarList(currentIndex, NO_REFRESH, true);
		}
	}

	public void onResume() {

		super.onResume();
	}

	/**
	 * The guard compares the cursor fields, not pageIndex. Example: after a response with
	 * currentIndex 3 and nextIndex 3, a pull-up only posts mRunable until some page-one load
	 * resets the cursor to 1 and -1. The loading flag does not affect the request.
	 */
	public void getCarList(final int pageIndex, final int refresh, boolean loading) {

		if (currentIndex == nextIndex) {

			mhandler.postDelayed(mRunable, 500);

		} else {

			// Any page-1 load, a pull-down's too, starts the accumulated list afresh.
			if (pageIndex == 1) {
				carDataList = new ArrayList<CarModel>();
			}
			// doInUI receives the response; every branch below touches views, so the fragment's
			// view must still exist when it runs.
			NetTask task = new NetTask(getActivity().getApplicationContext()) {

				@Override
				public void doInUI(Response response, Integer transfer) {

					if (!response.isSuccess()) { // 如果获取数据出现问题
						if (pullToRefreshGridView.isRefreshing()) {
							pullToRefreshGridView.onRefreshComplete();
						}

						// Any failure code other than "100003" shows a network-error toast.
						// "100003" instead hides the no-network panel and shows the
						// empty-favourites panel without a toast.
						if (!"100003".equals(response.getCode())) {
							Toast.makeText(getActivity(), "网络异常，加载失败!", Toast.LENGTH_SHORT).show();
						}

						if ("100003".equals(response.getCode())) {
							view.findViewById(R.id.no_net_relative).setVisibility(View.GONE);
							view.findViewById(R.id.fav_list_none).setVisibility(View.VISIBLE);
						}

						// Timeouts and missing network show the no-network panel with a reload
						// button.
						if (TLCommenUtil.isTimeOutOrNotNet(response)) {
							NoNetVisiable();
						}

					} else {
						view.findViewById(R.id.no_net_relative).setVisibility(View.GONE);

						// Cars are read from the "data.cars.Items" path of the response.
						List<CarModel> items = response.listFrom(CarModel.class, "data.cars.Items");

						if (items != null && items.size() >= 1) {
							view.findViewById(R.id.fav_list_none).setVisibility(View.GONE);

							// The cursor moves only when the page has items. An empty page leaves
							// it as it was, so a later pull-up asks for the same nextIndex again.
							currentIndex = response.modelFrom(int.class, "data.cars.currentIndex");
							nextIndex = response.modelFrom(int.class, "data.cars.nextIndex");
							carDataList.addAll(items);
							// Page one gets a new adapter over just this page's items. Later pages
							// push the whole accumulated list into the existing adapter, so a
							// later page needs a page-one load to have created mAdapter first.
							if (pageIndex == 1) {
								mAdapter = new CarItemAdapter(getActivity(), items, true, 3);
								mAdapter.setmPager(3);
								mGridView.setAdapter(mAdapter);
							} else {
								mAdapter.setmPager(3);
								mAdapter.setData(carDataList);
								mAdapter.notifyDataSetChanged();
							}

							switch (refresh) {
							case NO_REFRESH:

								break;
							case HEADER_REFRESH:
								pullToRefreshGridView.onRefreshComplete();
								Toast.makeText(getActivity(), "刷新完成!", Toast.LENGTH_SHORT).show();
								break;
							case FOOTER_REFRESH:
								pullToRefreshGridView.onRefreshComplete();
								Toast.makeText(getActivity(), "加载完成!", Toast.LENGTH_SHORT).show();
								break;

							default:
								break;
							}

						} else {
							// An empty page shows the empty-favourites panel and closes any
							// running pull indicator without a toast. The grid's adapter is left
							// as it was.
							view.findViewById(R.id.fav_list_none).setVisibility(View.VISIBLE);
							if (pullToRefreshGridView.isRefreshing()) {
								pullToRefreshGridView.onRefreshComplete();
							}
						}
					}
				}
			};
			// Requests 10 cars per page; doInUI above handles the result.
			IocContainer.getShare().get(CarListDao.class).listFavListAsync(task, pageIndex, 10);
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate.
		ProfileFragmentBroadcast.unregisterReceiver(profileFragmentReceiver);

		super.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a 200 ms delay, logout resets the header to the login label and default avatar,
		// clears the list and adapter, re-arms the login row and selects the focus tab. The paging
		// cursor is not reset here.
		if (requestCode == LOGOUT && resultCode == Activity.RESULT_OK) {
			mhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ll_login.setEnabled(true);
					iv_head.setImageResource(R.drawable.ic_head_send_default);
					txvName.setText("登录");

					carDataList = new ArrayList<CarModel>();

					if (mAdapter != null) {
						mAdapter.setData(carDataList);
						mAdapter.notifyDataSetChanged();
					}

					pullToRefreshGridView.postInvalidate();

					txvName.setClickable(true);
					ll_login.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.show();
						}
					});
					txvName.postInvalidate();

					setBtnFocusSelected();
				}
			}, 200);
		}
		// Either extra equal to "yes" reloads page one. The extras are read without a null check,
		// so a RESULT_OK reply under this code must carry an Intent.
		if (requestCode == START_ACTIVITY && resultCode == Activity.RESULT_OK) {

			String result = data.getStringExtra(TLReductionActivity.CARD_ACTIVITY_RESULT);
			String isOut = data.getStringExtra(CarDetailActivity.DETAIL_ORDER_CAR);
			if ("yes".equals(result) || "yes".equals(isOut)) {
				carDataList = new ArrayList<CarModel>();
				currentIndex = 1;
				nextIndex = -1;
				getCarList(currentIndex, NO_REFRESH, true);

				mhandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullToRefreshGridView.postInvalidate();
					}
				}, 500);

			}
		}
	}

	/**
	 * Selects the focus tab and shows its grid; used at view creation and after logout.
	 */
	private void setBtnFocusSelected() {
		btnFocus.setSelected(true);
		btnSell.setSelected(false);
		inMyFocus();
	}

	public void inMyFocus() {
		pullToRefreshGridView.setVisibility(View.VISIBLE);
		sellRelative.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the brand picker on each visit, with a new empty brandParams, and loads the sell
	 * list whether or not the user is logged in. Logged out, it also shows the explanation panel.
	 * The add button opens the brand picker directly when logged in. Otherwise it first asks for a
	 * phone number through OrderDialog.
	 */
	public void inIsell() {
		MobclickAgent.onEvent(getActivity(), "person_sale");
		initBrandView();
		// This reads the login flag from shared preferences, not from LanvitorUtil, and captures it
		// when the tab opens. The sell button below uses that captured value even if the login
		// state changes later.
		final Boolean isLogin = getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
				.getBoolean("isLogin", false);
		if (isLogin) {
			sellCarList.setVisibility(View.VISIBLE);
			getSellCarList();
		} else {
			sellCarList.setVisibility(View.GONE);

			sellWhyRelative.setVisibility(View.VISIBLE);
			getSellCarList();
		}
		pullToRefreshGridView.setVisibility(View.GONE);
		sellRelative.setVisibility(View.VISIBLE);
		sellAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogin) {
					sellCar();
				} else {
					OrderDialog Dialog_saleCar = new OrderDialog(getActivity(), R.style.MyDialog, "maiche");
					Dialog_saleCar.setmOrderCallback(new OrderCallback() {

						@Override
						public void orderCancel() {

						}

						@Override
						public void orderSuccess(String userPhone) {
							MobclickAgent.onEvent(getActivity(), "login_sale");
							// The phone is stored with the brand and series values so that
							// addSellCar sends all of them together.
							brandParams.put("phone", userPhone);
							sellCar();

						}
					});
					Dialog_saleCar.show();
				}
			}
		});
	}

	/**
	 * Toggles the brand picker, opening it when closed, and refreshes the sell list.
	 */
	public void sellCar() {

		brandContentAnimation();
		getSellCarList();
	}

	/**
	 * Reads requests from "data.requires.items". A non-empty list gets a new adapter whose delete
	 * callback swaps back to the explanation panel once the adapter reports no data. An empty list
	 * shows the explanation panel and clears any earlier adapter.
	 */
	public void getSellCarList() {
		NetTask netTask = new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (!response.isSuccess()) { // 如果获取数据出现问题

					Toast.makeText(getActivity(), "网络异常请稍后重试", Toast.LENGTH_SHORT).show();

				} else {
					List<SellCarModel> items = response.listFrom(SellCarModel.class, "data.requires.items");

					if (items != null && items.size() >= 1) {

						sellCarList.setVisibility(View.VISIBLE);
						sellWhyRelative.setVisibility(View.GONE);
						sellCarAdpater = new SellCarAdapter(getActivity(), items);
						sellCarAdpater.setDeleteCarCallBack(new DeleteCarCallBack() {
							@Override
							public void noData() {
								sellWhyRelative.setVisibility(View.VISIBLE);
								sellCarList.setVisibility(View.GONE);
							}
						});
						sellCarList.setAdapter(sellCarAdpater);

					} else {
						sellWhyRelative.setVisibility(View.VISIBLE);
						sellCarList.setVisibility(View.GONE);

						if (sellCarAdpater != null) {
							sellCarAdpater.setData(new ArrayList<SellCarModel>());
							sellCarAdpater.notifyDataSetChanged();
						}
					}
				}
			}
		};
		UserDao userDao = IocContainer.getShare().get(UserDao.class);
		userDao.sellCarList(netTask);
	}

	/** 处理品牌数据 */
	private void initBrandData() {
		// Builds the flat left-hand list: one ALL node, then for each letter a letter node
		// followed by that letter's brands. Example: letters A with brands a1 and a2 and B with b1
		// give [ALL, A, a1, a2, B, b1]. The map built below keys each brand name to [ALL named
		// with the brand, then each sub-brand header followed by its series]. A repeated brand
		// name overwrites the earlier entry.
		brandNodeLists = new ArrayList<BrandNodeModel>();
		BrandNodeModel brandNodeAll = new BrandNodeModel();
		brandNodeAll.setType(BrandNodeModel.NODE_TYPE_ALL);
		brandNodeLists.add(brandNodeAll);
		for (BrandLetterModel brandLetterModel : listExistBrands) {
			BrandNodeModel brandNodeModel = new BrandNodeModel();
			brandNodeModel.setType(BrandNodeModel.NODE_TYPE_LETTER);
			brandNodeModel.setName(brandLetterModel.getLetter());
			brandNodeLists.add(brandNodeModel);
			brandNodeLists.addAll(brandLetterModel.getListBrandDtos());
		}

		brandNodeMaps = new HashMap<String, List<BrandNodeModel>>();
		for (BrandLetterModel letterModel : listExistBrands) {
			for (BrandNodeModel brandModel : letterModel.getListBrandDtos()) {
				List<BrandNodeModel> list = new ArrayList<BrandNodeModel>();
				BrandNodeModel SubNodeAll = new BrandNodeModel();
				SubNodeAll.setName("全部" + brandModel.getName());
				SubNodeAll.setType(BrandNodeModel.NODE_TYPE_ALL);
				list.add(SubNodeAll);
				for (BrandNodeModel subBrandModel : brandModel.getBrandDtos()) {
					BrandNodeModel brandNodeModel = new BrandNodeModel();
					brandNodeModel.setType(BrandNodeModel.NODE_TYPE_LETTER);
					brandNodeModel.setName(subBrandModel.getName());
					list.add(brandNodeModel);
					list.addAll(subBrandModel.getBrandDtos());
				}
				brandNodeMaps.put(brandModel.getName(), list);
			}
		}
	}

	/** 初始化品牌界面 */
	private void initBrandView() {
		// Resetting to -1 makes the first brand click use the other-row branch of
		// brandListExpandAnimation.
		clickPreItem = -1;// 先前点击位置
		// A new map per visit, so brand, series and phone from an earlier visit are dropped.
		brandParams = new HashMap<String, Object>();
		GroupBrandAdapter groupBrandAdapter = new GroupBrandAdapter(getActivity(), brandNodeLists);
		listBrands.setAdapter(groupBrandAdapter);
		handler = new Handler();

		// 关闭品牌view
		OnClickListener brandClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				brandContentAnimation();
			}
		};
		btnBrandClose.setOnClickListener(brandClickListener);

		// 系列view
		layoutSeriesRight = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.sliding_fittler_series, null);
		// Match-parent params used when the series panel is first attached.
		final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listSeries = (ListView) layoutSeriesRight.findViewById(R.id.FITTER_BRAND_SERIESLIST);
		groupSeriesAdapter = new GroupSeriesAdapter(getActivity());
		listSeries.setAdapter(groupSeriesAdapter);

		listBrands.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				brandListExpandAnimation(position, layoutParams);
			}
		});

		listSeries.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The series list is keyed by the brand name last stored in brandNodeLists order.
				// ALL and sub-brand header rows keep the panel open. A series row stores the series,
				// submits the sell request and closes the brand view.
				String brandName = (String) brandParams.get(BRAND_BRAND_NAME_DIS);
				BrandNodeModel brandNodeModel = brandNodeMaps.get(brandName).get(position);
				int type = brandNodeMaps.get(brandName).get(position).getType();
				if (type != BrandNodeModel.NODE_TYPE_SERISES) {
					// 不退出页面
				} else {
					brandParams.put(BRAND_SERISE_NAME_DIS, brandNodeModel.getName());
					brandParams.put("series", brandNodeModel.getCode());
					iniBrandItem();
					brandContentAnimation();
				}

			}
		});

		// The alphabet bar shows the current letter in current_position and jumps listBrands using
		// letter nodes indexed over brandNodeLists.
		quickAlphabeticBar.init(current_position);
		quickAlphabeticBar.setListView(listBrands);
		quickAlphabeticBar.setVisibility(View.VISIBLE);
		quickAlphabeticBar.setAlphaIndexer(brandNodeLists);
	}

	/**
	 * 显示/隐藏品牌选择View的动画
	 */
	public void brandContentAnimation() {
		// When hiding, the series panel is detached first if attached, then the picker fades out
		// over 200 ms and becomes GONE. When showing, it is made visible at alpha 0 and faded to
		// 1. One second later the alphabet bar height is set from its measured height, which is
		// only known after layout.
		if (isBrandContentView) {
			if (hasAddView) {
				item_brand_content.removeView(layoutSeriesRight);
				isSeriesContentView = false;
			}
			item_brand_content.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					item_brand_content.setVisibility(View.GONE);
				}
			});
		} else {
			Handler handler1 = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					quickAlphabeticBar.set_height(quickAlphabeticBar.getMeasuredHeight());

					super.handleMessage(msg);
				}
			};

			handler1.sendEmptyMessageDelayed(0, 1000);

			item_brand_content.setVisibility(View.VISIBLE);
			item_brand_content.setAlpha(0);
			item_brand_content.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					item_brand_content.setAlpha(1);
				}
			});

		}
		// The flag flips at once, not when the fade ends, so a second call during the fade
		// reverses direction.
		isBrandContentView = !isBrandContentView;
	}

	/**
	 * 展开/收起数据的动效
	 */
	public void brandListExpandAnimation(final int position, final ViewGroup.LayoutParams layoutParams) {
		// Only brand rows react, not ALL or letter rows. Clicking the same row again toggles the
		// series panel, while clicking another row swaps in that brand's series and always leaves
		// the panel shown.
		int type = brandNodeLists.get(position).getType();
		if (type != BrandNodeModel.NODE_TYPE_BRAND) {
		} else {
			// Same row again: when the panel is hidden, it is filled with this brand's series,
			// attached and slid in. When shown, it is slid out and detached at the end. Example:
			// if dip2px returns 756 for 252 on a 1080 px screen, the panel moves between x 1080
			// and x 324.
			if (clickPreItem == position) {
				// 再次点击前面item
				if (!isSeriesContentView) {
					// 没有系列
					String brandName = brandNodeLists.get(position).getName();
					List<BrandNodeModel> list = brandNodeMaps.get(brandName);
					groupSeriesAdapter.setBrandNodeModels(list);
					groupSeriesAdapter.notifyDataSetChanged();
					listSeries.setFocusable(true);
					item_brand_content.addView(layoutSeriesRight, layoutParams);
					hasAddView = true;
					ObjectAnimator animator = ObjectAnimator.ofFloat(layoutSeriesRight, "translationX", screenWidth, screenWidth
							- ImageTools.dip2px(getActivity(), 252));
					animator.setInterpolator(new LinearInterpolator());
					animator.setDuration(200);
					animator.start();
				} else {
					// 有系列
					listSeries.setFocusable(false);
					ObjectAnimator animator = ObjectAnimator.ofFloat(layoutSeriesRight, "translationX", screenWidth
							- ImageTools.dip2px(getActivity(), 252), screenWidth);
					animator.setInterpolator(new LinearInterpolator());
					animator.setDuration(200);
					animator.start();
					// The listener is added after start, but the end callback still arrives
					// because the animation finishes on a later UI frame.
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							hasAddView = false;
							item_brand_content.removeView(layoutSeriesRight);
						}
					});
				}
				// Flips to match the slide just started. hasAddView is only cleared when the
				// slide-out ends.
				isSeriesContentView = !isSeriesContentView;
			} else {
				// 点击了其他item
				String brandName = brandNodeLists.get(position).getName();
				List<BrandNodeModel> list = brandNodeMaps.get(brandName);
				groupSeriesAdapter.setBrandNodeModels(list);
				groupSeriesAdapter.notifyDataSetChanged();
				// Another row: when the panel is already attached it is removed and added again so
				// it can slide in anew; either way it ends shown.
				if (!isSeriesContentView) {
					listSeries.setFocusable(true);
					item_brand_content.addView(layoutSeriesRight, layoutParams);
				} else {
					item_brand_content.removeView(layoutSeriesRight);
					listSeries.setFocusable(true);
					item_brand_content.addView(layoutSeriesRight);
				}
				ObjectAnimator animator = ObjectAnimator.ofFloat(layoutSeriesRight, "translationX", screenWidth, screenWidth
						- ImageTools.dip2px(getActivity(), 252));
				animator.setInterpolator(new LinearInterpolator());
				animator.setDuration(200);
				animator.start();
				hasAddView = true;
				isSeriesContentView = true;
			}

			// Stores the clicked brand's name and code in every case. The series listener reads
			// the name and addSellCar sends the code.
			brandParams.put(BRAND_BRAND_NAME_DIS, brandNodeLists.get(position).getName());
			brandParams.put("brand", brandNodeLists.get(position).getCode());
			clickPreItem = position;
		}
	}

	/**
	 * Submits brandParams through addSellCar. On success the sell list is reloaded; on failure a
	 * toast is shown and the parameters stay as they are.
	 */
	public void iniBrandItem() {

		NetTask netTask = new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (!response.isSuccess()) { // 如果获取数据出现问题

					Toast.makeText(getActivity(), "网络异常请稍后重试", Toast.LENGTH_SHORT).show();

				} else {
					getSellCarList();
				}
			}
		};

		UserDao userDao = IocContainer.getShare().get(UserDao.class);
		userDao.addSellCar(netTask, brandParams);

	}

	/**
	 * Shows the no-network panel; its reload button requests currentIndex again, which getCarList
	 * skips if the cursor is exhausted.
	 */
	public void NoNetVisiable() {
		view.findViewById(R.id.no_net_relative).setVisibility(View.VISIBLE);
		view.findViewById(R.id.reload_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCarList(currentIndex, NO_REFRESH, true);
			}
		});
	}

	/**
	 * Fetches the brands from "data.brands", caches them in the application and flattens them with
	 * initBrandData. A failed response leaves brandNodeLists and brandNodeMaps unchanged.
	 */
	public void brandListEmptyPrevent() {
		IocContainer.getShare().get(CarListDao.class).listExistBrandsDialog(new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					listExistBrands = new ArrayList<BrandLetterModel>();
					final List<BrandLetterModel> arrayListTemp;// 中转
					arrayListTemp = response.listFrom(BrandLetterModel.class, "data.brands");
					listExistBrands.addAll(arrayListTemp);
					((TLApplication) getActivity().getApplication()).setExistbrandModels(listExistBrands);
					initBrandData();
				}
			}
		});
	}

}
