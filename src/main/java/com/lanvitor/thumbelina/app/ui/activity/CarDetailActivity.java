/*
 * Shows the detail page for one car. onCreate reads carId from the intent, sets up image options
 * and click handlers, then calls getCarDetail. Its NetTask callback stores carDetailModel and
 * passes it to setSellerInfo, setIsGuarantee, setCarImage, setCarPriceOptions, setCarYuegong and
 * setCarOptions. Booking, favorite and guarantee actions go through UserDao or CarDao with NetTask
 * callbacks, and a favorite change that succeeds calls getCarDetail again to refresh the page.
 * clickCollect and clickOrder stay set for the whole visit and are returned to the caller in
 * onBackPressed. A load that fails on timeout or no network shows a retry panel, and its button
 * calls getCarDetail again.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvitor.android.framework.activity.BaseActivity;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.ioc.annotation.InjectView;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.base.LanvitorConst;
import com.lanvitor.thumbelina.app.dao.CarDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.db.social.RecentFriend;
import com.lanvitor.thumbelina.app.db.social.SocialManger;
import com.lanvitor.thumbelina.app.model.CarDetailModel;
import com.lanvitor.thumbelina.app.model.CarDetailPicsModel;
import com.lanvitor.thumbelina.app.model.SellerDto;
import com.lanvitor.thumbelina.app.ui.custom.DetialFenqiDialog;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog;
import com.lanvitor.thumbelina.app.ui.custom.MyDialog;
import com.lanvitor.thumbelina.app.ui.custom.OrderDialog;
import com.lanvitor.thumbelina.app.utils.TLCommenUtil;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Serves as the click listener for the four views wired in initView. Every other control gets its
 * own anonymous listener, or the shared chatOnclik.
 */
public class CarDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result extra key; its value is "yes" when a booking was sent on this page, otherwise "no".
     */
    public static String DETAIL_ORDER_CAR = "detail_order_car";
    public static String CAR_PICS_SER_KEY = "Car_Pics_list_object";
    /**
     * setCarPriceOptions sets its icon and clickability on every load, from isNotLike and
     * isHasFavorite.
     */
    @InjectView(id = R.id.like_btn)
    private ImageView likeBtn;

    @InjectView(id = R.id.detial_goback_btn)
    private ImageView detailGoBack;

    /**
     * Shares chatOnclik with ll_chat. The listener is attached only in setSellerInfo, so the
     * button does nothing until a load returns seller data.
     */
    @InjectView(id = R.id.ll_detial_call_phone_btn)
    private LinearLayout callPhoneBtn;
    // 车辆ID
    private String carId;

    private UserDao userDao;

    private CarDao carDao;

    // 负责加载车辆详情数据
    private NetTask taskCars;

    // 车辆基本信息
    private CarDetailModel carDetailModel;

    /**
     * setIsGuarantee compares getQualityAssurance() with this value and with GUARANTEE_NO. Any
     * other value leaves the guarantee and certification layout as the XML defines it.
     */
    private final static String GUARANTEE_YES = "1";

    private final static String GUARANTEE_NO = "2";

    @InjectView(id = R.id.car_price)
    private TextView carPrice;

    // 车系名称
    @InjectView(id = R.id.car_serise)
    private TextView carSerise;

    // 车辆编码
    @InjectView(id = R.id.car_lanvitor_code)
    private TextView carLanvitorCode;

    // 车辆全称
    @InjectView(id = R.id.car_allname)
    private TextView carAllName;

    // 车辆上牌日期
    @InjectView(id = R.id.car_upshelf_date)
    private TextView carUpshelfDate;

    // 车辆所在地
    @InjectView(id = R.id.car_belong)
    private TextView carBelong;

    // 车辆检测报告
    @InjectView(id = R.id.detail_report)
    private WebView reportWebView;

    // 车辆的收藏数目
    @InjectView(id = R.id.collection_count)
    private TextView carCollectionCount;

    // 降价模块
    @InjectView(id = R.id.car_down_relative)
    private LinearLayout carDownRelative;

    // 车辆降价价格
    @InjectView(id = R.id.car_down_price)
    private TextView carDwonPrice;

    // 降价截至日期
    @InjectView(id = R.id.car_down_price_dateline)
    private TextView carDwonPriceDateLine;

    // 车辆原价格
    @InjectView(id = R.id.car_price_origin)
    private TextView carPriceOrigin;

    // 查看更多参数
    @InjectView(id = R.id.car_more_param)
    private TextView carMoreParam;

    // 车辆图片
    @InjectView(id = R.id.car_image_left)
    private ImageView carImageLeft;

    // 车辆图片
    @InjectView(id = R.id.car_image_right_bottom)
    private ImageView carImageRightBottom;

    // 车辆图片
    @InjectView(id = R.id.car_image_right_top)
    private ImageView carImageRightTop;

    /**
     * Read from the intent with a default of false. It is only passed on, to moveToMyOrder and to
     * the phone-input dialog.
     */
    private boolean isFromQrCode;

    /**
     * Set by the first picture's load listener in setCarImage and given to the share dialog. It is
     * still null if the share button is tapped before that image finishes loading.
     */
    private Bitmap leftPic;

    /**
     * Computed once in onCreate as 26% of the display width, and used for both right-hand photos.
     * On a 1080 px display: 1080 * 26 / 100 = 280, height 280 * 2 / 3 = 186.
     */
    private int ImageSmallWidth;

    /**
     * Computed once in onCreate as 56% of the display width, for the large left photo. On a 1080
     * px display: 1080 * 56 / 100 = 604, height 604 * 2 / 3 = 402.
     */
    private int ImageBigWidth;


    // 首付
    @InjectView(id = R.id.shoufu_price)
    private TextView shoufuPrice;

    @InjectView(id = R.id.yuegong_price)
    private TextView yuegongPrice;

    // 分期详情
    @InjectView(id = R.id.fenqi_detail)
    private TextView fenqiDetail;
    /**
     * A new dialog is built on each tap of the installment detail, using the payments of the
     * latest loaded model.
     */
    private DetialFenqiDialog fenqiDialog;

    // 预约看车按钮
    @InjectView(id = R.id.car_detail_order)
    private Button carOrder;

    /**
     * One instance, created in onCreate. login() and the like button each set its callback just
     * before showing it, so whichever showed it last decides what a successful login does.
     */
    private LoginDialog loginDialog;

    /**
     * Reported to the caller in onBackPressed; they cover the whole visit to this page.
     */
    private boolean clickCollect = false;
    /**
     * Set as soon as a booking request is sent, before the server answers. A failed booking still
     * reports "yes".
     */
    private boolean clickOrder = false;

    // 车辆基本信息

    @InjectView(id = R.id.car_mileage)
    private TextView carMileage;

    @InjectView(id = R.id.car_transmission)
    private TextView carTransmission;

    @InjectView(id = R.id.car_emission_status)
    private TextView carEmissionStatus;

    @InjectView(id = R.id.car_emission)
    private TextView carEmission;

    /**
     * Cached in memory and on disc with no display transform. Used for the three car photos.
     */
    private DisplayImageOptions options;

    /**
     * Rounded corners, stretched to the view, RGB_565 to save memory. Used only for the seller
     * avatar.
     */
    private DisplayImageOptions optionsRound;

    /**
     * These views are found by initView through findViewById, not injected by annotation.
     */
    private ImageView iv_apply_for_guarantee;
    private TextView tv_know_guarantee_detail;
    private ImageView iv_share;

    /** 新车  */
    private TextView tv_new_car;
    private TextView tv_car_name;
    private TextView tv_car_store_name;
    private TextView tv_gps;
    private ImageView iv_head;
    /** 联系车主  */
    private LinearLayout ll_chat;
    private ImageView iv_msg;


    /**
     * requestWindowFeature must run before setContentView, and initView must run after it because
     * it looks views up in the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_car_detial);
        initView();
// 使用DisplayImageOption.Builder()创建DisplayImageOptions
        optionsRound = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // Uses the no-argument cache setters; the result matches optionsRound's caching without
        // the rounding and scaling.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        // Both photo widths derive from the display width, so they are fixed when they are
        // computed here, before any load.
        Display display = getWindowManager().getDefaultDisplay();
        ImageBigWidth = display.getWidth() * 56 / 100;
        ImageSmallWidth = display.getWidth() * 26 / 100;
        // The dialog gets the first payment and the one-, two- and three-year installments as
        // whole numbers.
        fenqiDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CarDetailActivity.this, "detail_staging");
                // The payments come from carDetailModel, which is null until a load succeeds; until
                // then the tap opens nothing.
                if (carDetailModel == null) {
                    return;
                }
                int shoufu = carDetailModel.getCarInfo().getFirstPriceDouble();
                int yuegong1 = carDetailModel.getCarInfo().getOneYearInstallment();
                int yuegong2 = carDetailModel.getCarInfo().getTwoYearInstallment();
                int yuegong3 = carDetailModel.getCarInfo().getThreeYearInstallment();
                fenqiDialog = new DetialFenqiDialog(CarDetailActivity.this, R.style.MyDialog, shoufu, yuegong1, yuegong2, yuegong3);
                fenqiDialog.show();
            }
        });
        // Returning false leaves the touch unconsumed, so the WebView still scrolls and handles
        // taps itself.
        reportWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("webView onTouch");
                return false;
            }
        });
        // Routes the on-screen back arrow through onBackPressed, so it returns the same result
        // extras as the system back key.
        detailGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 获取界面数据
        carId = getIntent().getStringExtra("carId");
        isFromQrCode = getIntent().getBooleanExtra(LanvitorConst.KEY_IS_FROM_QRCODE, false);
        userDao = IocContainer.getShare().get(UserDao.class);
        // carDao must be set before getCarDetail runs below, because getCarDetail starts its
        // request through it.
        carDao = IocContainer.getShare().get(CarDao.class);
        // 请求车辆基本信息
        getCarDetail(carId);

        // The "like" argument is passed to LoginDialog as given. The same dialog serves the
        // favorite button and the guarantee flow.
        loginDialog = new LoginDialog(this, R.style.MyDialog,"like");
        // Booking has two paths. A user who is not logged in enters a phone number in OrderDialog,
        // and that number is sent. A logged-in user books with a null phone. In both paths the
        // button label changes and the button is disabled right after sending. A failure only
        // shows a toast.
        carOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CarDetailActivity.this, "detail_order");
                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // Login state here is read from the "isLogin" preference, while requestGuarantee
                // asks LanvitorUtil.isLogin(). Both must agree for the flows to match.
                Boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
                // 处理数据
                OrderDialog Dialog_order = new OrderDialog(CarDetailActivity.this, R.style.MyDialog,"yuyue");

                // The OrderDialog is built on every tap but shown only when the preference says
                // the user is not logged in.
                if (!isLogin) {
                    Dialog_order.setmOrderCallback(new OrderDialog.OrderCallback() {
                        @Override
                        public void orderSuccess(String userPhone) {
                            MobclickAgent.onEvent(CarDetailActivity.this, "login_detail_order");
                            clickOrder = true;
                            IocContainer.getShare().get(UserDao.class).orderCard(carId, userPhone, new NetTask(CarDetailActivity.this) {
                                @Override
                                public void doInUI(Response response, Integer transfer) {
                                    if (response.isSuccess()) {
                                        Toast.makeText(CarDetailActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(CarDetailActivity.this, "网络异常，预约失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // The label is changed locally. A later getCarDetail replaces it from
                            // isHasOrder, which disables the button again once the server records
                            // the booking.
                            carOrder.setText("车已预约");
                            carOrder.setClickable(false);
                        }

                        @Override
                        public void orderCancel() {

                        }
                    });
                    Dialog_order.show();
                } else {
                    clickOrder = true;
                    IocContainer.getShare().get(UserDao.class).orderCard(carId, null, new NetTask(CarDetailActivity.this) {
                        @Override
                        public void doInUI(Response response, Integer transfer) {
                            if (response.isSuccess()) {
                                Toast.makeText(CarDetailActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CarDetailActivity.this, "网络异常，预约失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    carOrder.setText("车已预约");
                    carOrder.setClickable(false);
                }
            }
        });
    }

    /**
     * Only rl_guarantee_detail is looked up inline. Its click, like those of the three views
     * below, goes to this activity's onClick.
     */
    private void initView() {
        iv_apply_for_guarantee = (ImageView) findViewById(R.id.iv_apply_for_guarantee);
        tv_know_guarantee_detail = (TextView) findViewById(R.id.tv_know_guarantee_detail);
        iv_share= (ImageView) findViewById(R.id.iv_share);
        tv_new_car= (TextView) findViewById(R.id.tv_new_car);
        tv_car_name= (TextView) findViewById(R.id.tv_car_name);
        tv_car_store_name=(TextView) findViewById(R.id.tv_car_store_name);
        tv_gps=(TextView) findViewById(R.id.tv_gps);
        iv_head= (ImageView) findViewById(R.id.iv_head);
        ll_chat= (LinearLayout) findViewById(R.id.ll_chat);
        iv_msg= (ImageView) findViewById(R.id.iv_msg);


        findViewById(R.id.rl_guarantee_detail).setOnClickListener(this);
        iv_apply_for_guarantee.setOnClickListener(this);
        tv_know_guarantee_detail.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The guarantee block and the "know more" text both open the same web
     * page through LanvitorUtil.moveToWebView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_guarantee_detail :
            case R.id.tv_know_guarantee_detail :
                LanvitorUtil.moveToWebView(this,"http://www.usedcars.example/pages/mobile/app/guard.html");
                break;
            case R.id.iv_share :
                // The share needs the loaded car, so until a load succeeds the tap opens nothing.
                if (carDetailModel != null) {
                    new MyDialog(this,R.style.dialog).showShareDialog(this,carDetailModel,carId,leftPic);
                }
                break;
            case R.id.iv_apply_for_guarantee:
                requestGuarantee();
                break;
        }

    }

    /**
     * The callback only logs an analytics event on login. Nothing is retried afterwards, so the
     * user must tap the guarantee button again once logged in.
     */
    private void login() {
        loginDialog.setmLoginCallback(new LoginDialog.LoginCallback() {
            @Override
            public void loginSuccess(int clickPosition) {

            }

            @Override
            public void loginCancel() {

            }

            @Override
            public void loginSuccess() {
                MobclickAgent.onEvent(CarDetailActivity.this, "login_detail_favor");
            }
        });
        loginDialog.show();
    }

    /**
     * Decision order: not logged in shows login(). Logged in with isWxLogin() but without the
     * "key_wx_input_phone_num" flag opens the full-screen phone-input dialog instead of ordering.
     * Any other logged-in user calls placeTheOrder with a null third argument. A successful order
     * opens the order screen.
     */
    public void requestGuarantee() {
        // Built before the branches but used only in the two placeTheOrder paths. The login and
        // phone-input paths discard it.
        NetTask netTask = new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if(response.isSuccess()){
                    LanvitorUtil.moveToMyOrder(CarDetailActivity.this, isFromQrCode, null);
                }else {
                    Toast.makeText(CarDetailActivity.this,"申请担保失败",Toast.LENGTH_SHORT).show();
                }
            }
        };

        boolean isLogin = LanvitorUtil.isLogin();
        if(isLogin) {
            if(LanvitorUtil.isWxLogin()){
                boolean isInputPhoneNum = LanvitorUtil.getPreData(this,
                        "key_wx_input_phone_num", false);
                if(!isInputPhoneNum){
                    new MyDialog(this,R.style.full_screem_dialog).showInputPhoneNumDialog(this,carId,isFromQrCode);
                }
                else {
                    carDao.placeTheOrder(netTask,carId,null);
                }
            }
            else {
                carDao.placeTheOrder(netTask,carId,null);
            }
        }
        else {
            login();
        }

    }

    // 发送网络请求，获取车辆详细信息
    public void getCarDetail(String carId) {
        taskCars = new NetTask(this) {
            public void doInUI(Response response, Integer transfer) {
                if (!response.isSuccess()) {
                    Toast.makeText(CarDetailActivity.this, "网络异常，加载失败", Toast.LENGTH_SHORT).show();
                    if(TLCommenUtil.isTimeOutOrNotNet(response)){
                        NoNetVisiable();
                    }
                } else {
                    // Hides the retry panel first, so a successful retry from NoNetVisiable clears
                    // it even if the model then fails to parse.
                    findViewById(R.id.no_net_relative).setVisibility(View.GONE);
                    // 设置页面信息
                    carDetailModel = response.modelFrom(CarDetailModel.class,"data");
                    if (carDetailModel != null) {
                        //设置卖家信息
                        if(carDetailModel.getSellerDto() != null){
                            setSellerInfo(carDetailModel);
                        }
                        //设置是否可进行担保
                        setIsGuarantee(carDetailModel);
                        // An empty or absent picture list skips setCarImage, so the photo views
                        // keep their layout size and get no click listener.
                        if (carDetailModel.getCarPics() != null && carDetailModel.getCarPics().size() > 0) {
                            setCarImage(carDetailModel.getCarPics());
                        }
                        setCarPriceOptions(carDetailModel);
                        setCarYuegong(carDetailModel);
                        setCarOptions(carDetailModel);
                        // "yushou" is compared with equals on the literal, so a null status falls
                        // to the else branch and loads the report.
                        if ("yushou".equals(carDetailModel.getCarInfo().getStatus())) {
                            // 预售的不显示车辆报告
                            findViewById(R.id.webview_relative).setVisibility(View.GONE);
                        } else{
                            findViewById(R.id.webview_relative).setVisibility(View.VISIBLE);
                            // JavaScript is enabled before loadUrl so the report page's scripts
                            // run on first load.
                            reportWebView.getSettings().setJavaScriptEnabled(true);
                            reportWebView.loadUrl(carDetailModel.getReportUrl());
                        }
                        // isHasOrder decides the booking button label on every load, overriding
                        // any label set locally after a booking.
                        if (!carDetailModel.isHasOrder()) {
                            carOrder.setText("预约到店看车");
                        } else {
                            carOrder.setText("车已预约");
                            carOrder.setClickable(false);
                        }
                    }
                }
            }
        };
        // CarDao runs the request. Results arrive in the doInUI override above.
        carDao.getCarDetailAsync(taskCars, carId);

    }

    /**
     * 设置是否可进行车辆担保
     * @param  carDetailModel
     *            车辆信息model
     */
    private void setIsGuarantee(CarDetailModel carDetailModel) {
        try{
            //车辆符合担保条件，显示车辆担保栏目
            if(GUARANTEE_YES.equals(carDetailModel.getCarInfo().getQualityAssurance())){
                findViewById(R.id.ll_renzhen).setVisibility(View.GONE);
                findViewById(R.id.ll_anquan_tishi).setVisibility(View.GONE);;
                findViewById(R.id.rl_guarantee).setVisibility(View.VISIBLE);
            }
            //车辆不符合担保条件，展示认证栏目
            else if(GUARANTEE_NO.equals(carDetailModel.getCarInfo().getQualityAssurance())){
                findViewById(R.id.rl_guarantee).setVisibility(View.GONE);
                findViewById(R.id.ll_anquan_tishi).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_renzhen).setVisibility(View.VISIBLE);
                findViewById(R.id.blank_divide).setVisibility(View.GONE);
                //车牛车辆，展示车牛认证
                if(carDetailModel.getSellerDto().isCheNiu()){
                    findViewById(R.id.ll_cheniu_renzhen).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_lanvitor_left_renzhe).setVisibility(View.GONE);
                    findViewById(R.id.ll_lanvitor_right_renzhe).setVisibility(View.GONE);
                }
                //非车牛车辆，展示右侧认证
                else{
                    findViewById(R.id.ll_cheniu_renzhen).setVisibility(View.GONE);
                    findViewById(R.id.ll_lanvitor_left_renzhe).setVisibility(View.GONE);
                    findViewById(R.id.ll_lanvitor_right_renzhe).setVisibility(View.VISIBLE);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 初始化卖家信息：头像、店名、地址
     * @param
     *       carDetailModel 车辆信息model
     */
    public void setSellerInfo(CarDetailModel carDetailModel) {
        SellerDto sellerInfo = carDetailModel.getSellerDto();
        /** 车商店名  */
        tv_car_store_name.setText(""+sellerInfo.getShopName());
        /** 车商地址  */
        tv_gps.setText(""+sellerInfo.getAddr());
        ImageLoader.getInstance().displayImage(sellerInfo.getHeadImg(), iv_head, optionsRound);
        /** 是否可发消息联系车主  */
        if(sellerInfo.isCanSendMsg()){
            // 是否可发信
            iv_msg.setSelected(true);
            ll_chat.setSelected(true);
        }
        // Both seller contact views share one listener, which switches on the view id.
        ll_chat.setOnClickListener(chatOnclik);
        callPhoneBtn.setOnClickListener(chatOnclik);

    }

    /**
     * Reads carDetailModel when tapped, so it uses the seller from the latest load rather than the
     * one present when it was attached.
     */
    private View.OnClickListener chatOnclik = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            SellerDto sellerDto = carDetailModel.getSellerDto();
            switch (view.getId()) {
                case R.id.ll_chat:
                    // 卖家可发消息时为选中状态
                    if (view.isSelected()) {
                        // 车牛为"4"，普通车主为"3"
                        RecentFriend recentFriend = new RecentFriend(sellerDto.getChatId(),
                                sellerDto.isCheNiu() ? "4" : "3", sellerDto.getName(),sellerDto.getHeadImg());
                        // A failure to record the recent contact is caught and printed, and the
                        // chat screen still opens.
                        try {
                            SocialManger.getInstance(CarDetailActivity.this).addRecentFriend(recentFriend);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LanvitorUtil.moveToChatActivity(CarDetailActivity.this,null,null,true,carDetailModel);
                    } else {
                        Toast.makeText(CarDetailActivity.this, "车主未开通聊天，可先通过电话联系", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_detial_call_phone_btn:
                    // The seller's phone number is passed as both arguments.
                    LanvitorUtil.callPhoneClick(CarDetailActivity.this, sellerDto.getTel(),sellerDto.getTel());
                    break;
            }
        }
    };

    /**
     * Built when the activity object is created on the main thread, so posted runnables run there.
     * Used only for the one-second delayed redraws.
     */
    Handler mhandler = new Handler();

    /**
     * 设置车辆名称、售价、收藏及降价信息
     * @param  DetailModel
     *            车辆信息model
     */
    public void setCarPriceOptions(final CarDetailModel DetailModel) {
        carAllName.setText(DetailModel.getCarInfo().getCarShortName());
        tv_car_name.setText(DetailModel.getCarInfo().getCarShortName());
        carSerise.setText(DetailModel.getCarInfo().getModelName());
        carPrice.setText(DetailModel.getCarInfo().getSalePriceToString());
        carPriceOrigin.setText(DetailModel.getCarInfo().getNewPriceToString());

        // isNotLike wins over isHasFavorite. With both true the icon is the "unlike" image and the
        // button cannot be clicked.
        if (DetailModel.isNotLike()) {
            likeBtn.setImageResource(R.drawable.detail_unlike);
            likeBtn.setClickable(false);
        } else if (DetailModel.isHasFavorite()) {
            likeBtn.setImageResource(R.drawable.detail_collection2);
            likeBtn.setClickable(true);
        } else {
            likeBtn.setImageResource(R.drawable.detail_collection1);
            likeBtn.setClickable(true);
        }

        // Reattached on every load, so each tap acts on the favorite state of the most recent load
        // captured in DetailModel.
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CarDetailActivity.this, "detail_favor");
                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                Boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
                // 处理数据
                if (!isLogin) {
                        loginDialog.setmLoginCallback(new LoginDialog.LoginCallback() {
                            @Override
                            public void loginSuccess(int clickPosition) {
                                likeBtn.setImageResource(R.drawable.detail_collection2);
                                likeBtn.setClickable(true);
                                carCollectionCount.setText("喜欢 " + (carDetailModel.getCarFavoriteNum() + 1));
                                clickCollect = true;
                                // Redraws the button and count one second later on the main thread
                                // through mhandler.
                                mhandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        likeBtn.postInvalidate();
                                        carCollectionCount.postInvalidate();
                                    }
                                }, 1000);
                                // The like response is not used. Only the collect response
                                // triggers a reload below.
                                carDao.likeCarAsync(new NetTask(CarDetailActivity.this) {
                                    @Override
                                    public void doInUI(Response response, Integer transfer) {
                                        if (response.isSuccess()) {
                                        }
                                    }
                                }, carId);
                                carDao.collectCarAsync(new NetTask(CarDetailActivity.this) {
                                    @Override
                                    public void doInUI(Response response, Integer transfer) {
                                        if (response.isSuccess()) {
                                            getCarDetail(carId);
                                        }
                                    }
                                }, carId);
                            }

                            @Override
                            public void loginCancel() {

                            }

                            @Override
                            public void loginSuccess() {
                                MobclickAgent.onEvent(CarDetailActivity.this, "login_detail_favor");
                            }
                        });
                        loginDialog.show();
                } else {
                    clickCollect = true;
                    if (DetailModel.isNotLike()) {
                        carDao.likeCarAsync(new NetTask(CarDetailActivity.this) {
                            @Override
                            public void doInUI(Response response, Integer transfer) {
                                if (response.isSuccess()) {
                                }
                            }
                        }, carId);
                    }
                    // Toggles the favorite by the state at the last load: a favorited car is
                    // removed, any other car is added.
                    if (DetailModel.isHasFavorite()) {
                        carDao.deCollectCarAsync(new NetTask(CarDetailActivity.this) {
                            @Override
                            public void doInUI(Response response, Integer transfer) {
                                if (response.isSuccess()) {
                                    getCarDetail(carId);
                                }
                            }
                        }, carId);
                    } else {
                        carDao.collectCarAsync(new NetTask(CarDetailActivity.this) {
                            @Override
                            public void doInUI(Response response, Integer transfer) {
                                if (response.isSuccess()) {
                                    getCarDetail(carId);
                                }
                            }
                        }, carId);
                    }
                }
            }
        });

        // Shows the count as loaded. The optimistic +1 above is replaced on the next successful
        // load.
        carCollectionCount.setText("喜欢 " + carDetailModel.getCarFavoriteNum());
        // 降价 模块
        if ("0".equals(carDetailModel.getIsFlash())) {
            carDownRelative.setVisibility(View.GONE);
        } else {
            carDownRelative.setVisibility(View.VISIBLE);
            carDwonPrice.setText("" + carDetailModel.getFlashInfo().getCarMasterOutPrice());
            carDwonPriceDateLine.setText("" + TLCommenUtil.getDateLineFormat(carDetailModel.getFlashInfo().getEndDate()));
        }
        // 点击查看更多参数
        carMoreParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看更多属性跳转到H5 查看
                Intent mIntent = new Intent(CarDetailActivity.this, MoreParamH5Activity.class);
                mIntent.putExtra("url", DetailModel.getConfigUrl());
                startActivity(mIntent);
                MobclickAgent.onEvent(CarDetailActivity.this, "detail_params");
            }
        });
    }


    /**
     * 设置车辆照片
     * @param  listData
     *            车辆图片列表
     */
    public void setCarImage(List<CarDetailPicsModel> listData) {
        TLApplication.setCarDetailPicList(listData);
        // Each photo keeps a 3:2 ratio: height = width * 2 / 3 in integer pixels.
        ViewGroup.LayoutParams lpLeft = carImageLeft.getLayoutParams();
        lpLeft.width = ImageBigWidth;
        lpLeft.height = ImageBigWidth * 2 / 3;
        carImageLeft.setLayoutParams(lpLeft);
        ViewGroup.LayoutParams lpRightTop = carImageRightTop.getLayoutParams();
        lpRightTop.width = ImageSmallWidth;
        lpRightTop.height = ImageSmallWidth * 2 / 3;
        carImageRightTop.setLayoutParams(lpRightTop);
        ViewGroup.LayoutParams lpRightBottom = carImageRightBottom.getLayoutParams();
        lpRightBottom.width = ImageSmallWidth;
        lpRightBottom.height = ImageSmallWidth * 2 / 3;
        carImageRightBottom.setLayoutParams(lpRightBottom);

        // 加载前三张图片
        for (int i = 0; i < listData.size(); i++) {
            if (i > 2) {
                break;
            }
            switch (i) {
                case 0:
                    if (listData.get(i) != null && listData.get(i).getPictureBig() != null) {
                        // Only the first photo has a listener, which keeps the decoded bitmap in
                        // leftPic for the share dialog.
                        ImageLoader.getInstance().displayImage(listData.get(i).getPictureBig(), carImageLeft, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                leftPic = bitmap;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                    break;
                case 1:
                    if (listData.get(i) != null && listData.get(i).getPictureBig() != null) {
                        ImageLoader.getInstance().displayImage(listData.get(i).getPictureBig(), carImageRightTop, options);
                    }
                    break;
                case 2:
                    if (listData.get(i) != null && listData.get(i).getPictureBig() != null) {
                        ImageLoader.getInstance().displayImage(listData.get(i).getPictureBig(), carImageRightBottom, options);
                    }
                    break;
                default:
                    break;
            }

        }
        // 点击图片进入图片详情页
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(CarDetailActivity.this, CarDetailPicsActivity.class);
                startActivity(mIntent);
                MobclickAgent.onEvent(CarDetailActivity.this, "detail_images");
            }
        };
        // All three photos open the same picture page, whether or not their image loaded.
        carImageLeft.setOnClickListener(onClickListener);
        carImageRightTop.setOnClickListener(onClickListener);
        carImageRightBottom.setOnClickListener(onClickListener);
    }

    /**
     * 设置首付及三年期月供
     * @param  carDetailModel
     *            车辆信息model
     */
    public void setCarYuegong(CarDetailModel carDetailModel) {
        // 首付
        double price = carDetailModel.getCarInfo().getFirstPriceDouble();
        String priceS = String.format("%.2f", 1.0 * price / 10000);
        shoufuPrice.setText(priceS);

        // 三年期月供
        yuegongPrice.setText("" + carDetailModel.getCarInfo().getThreeYearInstallment());
    }

    /**
     * 设置车辆基本信息
     * @param  carDetailModel
     *            车辆信息model
     */
    public void setCarOptions(CarDetailModel carDetailModel) {
        // 首次上牌日期
        carUpshelfDate.setText(carDetailModel.getCarInfo().getFirstLicensePlateDateSimpleShow());
        carBelong.setText(carDetailModel.getCarInfo().getCityName());

        carMileage.setText(carDetailModel.getCarInfo().getMileageKMShow());
        carTransmission.setText(carDetailModel.getParamter().getGearboxTypeName());
        carEmissionStatus.setText(carDetailModel.getParamter().getEmissionStandardName());
        carEmission.setText(carDetailModel.getParamter().getEngineVolumeName());
        carLanvitorCode.setText(carDetailModel.getCarInfo().getLanvitorNumberShow());
//        车辆 类型    1：新车
        if ("1".equals(carDetailModel.getCarInfo().getIsNewCar())) {
                tv_new_car.setText("【全新车】");
        }
    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Page start and end are logged with the same page name in onResume and onPause, so the
     * analytics pair them.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("DetailActivity");
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("DetailActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * setResult must come before super.onBackPressed, which finishes the activity. A result set
     * afterwards would not reach the caller. Each flag is sent as "yes" or "no", never left out.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (clickCollect) {
            intent.putExtra(TLReductionActivity.CARD_ACTIVITY_RESULT, "yes");
        } else {
            intent.putExtra(TLReductionActivity.CARD_ACTIVITY_RESULT, "no");
        }
        if (clickOrder) {
            intent.putExtra(DETAIL_ORDER_CAR, "yes");
        } else {
            intent.putExtra(DETAIL_ORDER_CAR, "no");
        }
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
        MobclickAgent.onEvent(this, "detail_cancel");

    }

    /**
     * 打开无网络显示页面
     */
    public void NoNetVisiable() {
        findViewById(R.id.no_net_relative).setVisibility(View.VISIBLE);
        findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Retries with the same carId. The scroll view is redrawn one second later through
                // mhandler, whatever the result.
                getCarDetail(carId);

                mhandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        findViewById(R.id.detail_scrollview).postInvalidate();
                    }

                }, 1000);

            }
        });
    }
}
