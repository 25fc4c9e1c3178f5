/*
 * Collects app-wide constants: version and platform strings, web page addresses, server result
 * codes, intent and preference keys, order states and friend-list type codes. BaseDao copies
 * VERSION and DEVICE into the global request parameters. The result codes, the phone number and
 * KEY_IS_FROM_QRCODE are public static but not final, so any code can reassign them at runtime.
 */
package com.lanvitor.thumbelina.app.base;

/**
 * 常量配置
 */
public class LanvitorConst {

    /**
     * Sent as the version global parameter by BaseDao.addGlobalParams, next to DEVICE as platform.
     */
    public static final String VERSION = "1.2.0";
    public static final String DEVICE = "android";

    /**
     * H5块所有请求的通用BASE URL
     */
    public static final String BASE_URL = "http://203.0.113.10:10086/web/pages/";
    /**
     * 车详情页H5链接
     */
    public static final String CAR_DETAIL_H5 = "http://www.carsite.example/pages/choosecarpage/choose-car-detail.html?carId=";


    /**
     * 搜车保障H5链接
     */
    public static final String GUARANTEE_H5 = "http://www.carsite.example/pages/mobile/app/guard.html";

    /**
     * 环信密码生成密钥
     */
    public static final String HX_PASSWORD = "YOUR_HX_PASSWORD_SECRET";

    /**
     * Result codes are strings, so they must be compared with equals, not as numbers.
     */
    public static String CODE_SUCCESS = "100000";
    public static String CODE_ERR_PARAM = "100001";
    public static String CODE_ERR_SYSTEM = "100002";
    public static String CODE_ERR_UNLOGIN = "100003";
    public static String CODE_ERR_USER_CHECKCODE = "100004";
    public static String CODE_ERR_CAR_APPOINTED = "100005";
    public static String CODE_ERR_CAR_NOTCUSTOM = "100006";

    public static String LANVITOR_PHONE_NUM = " 4000-000-000";

    public static final String CRM_ID = "crmId";

    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";

    public static final String PRE_NAME = "mypre";

    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    // 通知的属性
    public static final String CHAT_ID = "chatId";
    public static final String CUSTOMER_MESSAGE_TYPE = "messageType";


    public static final String FILENAME_SOCIAL_DB = "social_v1.db";

    public static final String KEY_INTENT_TAB_CHANGE = "intent_tab_change";

    public static String KEY_IS_FROM_QRCODE = "isFromQrCode";  //标识是否是添加扫描二维码车辆

    public static final String KEY_WX_INPUT_PHONE_NUM = "key_wx_input_phone_num";  //需要输入手机号
    public static final String KEY_URL = "key_url";

    //order
    public static final int ORDER_WAIT_PAY = 0;
    /**
     * Order states run 0 to 4 in sequence, from waiting for payment through to closed.
     */
    public static final int ORDER_SHOUKUAN_SUCEESS = 1;
    public static final int ORDER_ALREADY_GET_CAR = 2;
    public static final int ORDER_TRANSACTION_SUCEESS = 3;
    public static final int ORDER_TRANSACTION_CLOSE = 4;


    //封装friendlist的状态
    public static final String FRIEND_TYPE_DASOUCHE = "1";//大搜车
    /**
     * Friend-list types are string codes "1" to "5", not ints like the order states.
     */
    public static final String FRIEND_TYPE_GUESS_LIKE = "2";//猜你喜欢
    public static final String FRIEND_TYPE_SERVICE = "3";// 服务
    public static final String FRIEND_TYPE_CHENIU = "4";// 车牛
    public static final String FRIEND_TYPE_ORDER = "5";// 订单

    public static final String H5_PATH = "h5_path";
}
