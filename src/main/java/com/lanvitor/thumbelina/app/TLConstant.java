/*
 * Static constants for the app: relative API paths with no host part, response code strings,
 * activity result codes, the external image cache path, and a list of car shape options built when
 * the class loads. The URL constants are final, but the code, path and list fields are plain
 * static fields, so code at runtime can reassign them or modify the list in place. The list is
 * filled once by the static initializer, in the order of its add calls, before any code can read
 * it.
 */
package com.lanvitor.thumbelina.app;

import android.os.Environment;

import com.lanvitor.thumbelina.app.model.CarShapeModel;

import java.util.ArrayList;
import java.util.List;

public class TLConstant {

    /**
     * Every path here is relative and begins with "app/", so a base address must be joined to it
     * before a request is made.
     */
    public static  final String GET_CAR_LIST = "app/thumbelina/carListAction/list.json";
    public static  final String KEY_WORD_LIST = "app/thumbelina/carListAction/listSearchLogs.json";
    public static  final String VOICE_CAPTCHA = "app/thumbelina/userAction/sendVoiceValidate.json";//发送语音验证码
    public static  final String CAR_LIKE_SAVE = "app/thumbelina/carAction/setNotLike.json";//车辆不喜欢
    public static  final String CAR_LIKE_DELETE = "app/thumbelina/carAction/delNotLike.json";//车辆取消不喜欢
    public static  final String CAR_COLLECT_SAVE = "app/thumbelina/carAction/savaCarFavorite.json";//车辆收藏
    public static  final String CAR_COLLECT_DELETE = "app/thumbelina/carAction/delCarFavorite.json";//车辆取消收藏
    //登陆相关
    public static  final String URL_USER_LOGIN = "app/thumbelina/userAction/login.json";
    public static  final String CONSULT_LOAD = "app/thumbelina/carCustomAction/loadCondition.json";//车辆定制加载
    public static  final String SAVE_BUY_INFO = "app/thumbelina/carCustomAction/saveBuyInfo.json";//车辆定制
    public static  final String LOG_OUT = "app/thumbelina/userAction/logout.json";//退出登录
    public static  final String URL_USER_SENDMESSAGE = "app/thumbelina/userAction/sendMessage.json";//发送验证码
    public static  final String CAR_DETAIL = "app/thumbelina/carAction/get.json";//车辆详情
    public static final String ORDER_CAR = "app/thumbelina/carAction/appoint.json";//预定车辆
    /**
     * Resolves to the same path as URL_USER_SENDMESSAGE, so both constants reach one server
     * endpoint.
     */
    public static final String CHECK_IS_MOBILE = "app/thumbelina/userAction/sendMessage.json";//检查手机号是否被注册
    public static final String MESSAGE_LIST = "app/thumbelina/timeLineAction/listTimeLineEasemob.json";//消息列表动态配置
    public static final String MESSAGE_READ = "app/thumbelina/timeLineAction/markMessageRead.json";//消息标记已读
    public static final String GET_CITYS = "app/thumbelina/nationwideCarAction/getAllCity.json";//获取所有的城市

    public static final String SELL_CAR_LIST = "app/thumbelina/carAction/listMySellCars.json";//个人中心-我的卖车
    public static final String ADD_SELL_CAR = "app/thumbelina/carAction/sellCar.json";//我要卖车
    public static final String DEL_SELL_CAR = "app/thumbelina/carAction/delSellCar.json";//删除我的卖车信息
    public static final String GET_CITYS_CODE= "app/thumbelina/nationwideCarAction/getCityInfo.json";//获取城市信息
    public static final String URL_USER_ADDSUGGEST = "app/thumbelina/userAction/addSuggestion.json";//意见反馈
    /**
     * Lives under the app/yushou prefix, unlike the app/thumbelina prefix that the other paths
     * use.
     */
    public static final String BIND_USER_URL = "app/yushou/userAction/bindBaiduUser.json";//百度推送绑定设备
    public static final String INIT_MESSAGE_LINE = "app/thumbelina/timeLineAction/initMessage.json";//获取消息动态展示
    public static final String URL_CARLIST_CARFAV = "app/thumbelina/carListAction/listCarFav.json";//喜爱车型接口
    public static final String URL_CARLIST_EXISTBRAND = "app/thumbelina/carListAction/listExistBrands.json";//品牌筛选
    public static final String URL_USER_LISTCONFIG = "app/thumbelina/userAction/listConfigByUid.json";//消息设置列表
    public static final String URL_USER_SETCONFIG = "app/thumbelina/userAction/setConfig.json";//消息设置
    public static final String USER_DATA_LOG = "app/thumbelina/userAction/addPoint.json";//用户埋点上报
    public static final String URL_USER_GETUSERINFO = "app/thumbelina/userAction/getUserInfo.json";//用户信息
    public static final String URL_USER_ISLOGIN = "app/thumbelina/userAction/isLogin.json";//判断是否登录

    /**状态码+++++++++++++++++++++++++++++++++++++++++++*/
    public static String CODE_SUCCESS="100000";
    /**
     * Server codes are six-digit strings in the 1000xx series, with success as 100000, so
     * responses must be compared with equals rather than ==.
     */
    public static String CODE_ERR_PARAM="100001";
    public static String CODE_ERR_SYSTEM="100002";
    public static String CODE_ERR_UNLOGIN="100003";
    public static String CODE_ERR_USER_CHECKCODE="100004";
    public static String CODE_ERR_CAR_APPOINTED="100005";
    public static String CODE_ERR_CAR_NOTCUSTOM="100006";

    /**
     * Five-digit 110xx codes sit apart from the six-digit server series, so a network failure or a
     * cancel cannot be confused with a server reply.
     */
    public static String CODE_ERR_NETWOEK="11001";
    public static String CODE_ERR_CANCEL="11002";

    /**活动状态码++++++++++++++++++++++++++++++++++++++++*/
    public static int CODE_ACTIVITY_SUCCESS=10000;
    /**
     * Activity result codes are ints, unlike the string response codes, with success as 10000 and
     * cancel as 10001.
     */
    public static int CODE_ACTIVITY_CANCEL=10001;


    /**缓存路径+++++++++++++++++++++++++++++++++++++++++++*/
    public static String PATH_CACHE_IMAGE= Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.lanvitor.thumbelina.app/cache";

    /**
     * The key's string value is identical to the constant's own name.
     */
    public static String CACHE_GIFT_SELECTBRANDS="CACHE_GIFT_SELECTBRANDS";

    /**
     * Mutable and shared; anything added or removed at runtime changes what every reader sees.
     */
    public static List<CarShapeModel> listCarShapes = new ArrayList<>();

    static {

        // Each entry takes a key, a Chinese display label, and two drawable ids in the same order;
        // for SUV and MPV, that order is the off image followed by the on image.
        listCarShapes.add(new CarShapeModel("compactCar", "微小型车",
                R.drawable.compactcar2, R.drawable.compactcar));
        listCarShapes.add(new CarShapeModel("tinyCar", "紧凑型车",
                R.drawable.tinycar2, R.drawable.tinycar));
        listCarShapes.add(new CarShapeModel("midSize", "中型车",
                R.drawable.midsize2, R.drawable.midsize));
        listCarShapes.add(new CarShapeModel("SUV", "SUV",
                R.drawable.suvoff, R.drawable.suvon));
        listCarShapes.add(new CarShapeModel("PremiumMidsize", "中大型车",
                R.drawable.premiummidsize2, R.drawable.premiummidsize));
        listCarShapes.add(new CarShapeModel("MPV", "MPV",
                R.drawable.mpvoff, R.drawable.mpvon));
        listCarShapes.add(new CarShapeModel("SportsCar", "跑车",
                R.drawable.sprotscar2, R.drawable.sprotscar));
    }


}
