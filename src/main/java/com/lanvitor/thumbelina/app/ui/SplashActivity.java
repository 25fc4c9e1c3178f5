/*
 * Runs the app's splash screen. On creation it clears the preference file when the installed
 * version code changes, loads the existing car brands into the application object, and then asks
 * the server whether the user is logged in. A logged-in user is signed into the chat service and
 * has their profile loaded; both outcomes then post a delayed handler message that either shows
 * the three-page first-launch guide or opens MainActivity. Any network failure shows a toast and a
 * retry dialog that repeats the brand-then-login chain. If the activity is already finishing at
 * that point, a flag makes onResume repeat only the login check.
 */
package com.lanvitor.thumbelina.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lanvitor.android.framework.activity.BaseActivity;
import com.lanvitor.android.framework.dialog.IDialog;
import com.lanvitor.android.framework.eventbus.EventInjectUtil;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.ioc.annotation.Inject;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.dao.CarListDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.BrandLetterModel;
import com.lanvitor.thumbelina.app.model.UserModel;
import com.lanvitor.thumbelina.app.model.UserVO;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog;
import com.lanvitor.thumbelina.app.ui.custom.TLPageControl;
import com.lanvitor.thumbelina.app.utils.ImageTools;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SplashActivity extends BaseActivity {
    public static final int RESULT_LOGOUT = 1000;
    private static final String TAG = SplashActivity.class.getSimpleName();
    @Inject
    private CarListDao carListDao;
    /**
     * Application context from the IoC container, assigned in onCreate and used for the failure
     * toasts and for the user-info request.
     */
    private Context context;
    @Inject
    private UserDao userDao;
    @Inject
    private IDialog iDialog;
    /**
     * Chat account id taken from the login-check response and handed to requestHxLogin.
     */
    private String chatID;

    private ViewPager pager;
    /**
     * Guide pages built once in onCreate; its length must not exceed imagesID, because the build
     * loop reads imagesID at the same index.
     */
    private View[] introViews = new View[3];
    private int[] imagesID = {R.drawable.splash_guide1,R.drawable.splash_guide2,R.drawable.splash_guide3};
    private TLPageControl imagePageControl;
    private UserVO userVO;
    /**
     * 获取是否登录　以及登录返回的消息体
     */
    private NetTask netTask = new NetTask(context) {
        @Override
        public void doInUI(Response response, Integer transfer) {
            if (response.isSuccess()) {
                userVO = response.modelFrom(UserVO.class, "data.userVO");
                chatID = response.modelFrom(String.class, "data.chatID");

                // This local value is what gets stored and branched on; the static isLogin field
                // is not touched here.
                boolean isLogin = response.modelFrom(boolean.class, "data.islogin");

                //存储是否登录到SharedPrefrence
                SharedPreferences sharedPreferences = SplashActivity.this.getSharedPreferences(SplashActivity.this
                        .getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isLogin", isLogin);
                // commit writes synchronously, so the flag is on disk before either branch starts
                // its next request.
                editor.commit();

                if (isLogin) {
                    // The chat login is asynchronous and its outcome does not gate the profile
                    // fetch, so both requests run side by side.
                    requestHxLogin(chatID);
                    loginSuccessProcess();
                } else {
                    needLogin();
                }
            } else {
                iDialog.showToastLong(context, "网络问题，请检查网络");
                restartNetwork();
            }


        }
    };
    /**
     * Set to true only when restartNetwork is called while the activity is finishing and no dialog
     * can be shown. onResume then repeats the login check; showing the dialog resets it to false.
     */
    private boolean finishActivity = false;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LocalBroadcastManager.getInstance(SplashActivity.this).registerReceiver(quitReceiver,
                    new IntentFilter("com.lanvitor.app.yushou.quitbroadcast"));

            // A missing key reads as true. After iniSharePrefrence clears the file on a version
            // change, for example from 4 to 5, the guide is shown again.
            Boolean isFirstLaucher = getSharedPreferences(getString(R.string.preference_file_key), Context
                    .MODE_PRIVATE)
                    .getBoolean("isFirstLogin", true);
            if (isFirstLaucher) {
                findViewById(R.id.first_open_app).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_splash).setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }

        ;
    };
    /**
     * 登出操作
     */
    BroadcastReceiver quitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(SplashActivity.this).unregisterReceiver(quitReceiver);
            finish();
        }
    };
    //是否登录
    public static boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉Activity标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash);

        this.context = IocContainer.getShare().getApplicationContext();

        EventInjectUtil.inject(this);
        // Runs before the asynchronous requests start, so clearing the file on a version change
        // cannot wipe the isLogin flag that netTask writes later.
        iniSharePrefrence();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The login check is chained into this callback, so it starts only after the brand list
        // has been stored on TLApplication.
        carListDao.listExistBrands(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    List<BrandLetterModel> brandLetterModels = response.listFrom
                            (BrandLetterModel.class, "data.brands");
                    ((TLApplication)getApplication()).setExistbrandModels(brandLetterModels);
                    userDao.isLogin(netTask);
                } else {
                    iDialog.showToastLong(context, "网络问题，请检查网络");
                    restartNetwork();
                }
            }
        });

        // Each guide image is decoded once with a 720 by 1280 target size and placed in its own
        // inflated cell; the adapter reuses these views instead of inflating new ones.
        for(int i=0;i<introViews.length;i++)
        {
            View view = getLayoutInflater().inflate(R.layout.reg_log_cell, null);
            Bitmap bitmap = LanvitorUtil.decodeSampledBitmapFromResource(getResources(),imagesID[i],720,1280);
            ((ImageView) view.findViewById(R.id.rlc_image)).setImageBitmap(bitmap);
            introViews[i] = view;
        }
        pager = (ViewPager) findViewById(R.id.rl_Container);
        final RLAdapter adapter = new RLAdapter();
        pager.setAdapter(adapter);
        // With three images, position 2 is the last page. There the login button becomes INVISIBLE
        // (it keeps its space) and the start button shows; on any other page both are GONE.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                imagePageControl.setCurrentPage(position);
                System.out.println("viewpager tester " +position);
                if(position == imagesID.length - 1){
                    findViewById(R.id.login_button_guide).setVisibility(View.INVISIBLE);
                    findViewById(R.id.start_button_guide).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.login_button_guide).setVisibility(View.GONE);
                    findViewById(R.id.start_button_guide).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The indicator size of 10 dp is converted to pixels, and the page count comes from
        // introViews, so the dots match the pager, which starts on page 0.
        imagePageControl = (TLPageControl) findViewById(R.id.rl_pagecontroll);
        imagePageControl.setIndicatorSize(ImageTools.dip2px(this, 10));
        imagePageControl.setPageCount(introViews.length);
        imagePageControl.setCurrentPage(0);
        imagePageControl.setActiveDrawable(getResources().getDrawable(R.drawable.my_car_pagecontroll_active));
        imagePageControl.setInactiveDrawable(getResources().getDrawable(R.drawable.my_car_pagecontroll_inactive));
    }

    /**
     * A null chatID skips the chat login entirely. On success the id and the same password are
     * stored on the application instance; progress and error callbacks are ignored, so a failed
     * chat login leaves those values unset.
     */
    public void requestHxLogin(final String chatID) {
        if (chatID != null) {
            EMChatManager.getInstance().login(chatID, "YOUR_EMCHAT_PASSWORD", new EMCallBack() {

                @Override
                public void onSuccess() {
                    TLApplication.getInstance().setUserName(chatID);
                    TLApplication.getInstance().setPassword("YOUR_EMCHAT_PASSWORD");
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        }
    }

    /**
     * 重新连接网络
     */
    private void restartNetwork() {
        // The dialog is only built while the activity is alive. Otherwise the flag records that
        // the login check still has to be repeated when the activity resumes.
        if (!isFinishing()) {
            finishActivity = false;
            new AlertDialog.Builder(this).setTitle("网络连接出错了！").setPositiveButton("重新连接", new
                    DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The retry runs the same chain as onCreate: brands, then the shared login
                    // check. A repeated failure calls restartNetwork again, so the dialog keeps
                    // coming back until a request succeeds or the user quits.
                    carListDao.listExistBrands(new NetTask(SplashActivity.this) {
                        @Override
                        public void doInUI(Response response, Integer transfer) {
                            if (response.isSuccess()) {
                                List<BrandLetterModel> brandLetterModels = response.listFrom
                                        (BrandLetterModel.class, "data.brands");
                                ((TLApplication)getApplication()).setExistbrandModels(brandLetterModels);
                                userDao.isLogin(netTask);
                            } else {
                                iDialog.showToastLong(context, "网络问题，请检查网络");
                                restartNetwork();
                            }
                        }
                    });


                }
            }).setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaves through the normal back handling rather than calling finish directly.
                    onBackPressed();
                }

            }).show();
        } else {
            finishActivity = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics page end here pairs with the page start in onResume, so each visible
        // period is counted once.
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
        super.onResume();
        JPushInterface.onResume(this);
        // Only the login check is repeated here; the brand list is not fetched again on this path.
        if (finishActivity) {

            userDao.isLogin(netTask);
        }

    }

    @Override
    protected void onDestroy() {
        // The receiver goes with the activity, also when no quit broadcast came.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(quitReceiver);
        super.onDestroy();
    }

    /**
     * 未登录状态操作
     */
    private void needLogin() {
        // Uses the same 500 ms delay as the success path, so both outcomes reach the handler the
        // same way.
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * 登录成功状态操作
     */
    private void loginSuccessProcess() {
        // The profile is read from the whole "data" object, set as the application account and
        // saved to preferences before the handler message is posted. A failure falls back to the
        // retry dialog.
        userDao.getUserInfo(new NetTask(context) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {

                    UserModel userModel = response.modelFrom(UserModel.class, "data");
                    TLApplication.setAccount(userModel);
                    TLApplication.getAccount().savePreference();
                    mHandler.sendEmptyMessageDelayed(0, 500);

                } else {
                    iDialog.showToastLong(context, "网络问题，请检查网络");
                    restartNetwork();
                }
            }
        });
    }

    /**
     * onActivityResult callback
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the login request code counts. It sets the static isLogin
        // field and then runs the same profile load as an automatic login.
        if (requestCode == TLCommenConstant.LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {

            isLogin = true;
            loginSuccessProcess();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    /**
     * Opens the login dialog from the guide. Only the no-argument success callback acts: it logs
     * an analytics event and starts MainActivity without finishing the splash.
     */
    public void loginClick(View v) {
        LoginDialog loginDialog = new LoginDialog(this, R.style.MyDialog, "user_login");
        loginDialog.setmLoginCallback(new LoginDialog.LoginCallback() {
            @Override
            public void loginSuccess(int clickPosition) {

            }

            @Override
            public void loginSuccess() {
                MobclickAgent.onEvent(SplashActivity.this, "login_guide");
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void loginCancel() {

            }
        });
        loginDialog.show();
    }

    public void startTravel(View v) {
        // Records the guide-start analytics event before leaving for SelectPriceActivity.
        MobclickAgent.onEvent(this, "guide_start");
        Intent intent = new Intent();
        intent.setClass(this, SelectPriceActivity.class);
        startActivity(intent);
    }

    /**
     * Returns 0 if the package lookup throws; the stack trace is printed and the exception is
     * swallowed.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    public void iniSharePrefrence() {
        int appVersionCode = getVersionCode(getApplicationContext());
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context
                .MODE_PRIVATE);
        // A missing stored code reads as 1. A fresh install whose version code is 1 therefore
        // clears nothing. With version 5 and a stored 4, every key is removed, including isLogin
        // and isFirstLogin, and 5 is written back.
        int oldVersionCode = sharedPreferences.getInt(TLCommenConstant.APP_VERSION_CODE, 1);
        if (appVersionCode != oldVersionCode) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.putInt(TLCommenConstant.APP_VERSION_CODE, appVersionCode);
            editor.commit();
        }
    }

    /**
     * Serves the prebuilt introViews. Each page's key is the view itself, so identity comparison
     * is enough. Removing the view when a page is destroyed lets the same view be added again
     * later, since a view that still has a parent cannot be added to another one.
     */
    private class RLAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return introViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = introViews[position];
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
