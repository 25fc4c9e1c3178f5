/*
 * Application subclass that wires up process-wide services once in onCreate and then serves as a
 * static holder for shared app state. onCreate stores the instance, initialises the chat helper,
 * sets framework constants, registers singleton bindings in the IoC container, builds the image
 * loader, starts push and the WeChat API, and creates the bitmap LRU cache and shared maps. Most
 * static fields, such as the context, the caches and the maps, stay null until onCreate has run,
 * so their accessors must not be used earlier. The chat login name, password, contacts and logout
 * are delegated to the static hxSDKHelper.
 */
package com.lanvitor.thumbelina.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LruCache;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanvitor.android.framework.Const;
import com.lanvitor.android.framework.cache.CacheManager;
import com.lanvitor.android.framework.db.DBProxy;
import com.lanvitor.android.framework.dialog.DialogImpl;
import com.lanvitor.android.framework.dialog.IDialog;
import com.lanvitor.android.framework.eventbus.EventBus;
import com.lanvitor.android.framework.ioc.Instance;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.thumbelina.app.dao.CarDao;
import com.lanvitor.thumbelina.app.dao.CarListDao;
import com.lanvitor.thumbelina.app.dao.ConsultDao;
import com.lanvitor.thumbelina.app.dao.OtherDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.BrandLetterModel;
import com.lanvitor.thumbelina.app.model.CarDetailPicsModel;
import com.lanvitor.thumbelina.app.model.UserModel;
import com.lanvitor.thumbelina.app.model.WxUserInfo;
import com.lanvitor.thumbelina.app.utils.chat.domain.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLApplication extends Application {

    /**
     * Returns null until onCreate assigns the application context.
     */
    public static Context getTlApplicationContext() {
        return tlApplicationContext;
    }

    public static void setTlApplicationContext(Context tlApplicationContext) {
        TLApplication.tlApplicationContext = tlApplicationContext;
    }

    private static Context tlApplicationContext;

    /**
     * Each call builds a fresh, empty RequestParams, so callers can add their own entries without
     * affecting one another.
     */
    @SuppressWarnings("deprecation")
    public static RequestParams getSimpleBaseRequestParams() {
        return new RequestParams();
    }

    private static WxUserInfo wxUserInfo;

    public static WxUserInfo getWxAccount() {
        return wxUserInfo;
    }

    public static void setWxAccount(WxUserInfo wxAccount) {
        TLApplication.wxUserInfo = wxAccount;
    }

    public static UserModel getAccount() {
        return account;
    }

    public static void setAccount(UserModel account) {
        TLApplication.account = account;
    }

    private static UserModel account;

    /**
     * Returns the stored list itself rather than a copy, or null if the setter was never called.
     */
    public List<BrandLetterModel> getExistbrandModels() {
        return ExistbrandModels;
    }

    /**
     * Copies into a new ArrayList so later changes to the caller's list do not reach the stored
     * one; a null argument throws NullPointerException from the ArrayList constructor.
     */
    public void setExistbrandModels(List<BrandLetterModel> existbrandModels) {
        ExistbrandModels = new ArrayList<>(existbrandModels);
    }

    private List<BrandLetterModel> ExistbrandModels;

    private static ImageLoader imageLoader;

    /**
     * Builds the loader only on the first call and returns the same instance afterwards; it reads
     * the container's application context, so initApplication must already have run.
     */
    public static ImageLoader initImageLoader() {
        if (imageLoader == null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
            // Priority NORM_PRIORITY - 2 is 5 - 2 = 3, below normal, and
            // denyCacheImageMultipleSizesInMemory keeps only one decoded size of each image in
            // memory.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(IocContainer.getShare()
                    .getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)

                    .defaultDisplayImageOptions(options)
                    .denyCacheImageMultipleSizesInMemory()
                    .build();
            ImageLoader.getInstance().init(config);
            imageLoader = ImageLoader.getInstance();
        }
        return imageLoader;
    }

    public static TLApplication getInstance() {
        return instance;
    }

    private static TLApplication instance;

    private IWXAPI api;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance already works during the initialisation steps below.
        instance = this;
        //初始化环信SDK
        hxSDKHelper.onInit(getApplicationContext());
        // Framework-wide values are set here, before the container and its bindings are created.
        Const.DATABASE_VERSION = 20;
        Const.net_pool_size = 30;
        Const.net_error_try = true;

        // Must come before the bind calls and before initImageLoader, which depends on the
        // container's application context.
        IocContainer.getShare().initApplication(this);
        IocContainer.getShare().bind(DialogImpl.class).to(IDialog.class).
                scope(Instance.InstanceScope.SCOPE_SINGLETON);
        IocContainer.getShare().bind(EventBus.class).to(EventBus.class).
                scope(Instance.InstanceScope.SCOPE_SINGLETON);
        IocContainer.getShare().bind(DBProxy.class).to(DBProxy.class).
                scope(Instance.InstanceScope.SCOPE_SINGLETON);
        // Requests for CacheManager are served by the DBProxy implementation, so the cache and the
        // database share one singleton type.
        IocContainer.getShare().bind(CacheManager.class).to(DBProxy.class).
                scope(Instance.InstanceScope.SCOPE_SINGLETON);
        IocContainer.getShare().bind(CarDao.class).to(CarDao.class).
                scope(Instance.InstanceScope.SCOPE_SINGLETON);
        IocContainer.getShare().bind(CarListDao.class).to(CarListDao.class).
                scope(Instance.InstanceScope.SCOPE_SINGLETON);
        IocContainer.getShare().bind(UserDao.class).to(UserDao.class).
                scope(Instance.InstanceScope.SCOPE_SINGLETON);
        IocContainer.getShare().bind(ConsultDao.class).to(ConsultDao.class).
                scope(Instance.InstanceScope.SCOPE_SINGLETON);
        IocContainer.getShare().bind(OtherDao.class).to(OtherDao.class).
                scope(Instance.InstanceScope.SCOPE_SINGLETON);
        IocContainer.getShare().bind(UserModel.class).to(UserModel.class).
                scope(Instance.InstanceScope.SCOPE_SINGLETON);
        initImageLoader();
        // getCacheMap returns null before this line runs.
        cacheMap = new HashMap<>();

        // 极光推送初始化
        JPushInterface.init(this);

        //微信
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        //创建一个全局Context
        setTlApplicationContext(getApplicationContext());

        // maxMemory is in bytes, and dividing by 1024 gives KB; for example, a 256 MB heap gives
        // 262144 KB, so the cache limit becomes 32768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);//单位KB
        int cacheSize = maxMemory / 8;
        System.out.println("entryRemoved cacheSize " + cacheSize);
        cacheBitmap = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size is reported in KB to match cacheSize; a 1000x1000 ARGB_8888 bitmap is
                // 4,000,000 bytes, and shifting right by 10 counts it as 3906.
                return bitmap.getByteCount() >> 10;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Only defers to the base class, so evictions and replacements trigger no extra
                // work.
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
        //存放图片View的队列
        imageViewMap = new HashMap<>();
        //友盟统计不自己分页的页面
        MobclickAgent.openActivityDurationTrack(false);
    }

    static private LocalBroadcastManager MessageFlowFragmentBroadcast;
    static private LocalBroadcastManager ProfileFragmentBroadcast;
    public static LruCache<String,Bitmap> cacheBitmap;
    /**
     * Stores the bitmap only when the key is absent, so an existing entry is never replaced; the
     * get call also marks that key as recently used.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap){
        if(getBitmapFromMemCache(key) == null){
            cacheBitmap.put(key,bitmap);
        }
    }
    public static Bitmap getBitmapFromMemCache(String key){
        // android.util.LruCache rejects a null key with NullPointerException, and calling this
        // before onCreate fails because cacheBitmap is still null.
        return cacheBitmap.get(key);
    }
    /**
     * 放在队列里面的view需要的参数
     */
    public static Map<String,ImageView> imageViewMap;
    /**
     * A general-purpose shared map; the setter replaces the whole map rather than merging into it.
     */
    private static HashMap<String, Object> cacheMap;

    public static HashMap<String, Object> getCacheMap() {
        return cacheMap;
    }

    public static void setCacheMap(HashMap<String, Object> cacheMap) {
        TLApplication.cacheMap = cacheMap;
    }

    public static List<CarDetailPicsModel> getCarDetailPicList() {
        return carDetailPicList;
    }

    /**
     * Stores the caller's list by reference, so later changes made by the caller remain visible
     * here.
     */
    public static void setCarDetailPicList(List<CarDetailPicsModel> carDetailPicList) {
        TLApplication.carDetailPicList = carDetailPicList;
    }

    private static List<CarDetailPicsModel> carDetailPicList;
    public static String currentUserNick = "";
    /**
     * Created when the class loads, so it already exists when onCreate calls onInit on it.
     */
    public static MyHXSDKHelper hxSDKHelper = new MyHXSDKHelper();

    /**
     * This and the following account methods keep no state in this class; they read from and write
     * to hxSDKHelper.
     */
    public Map<String, User> getContactList() {
        return hxSDKHelper.getContactList();
    }

    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    /**
     * 获取当前登陆用户名
     *
     * @return
     */
    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置用户名
     *
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置密码
     *
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 退出登录
     */
    public void logout(final EMCallBack emCallBack) {

        hxSDKHelper.logout(emCallBack);
    }

}
