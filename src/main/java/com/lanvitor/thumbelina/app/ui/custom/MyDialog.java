/*
 * Shows one of four dialogs, chosen by the type field: share a car, call a service centre, pick a
 * login method, or enter a phone number to place an order. Each public show method stores its
 * inputs (host activity, car data, store address, car id) in fields, sets type, then calls show().
 * Dialog then runs onCreate, which sets the layout for that type and calls the matching init
 * method; that method reads those fields and wires the click listeners. Because onCreate runs only
 * on the first show, the type and fields present at that moment decide the content of an instance.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.dao.CarDao;
import com.lanvitor.thumbelina.app.model.CarDetailModel;
import com.lanvitor.thumbelina.app.model.DetailCarInfoModel;
import com.lanvitor.thumbelina.app.model.StoreAddr;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 类描述: 共用dialog
 */
public class MyDialog extends Dialog {
    /**
     * Host activity used for the WeChat API, toasts, navigation and the window manager. Every show
     * method sets it before show(), and the init methods and setDialogWidth depend on it being
     * non-null.
     */
    Activity mActivity;
    String titleStr, msgStr, message, text1, text2, text3;
    View.OnClickListener listener1, listener2, listener3;

    /**
     * Used only as a minimum width in setFullWidth. Because it is larger than any screen width,
     * the layout asks to be as wide as it can get.
     */
    final int mFullFillWidth = 10000;   //能撑满全屏
    LayoutInflater inflater;
    Context context;

    //dialog的类型
    private static final int TYPE_SHARE = 1;//分享dialog
    private static final int TYPE_SERVICE_CENTER = 2;//服务中心
    private static final int TYPE_ONEKEY_LOGIN = 3;//一键登录
    private static final int TYPE_INPUT_PHONE_NUM = 4;//输入手机号下单

    /**
     * Read by onCreate to pick the layout and init method. It defaults to the share dialog, so a
     * plain show() without a show method builds the share layout, which needs carDetail to be set.
     */
    private int type = TYPE_SHARE;//dialog的类型
    /**
     * Created and registered in initOnekeyLogin or initShareDialog. The click handlers of those
     * two dialogs send their requests through it.
     */
    private IWXAPI api;
    private CarDetailModel carDetail;
    private Bitmap bitmap;
    private StoreAddr storeAddr;
    private String carId;
    private boolean isFromQrCode;

    public MyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public MyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dialog calls onCreate only on the first show(), so type must be set before that call. If
        // type is changed and the same instance is shown again, it keeps the first layout.
        switch (type) {
            case TYPE_SHARE:
                setContentView(R.layout.dialog_share);
                initShareDialog();
                break;
            case TYPE_SERVICE_CENTER:
                setContentView(R.layout.dialog_service_center);
                initServiceCenterDialog();
                break;
            case TYPE_ONEKEY_LOGIN:
                setContentView(R.layout.dialog_onekeytologin);
                initOnekeyLogin();
                break;
            case TYPE_INPUT_PHONE_NUM:
                setContentView(R.layout.dialog_input_phone_num);
                initInputPhoneNumDialog();
                break;
        }
    }

    private void initInputPhoneNumDialog() {
        // The field is read inside the click handler, so the number typed at the moment of the
        // click is the one checked and sent.
        final  CleanableEditText user_phone_number = (CleanableEditText) findViewById(R.id.user_phone_number);
        // One task is created per dialog and passed to placeTheOrder, and its doInUI handles the
        // reply. On success it calls moveToMyOrder with isFromQrCode and saves a true flag under
        // key_wx_input_phone_num. A failure only shows a toast and leaves the dialog open.
        final NetTask netTask = new NetTask(mActivity) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()){
                    LanvitorUtil.moveToMyOrder(mActivity, isFromQrCode, null);
                    LanvitorUtil.savePreData(mActivity, "key_wx_input_phone_num", true);
                }else {
                    Toast.makeText(mActivity, "申请担保失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                        case R.id.tv_complete:
                            // The number is trimmed before validation, so surrounding spaces do
                            // not make a valid number fail. An invalid number shows a toast and
                            // sends nothing.
                            String phoneNum = user_phone_number.getText().toString().trim();
                            if (!LanvitorUtil.isMobileNO(phoneNum)){
                                Toast.makeText(mActivity,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                            }else {
                                // CarDao comes from the shared IoC container. The request carries
                                // the carId stored by showInputPhoneNumDialog.
                                CarDao carDao = IocContainer.getShare().get(CarDao.class);
                                carDao.placeTheOrder(netTask,carId,phoneNum);
                            }
                        break;
                        case R.id.iv_finish:
                        dismiss();
                        break;
                }
            }
        };
        findViewById(R.id.tv_complete).setOnClickListener(onClickListener);
        findViewById(R.id.iv_finish).setOnClickListener(onClickListener);
    }

    /**
     * Stores the activity, car id and QR flag that the init method and the reply handler read
     * later, then shows the dialog.
     */
    public void showInputPhoneNumDialog(Activity activity, String carId, boolean isFromQrCode){
        mActivity = activity;
        this.carId = carId;
        this.isFromQrCode = isFromQrCode;
        type = TYPE_INPUT_PHONE_NUM;
        show();
    };

    private void initOnekeyLogin() {
        //微信登录注册
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

       View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_finish:
                        dismiss();
                        break;
                    case R.id.ll_wx_login:
                        //微信登录
                        //通过向微信发送登录便携来实现登录认证
                        SendAuth.Req req = new SendAuth.Req();
                        // The auth request asks for the snsapi_userinfo scope. The dialog does not
                        // wait for a reply and closes right after sending.
                        req.scope = "snsapi_userinfo";
                        req.state = "123";
                        api.sendReq(req);
                        SendAuth.Resp resp = new SendAuth.Resp();

                        //向微信发送请求以后直接关闭该页面
                        dismiss();
                        break;
                    case R.id.ll_phone_login:
                        //手机登录
                        LanvitorUtil.showLoginDialog(mActivity);
                        dismiss();
                        break;
                }
            }
        };
        findViewById(R.id.iv_finish).setOnClickListener(onClickListener);
        findViewById(R.id.ll_wx_login).setOnClickListener(onClickListener);
        findViewById(R.id.ll_phone_login).setOnClickListener(onClickListener);
    }

    public void showOnekeyLogin(Activity activity){
        type = TYPE_ONEKEY_LOGIN;
        mActivity = activity;
        show();
    }

    private void initServiceCenterDialog() {
        TextView tv_service_center_address = (TextView) findViewById(R.id.tv_service_center_address);
        // Concatenating with "" turns a null store or tel into the text "null" instead of
        // throwing. storeAddr itself must be non-null; showServiceCenterDialog sets it.
        tv_service_center_address.setText(""+storeAddr.getStore());//服务中心地址
        final  String phoneNum = ""+storeAddr.getTel();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_finish:
                        dismiss();
                        break;
                    case R.id.ll_serve_center_btn:
                        // The same number is passed as both arguments.
                        LanvitorUtil.callPhoneClick(mActivity, phoneNum, phoneNum);
                        break;
                }
            }
        };
        findViewById(R.id.ll_serve_center_btn).setOnClickListener(onClickListener);
        findViewById(R.id.iv_finish).setOnClickListener(onClickListener);
    }


    /**
     * Stores the store address and activity for initServiceCenterDialog, then shows the dialog.
     */
    public void showServiceCenterDialog(Activity activity,StoreAddr storeAddr) {
        type = TYPE_SERVICE_CENTER;
        this.storeAddr = storeAddr;
        mActivity = activity;
        show();

    }

    private void initShareDialog() {
        //微信登录注册
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        // The first picture's large image is used only when the list is non-null and non-empty and
        // its first element is non-null. Otherwise the share falls back to an empty image URL.
        final String imgUrl = (carDetail.getCarPics()!= null&&!carDetail.getCarPics().isEmpty()&&carDetail.getCarPics().get(0)!= null) ? carDetail.getCarPics().get(0).getPictureBig() : "";

        // carDetail and its car info must be non-null; showShareDialog sets carDetail before
        // show().
        final DetailCarInfoModel detailCarInfo = carDetail.getCarInfo();
        final String carName = detailCarInfo.getCarShortName();
        // Link to the car detail page, built from the carId field. It is the target of both WeChat
        // shares and is also appended to the SMS text.
        final String H5_CAR_DETAIL = "http://www.usedcars.example/pages/choosecarpage/choose-car-detail.html?carId=" + carId;

        // Three-line card description: price, first registration date and mileage.
        final String des = "价格:" + detailCarInfo.getSalePriceToString()
                +"\n上牌:"+ detailCarInfo.getFirstLicensePlateDate()
                +"\n里程:"+ detailCarInfo.getMileageKMShow();

        final String sms = "小伙伴们快来看看这辆【" + carName + "】怎么样 " + H5_CAR_DETAIL;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_wx_hy:
                        //微信好友
                        api.sendReq(LanvitorUtil.getSendmsgtowxReq(mActivity, H5_CAR_DETAIL, imgUrl, bitmap, carName, des, true));
                        break;
                    case R.id.iv_wx_pyq:
                        //微信朋友圈
                        api.sendReq(LanvitorUtil.getSendmsgtowxReq(mActivity, H5_CAR_DETAIL, imgUrl, bitmap, carName, des, false));
                        break;
                    case R.id.iv_message:
                        //信息
                        LanvitorUtil.sendSMS(mActivity, sms);
                        break;
                }
            }
        };
        findViewById(R.id.iv_wx_hy).setOnClickListener(onClickListener);
        findViewById(R.id.iv_wx_pyq).setOnClickListener(onClickListener);
        findViewById(R.id.iv_message).setOnClickListener(onClickListener);
    }

    /**
     * 显示分享的dialog
     *
     * @param activity
     * @param carDetail
     * @param carId
     */
    public void showShareDialog(Activity activity, CarDetailModel carDetail, String carId, Bitmap bitmap) {
        // setDialogWidth runs before show(), and so before onCreate. It reads mActivity, so
        // mActivity must be assigned first, as it is here.
        type = TYPE_SHARE;
        mActivity = activity;
        this.carDetail = carDetail;
        this.bitmap = bitmap;
        this.carId = carId;
        setDialogWidth();  // 拉伸dialog到屏幕宽度
        this.show();   // dialog出现
    }


    private void setDialogWidth() {
        WindowManager m = mActivity.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // listener3 decides the width. When it is set, the dialog takes nine tenths of the
        // display; for example, 1080 px gives 1080*9/10 = 972. Otherwise the dialog takes the full
        // width. Multiplying before dividing keeps integer precision.
        if (listener3 != null) p.width = d.getWidth() * 9 / 10;    //宽度设置为屏幕的0.9
        else p.width = d.getWidth();
        // The changed attributes must be written back with setAttributes to take effect.
        getWindow().setAttributes(p);     //设置生效

    }


    //还可以设置x，y轴
    private void setDialogBottom() {
        Window window = this.getWindow();
        // The window resizes for the keyboard, and the keyboard stays hidden when the dialog
        // opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager m = mActivity.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        lp.width = d.getWidth();
        lp.x = 0;
        // With BOTTOM gravity, y is an offset from the bottom edge, so -100 moves the dialog 100
        // px further down.
        lp.y = -100;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    private void setFullWidth(int res) {
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(res, null);
        layout.setMinimumWidth(mFullFillWidth);   //设置可以撑满全屏
    }
}
