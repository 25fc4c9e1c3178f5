/*
 * Shows a horizontally swiped deck of car cards built from the MessageFlowModel passed in the
 * launching Intent, with a collect button and a not-like button under the deck. setCardView
 * inflates one page per car and registers CardView callbacks that scale the buttons through two
 * rebound springs and refresh their state whenever a swipe ends. A button click first reads a
 * login flag from shared preferences; without it the login dialog opens, and btnClick records
 * which button so the login callback can run the action afterwards. The isFavorite and notLike
 * arrays hold per-card state by the same index as carList, and setBtnStatus both redraws the
 * buttons and writes those arrays. Server calls go through CarDao and only report failures, and
 * the back key returns whether a button action or a collection from the detail page happened.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.android.framework.dialog.IDialog;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.dao.CarDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.CarModel;
import com.lanvitor.thumbelina.app.model.MessageFlowModel;
import com.lanvitor.thumbelina.app.ui.custom.CardView;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog;
import com.lanvitor.thumbelina.app.utils.ImageTools;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TLReductionActivity extends Activity {
    private UserDao userDao;
    private List<CarModel> carList;

    private CardView rootView;

    private int width;

    /**
     * One inflated card page per car, in the same order as carList and handed to CardView in one
     * call.
     */
    private View[] views;
    private FrameLayout[] frameLayoutArray;
    private int currentY;
    private int height;
    /**
     * CurrentCard is the index whose state the two buttons show and act on; endMove updates it
     * after each swipe.
     */
    private int PreCard, CurrentCard;

    /**
     * Each spring drives one button's scale: a value of 0 gives full size, a value of 1 gives half
     * size.
     */
    private SpringSystem springSystem;
    private Spring springLeft, springRight;

    /**
     * Request code for the detail page, matched again in onActivityResult.
     */
    public static int START_ACTIVITY = 682159;
    private likeListener likeAction;
    private collectionListener collectionAction;
    /**
     * Per-card flags indexed like carList; after setBtnStatus at most one of the two is true for a
     * card.
     */
    private boolean[] isFavorite;
    private boolean[] notLike;
    private LoginDialog loginDialog;
    /**
     * Extra read from the detail page's result; the value "yes" marks the current card as
     * collected.
     */
    public static String CARD_ACTIVITY_RESULT = "hasCollect";
    private MessageFlowModel messageFlowModel;
    /**
     * Extra key under which onBackPressed returns isclickedButton.
     */
    public static String CLICK_BUTTON = "click_like_or_collect";
    private Animation mAnimation = null;
    /**
     * Pending action while the login dialog is open: 0 none, 1 collect, 2 not-like.
     */
    private int btnClick = 0;
    private TextView btnCollec, btnUnlike;
    private RelativeLayout btnRelate;
    /**
     * Set by collectAction, likeAction and a "yes" detail result, then returned to the caller on
     * back press.
     */
    private boolean isclickedButton = false;
    /**
     * Created with the activity, so its delayed tasks run on the main thread and may touch views.
     */
    Handler mhandler = new Handler();
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_tlmain);
        // The springs must exist before SpringLeftRebound and SpringRightRebound attach their
        // listeners below.
        springSystem = SpringSystem.create();
        springLeft = springSystem.createSpring();
        springRight = springSystem.createSpring();
        btnCollec = (TextView) findViewById(R.id.collection);
        btnUnlike = (TextView) findViewById(R.id.unlike);
        btnRelate = (RelativeLayout) findViewById(R.id.button_relate);
        // setCardView reads this model at once, so the launching Intent must carry it under
        // MESSAGE_SER_KEY.
        messageFlowModel = (MessageFlowModel) getIntent().getSerializableExtra(MessageFlowActivity.MESSAGE_SER_KEY);// 获得传进来的model;
        Display display = getWindowManager().getDefaultDisplay();
        /**
         *for full screen card has edge between sides screen and cards 
         */
        width = display.getWidth() - ImageTools.dip2px(TLReductionActivity.this, 80);
        // Images are decoded with an integer subsample factor and cached both in memory and on
        // disc.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        userDao = IocContainer.getShare().get(UserDao.class);
        loginDialog = new LoginDialog(TLReductionActivity.this, R.style.MyDialog, "like");
        // Runs after width is set and the layout inflated, because it sizes the CardView and looks
        // up its views; it also allocates the flag arrays that setBtnStatus writes.
        setCardView(messageFlowModel);
        SpringLeftRebound(btnCollec);
        SpringRightRebound(btnUnlike);
        collectionAction = new collectionListener();
        likeAction = new likeListener();
        btnCollec.setOnClickListener(collectionAction);
        btnUnlike.setOnClickListener(likeAction);
        // Reset after setCardView; the pre-draw listener registered there reads CurrentCard only
        // at first draw, so it shows card 0.
        CurrentCard = 0;
        PreCard = 0;

        // After a login the pending click is run on the current card. The collect case always sets
        // collected and liked and never toggles, unlike collectAction, and neither case sets
        // isclickedButton.
        loginDialog.setmLoginCallback(new LoginDialog.LoginCallback() {
            @Override
            public void loginSuccess() {
            }

            @Override
            public void loginSuccess(int clickPosition) {
                if (btnClick == 1) {
                    isFavorite[CurrentCard] = true;
                    notLike[CurrentCard] = false;
                    setBtnStatus(CurrentCard, isFavorite[CurrentCard], notLike[CurrentCard]);
                    saveCollection(carList.get(CurrentCard).getId());//收藏
                    LikeCar(carList.get(CurrentCard).getId());//喜欢
                    MobclickAgent.onEvent(TLReductionActivity.this, "login_cards_favor");
                } else if (btnClick == 2) {
                    notLike[CurrentCard] = true;
                    isFavorite[CurrentCard] = false;
                    setBtnStatus(CurrentCard, isFavorite[CurrentCard], notLike[CurrentCard]);
                    notLikeCar(carList.get(CurrentCard).getId());
                    deleteCollection(carList.get(CurrentCard).getId());//取消收藏
                    MobclickAgent.onEvent(TLReductionActivity.this, "login_cards_unlike");
                }
                // Cleared so a later login from elsewhere does not run an old action.
                btnClick = 0;
            }

            @Override
            public void loginCancel() {
                // A cancelled login drops the pending action without changing any state.
                btnClick = 0;
            }
        });
    }

    /**
     * Fills the deck from the model's car list, seeds the flag arrays from each car and wires
     * swipe, tap and first-draw handling.
     */
    public void setCardView(MessageFlowModel messageFlowModel) {
        this.carList = messageFlowModel.getCars(); //把数据从flowModel里拿出来

        // Both arrays match the list length; with an empty list the pre-draw listener's
        // carList.get(0) throws.
        isFavorite = new boolean[carList.size()];
        notLike = new boolean[carList.size()];

        rootView = (CardView) findViewById(R.id.card_view);
        // The CardView's layout params are cast to RelativeLayout params; only the width changes,
        // the height stays as in the layout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        lp.width = width;
        rootView.setLayoutParams(lp);
        views = new View[this.carList.size()];
        for (int i = 0; i < views.length; i++) {

            // Inflated without a parent; rootView.addViews attaches all pages after the loop.
            views[i] = getLayoutInflater().inflate(R.layout.activity_tlreduction, null);

            ImageView carImage = (ImageView) views[i].findViewById(R.id.car_image);//车照片

            String picUrl = this.carList.get(i).getPictureBig();

            String prefix = TLCommenConstant.CARD_VIEW_PREFIX; // for MemoryCache

            // The memory cache is keyed by prefix plus URL. A hit is shown as is; a miss goes to
            // ImageLoader, whose listener zooms the bitmap before showing it.
            Bitmap bitmap = TLApplication.getBitmapFromMemCache(prefix + picUrl);

            if (bitmap != null) {
                carImage.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(picUrl, carImage, options, new ImageLoaderListener(carImage));
            }

            // 设置TextView显示的车辆信息
            ((TextView) views[i].findViewById(R.id.car_allname)).setText(this.carList.get(i).getCarShortName());
            ((TextView) views[i].findViewById(R.id.car_serise)).setText(this.carList.get(i).getModelName());

            ((TextView) views[i].findViewById(R.id.car_price)).setText(this.carList.get(i).getSalePrice());
            TextView carNewPrice = (TextView) views[i].findViewById(R.id.car_price_orgin);

            carNewPrice.setText(this.carList.get(i).getNewPrice());
            ((TextView) views[i].findViewById(R.id.car_shelf_up_date)).setText(this.carList.get(i).getFirstLicensePlateDateShow());
            ((TextView) views[i].findViewById(R.id.car_licheng)).setText(String.valueOf(this.carList.get(i).getMileageKM()));

            // 设置收藏的车
            isFavorite[i] = this.carList.get(i).isIsfavorite();
            notLike[i] = this.carList.get(i).isNotLike();
            TextView carDownPrice = (TextView) views[i].findViewById(R.id.car_down_price);
            TextView carLevelName = (TextView) views[i].findViewById(R.id.car_level);
            // 设置车辆的降价与等级
            Boolean isDownPrice = this.carList.get(i).isMarkDown();
            if (isDownPrice) {
                carDownPrice.setVisibility(View.VISIBLE);
                // For example, a down price of 5000 shows "限时优惠5000元".
                carDownPrice.setText("限时优惠" + this.carList.get(i).getDownPrice() + "元");
            } else {
                carDownPrice.setVisibility(View.GONE);
            }
            // The level label is shown only for a non-null, non-empty level name.
            if (this.carList.get(i).getLevelName() != null && !"".equals(this.carList.get(i).getLevelName())) {
                // 车辆等级存在
                carLevelName.setVisibility(View.VISIBLE);
                carLevelName.setText(this.carList.get(i).getLevelName());
            } else {
                carLevelName.setVisibility(View.GONE);
            }

            // 是否显示已售标签 不是在售&&不是预售的状态显示已售
            String carStatus = this.carList.get(i).getStatus();
            ImageView yishouMark = (ImageView) views[i].findViewById(R.id.yishou_mark);
            // The sold mark is hidden only for the two status constants; any other status, null
            // included, shows it, and the constant-first equals avoids a null dereference.
            if (TLCommenConstant.YUSHOU.equals(carStatus) || TLCommenConstant.ZAISHOU.equals(carStatus)) {
                yishouMark.setVisibility(View.GONE);
            } else {
                yishouMark.setVisibility(View.VISIBLE);

            }

        }
        rootView.addViews(views);
        // Swipe and tap callbacks from CardView drive the button animations, the detail page and
        // the per-card button state.
        rootView.setMoveCallback(new CardView.MoveCallback() {//拖动结束后的回调函数
            @Override
            public void startMove() {
                System.out.println(" card move :  start ");
                // At the start of a drag both buttons return to full size.
                springLeft.setEndValue(0);
                springRight.setEndValue(0);

            }

            @Override
            public void move(int progress) {
                // Each move callback shrinks both buttons to half scale and restarts the
                // alpha_one_zero animation on the button panel.
                springLeft.setEndValue(1);
                springRight.setEndValue(1);
                mAnimation = AnimationUtils.loadAnimation(TLReductionActivity.this, R.anim.alpha_one_zero);
                btnRelate.startAnimation(mAnimation);
            }

            @Override
            public void onClick(int mCurrentCard) {
                // 跳转详情页
                System.out.println("card on click : " + mCurrentCard);
                Intent intent = new Intent();
                intent.setClass(TLReductionActivity.this, CarDetailActivity.class);
                // The detail page gets the car id; its result comes back under START_ACTIVITY.
                intent.putExtra("carId", carList.get(mCurrentCard).getId());
                startActivityForResult(intent, START_ACTIVITY);
                MobclickAgent.onEvent(TLReductionActivity.this, "cards_detail");
            }

            @Override
            public void endMove(int mCurrentCard) { //滑动时弹起动画
                // Shrinks the buttons, then sets the springs back to 0 after 100 ms so they
                // rebound to full size, and plays alpha_zero_one on the button panel.
                springLeft.setEndValue(1);
                springRight.setEndValue(1);
                mAnimation = AnimationUtils.loadAnimation(TLReductionActivity.this, R.anim.alpha_zero_one);
                btnRelate.startAnimation(mAnimation);
                btnRelate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springLeft.setEndValue(0);
                        springRight.setEndValue(0);
                    }
                }, 100);
                MobclickAgent.onEvent(TLReductionActivity.this, "cards_swipe");
                // mCurrentCard must be a valid index into the flag arrays, since the next line
                // reads them.
                CurrentCard = mCurrentCard;
                setBtnStatus(CurrentCard, isFavorite[CurrentCard], notLike[CurrentCard]); //设置按钮状态
            }
        });
        // The first button state is set just before the panel first draws rather than during
        // onCreate.
        ViewTreeObserver vto = btnRelate.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself makes the listener run only once; returning true lets that draw
                // go on.
                btnRelate.getViewTreeObserver().removeOnPreDrawListener(this);
                // Reads the model's flags for card 0 instead of the arrays; setBtnStatus then
                // copies them into the arrays.
                setBtnStatus(CurrentCard, carList.get(CurrentCard).isIsfavorite(), carList.get(CurrentCard).isNotLike());
                return true;
            }
        });
    }

    /**
     * Draws one of three button states and writes it back into the flag arrays for mCurrentCard.
     * If both flags are passed as true, the first two blocks both run and the not-like state wins.
     */
    public void setBtnStatus(int mCurrentCard, boolean isFavorite, boolean notLike) {
        // setCompoundDrawables uses each drawable's bounds, so every icon gets square bounds of
        // this size before it is set.
        int bound = ImageTools.dip2px(TLReductionActivity.this, 62);

        Drawable drawbleC, drawbleU;
        if (isFavorite) {
            drawbleC = getResources().getDrawable(R.drawable.collection_on);    //收藏_上
            drawbleC.setBounds(0, 0, bound, bound);
            btnCollec.setCompoundDrawables(null, drawbleC, null, null);
            btnCollec.setClickable(true);
            btnCollec.setText("已收藏");
            drawbleU = getResources().getDrawable(R.drawable.unlike_off);    //不喜欢_下
            drawbleU.setBounds(0, 0, bound, bound);
            btnUnlike.setCompoundDrawables(null, drawbleU, null, null);
            // While a car is collected, not-like cannot be clicked; the collection must be removed
            // first.
            btnUnlike.setClickable(false);
            this.isFavorite[mCurrentCard] = true;
            this.notLike[mCurrentCard] = false;
        }
        if (notLike) {
            drawbleC = getResources().getDrawable(R.drawable.collection_off);   //收藏_下
            drawbleC.setBounds(0, 0, bound, bound);
            btnCollec.setCompoundDrawables(null, drawbleC, null, null);
            // While a car is marked not-liked, collect cannot be clicked until not-like is
            // cleared.
            btnCollec.setClickable(false);
            btnCollec.setText("收藏");
            drawbleU = getResources().getDrawable(R.drawable.unlike_on);    //不喜欢_上
            drawbleU.setBounds(0, 0, bound, bound);
            btnUnlike.setCompoundDrawables(null, drawbleU, null, null);
            btnUnlike.setClickable(true);
            this.isFavorite[mCurrentCard] = false;
            this.notLike[mCurrentCard] = true;
        }
        // Neutral state: both buttons clickable and both flags false.
        if (!isFavorite && !notLike) {
            drawbleC = getResources().getDrawable(R.drawable.collection_normal);   //收藏_中
            drawbleC.setBounds(0, 0, bound, bound);
            btnCollec.setCompoundDrawables(null, drawbleC, null, null);
            btnCollec.setClickable(true);
            btnCollec.setText("收藏");
            this.isFavorite[mCurrentCard] = false;
            drawbleU = getResources().getDrawable(R.drawable.unlike_normal);   //不喜欢_中
            drawbleU.setBounds(0, 0, bound, bound);
            btnUnlike.setCompoundDrawables(null, drawbleU, null, null);
            btnUnlike.setClickable(true);
            this.notLike[mCurrentCard] = false;
        }
    }


    public void cardOnClick(int mCurrentCard) {

    }


    /**
     * Returning false keeps the options menu from being shown.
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
     * Scale is 1 - value * 0.5, so value 0 gives 1.0, value 1 gives 0.5, and value 0.4 gives 0.8;
     * overshoot from the spring briefly goes past these sizes. Each call adds one more listener.
     */
    public void SpringLeftRebound(final View myView) {
        springLeft.addListener(new SimpleSpringListener() {
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                float scale = 1f - (value * 0.5f);
                myView.setScaleX(scale);
                myView.setScaleY(scale);
            }
        });
    }

    /**
     * Same mapping as SpringLeftRebound, applied to the right spring.
     */
    public void SpringRightRebound(final View myView) {
        springRight.addListener(new SimpleSpringListener() {
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                float scale = 1f - (value * 0.5f);
                myView.setScaleX(scale);
                myView.setScaleY(scale);
            }
        });
    }

    public class collectionListener implements View.OnClickListener {

        collectionListener() {

        }

        /**
         * Toggles collection of CurrentCard. Uncollecting only deletes the collection on the
         * server, while collecting both saves the collection and sends a like.
         */
        public void collectAction() {
            MobclickAgent.onEvent(TLReductionActivity.this, "cards_favor");
            isclickedButton = true;
            if (isFavorite[CurrentCard]) {//取消收藏
                isFavorite[CurrentCard] = false;
                notLike[CurrentCard] = false;
                setBtnStatus(CurrentCard, isFavorite[CurrentCard], notLike[CurrentCard]);
                deleteCollection(carList.get(CurrentCard).getId());
            } else {
                isFavorite[CurrentCard] = true;
                notLike[CurrentCard] = false;
                setBtnStatus(CurrentCard, isFavorite[CurrentCard], notLike[CurrentCard]);
                saveCollection(carList.get(CurrentCard).getId());
                LikeCar(carList.get(CurrentCard).getId());
            }
        }

        /**
         * btnClick is set before the login check so the login callback knows which action to run.
         * The spring pulse plays even when the dialog opens instead.
         */
        public void onClick(View v) {
            btnClick = 1;
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key),
                    Context.MODE_PRIVATE);
            // The login flag defaults to false when the preference is missing.
            Boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
            if (!isLogin) {
                loginDialog.show();
            } else {
                collectAction();
            }
            springLeft.setEndValue(1);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    springLeft.setEndValue(0);
                }
            }, 100);


        }
    }


    public class likeListener implements View.OnClickListener {
        likeListener() {


        }

        /**
         * Toggles not-like for CurrentCard. Clearing it sends a like; setting it sends a not-like
         * and also deletes any collection, which the local flags already reflect.
         */
        public void likeAction() {
            MobclickAgent.onEvent(TLReductionActivity.this, "cards_unlike");
            isclickedButton = true;
            if (notLike[CurrentCard]) {//取消不喜欢
                notLike[CurrentCard] = false;
                isFavorite[CurrentCard] = false;
                setBtnStatus(CurrentCard, isFavorite[CurrentCard], notLike[CurrentCard]);
                LikeCar(carList.get(CurrentCard).getId());
            } else {//不喜欢
                notLike[CurrentCard] = true;
                isFavorite[CurrentCard] = false;
                setBtnStatus(CurrentCard, isFavorite[CurrentCard], notLike[CurrentCard]);
                notLikeCar(carList.get(CurrentCard).getId());
                deleteCollection(carList.get(CurrentCard).getId());
            }

        }

        public void onClick(View v) {
            // Marks not-like as the pending action in case the login dialog opens.
            btnClick = 2;
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key),
                    Context.MODE_PRIVATE);
            Boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
            if (!isLogin) {
                loginDialog.show();
            } else {
                likeAction();
            }
            springRight.setEndValue(1);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    springRight.setEndValue(0);
                }
            }, 100);
        }
    }

    /**
     * Each server helper builds a NetTask whose doInUI gets the response; success does nothing and
     * failure shows a long toast. Local flags are already changed and are not rolled back.
     */
    public void saveCollection(String carId) {
        NetTask task = new NetTask(TLReductionActivity.this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    //成功
                } else {
                    IDialog iDialog = IocContainer.getShare().get(IDialog.class);
                    iDialog.showToastLong(TLReductionActivity.this.getApplicationContext(), "接口返回错误");
                }

            }
        };
        CarDao carDao = IocContainer.getShare().get(CarDao.class);
        // The call takes the task and the car id; the task's doInUI handles the response.
        carDao.collectCarAsync(task, carId);

    }

    public void deleteCollection(String carId) {

        NetTask task = new NetTask(TLReductionActivity.this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    //成功
                } else {
                    IDialog iDialog = IocContainer.getShare().get(IDialog.class);
                    iDialog.showToastLong(TLReductionActivity.this.getApplicationContext(), "接口返回错误");
                }
            }
        };
        CarDao carDao = IocContainer.getShare().get(CarDao.class);
        // Removes the collection through the same NetTask pattern as saveCollection.
        carDao.deCollectCarAsync(task, carId);
    }

    public void LikeCar(String carId) {

        NetTask task = new NetTask(TLReductionActivity.this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    //成功
                } else {
                    IDialog iDialog = IocContainer.getShare().get(IDialog.class);
                    iDialog.showToastLong(TLReductionActivity.this.getApplicationContext(), "接口返回错误");
                }

            }
        };
        CarDao carDao = IocContainer.getShare().get(CarDao.class);
        // Sends a like for the car; failures only show the toast.
        carDao.likeCarAsync(task, carId);

    }

    public void notLikeCar(String carId) {

        NetTask task = new NetTask(TLReductionActivity.this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    //成功
                } else {
                    IDialog iDialog = IocContainer.getShare().get(IDialog.class);
                    iDialog.showToastLong(TLReductionActivity.this.getApplicationContext(), "接口返回错误");
                }

            }
        };
        CarDao carDao = IocContainer.getShare().get(CarDao.class);
        // Sends a not-like for the car; failures only show the toast.
        carDao.notLikeCarAsync(task, carId);
    }


    /**
     * Zooms each loaded bitmap to the card size before showing it in the ImageView given at
     * construction.
     */
    public class ImageLoaderListener implements ImageLoadingListener {

        private ImageView holder;

        ImageLoaderListener(ImageView holder) {
            this.holder = holder;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

            if (bitmap != null) {

                // Target is width by two-thirds width with integer division; for example width 840
                // gives 840 by 560. The zoomed bitmap is not added to TLApplication's memory
                // cache.
                Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, width, width * 2 / 3);

                holder.setImageBitmap(newBitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail page's result with RESULT_OK is handled; other results leave the state
        // unchanged.
        if (requestCode == START_ACTIVITY && resultCode == Activity.RESULT_OK) {

            String resultValue = data.getStringExtra(CARD_ACTIVITY_RESULT);
            // A "yes" result updates only the local flags for CurrentCard; no network call is made
            // here.
            if ("yes".equals(resultValue)) {
                isclickedButton = true;
                isFavorite[CurrentCard] = true;
                notLike[CurrentCard] = false;
                setBtnStatus(CurrentCard, isFavorite[CurrentCard], notLike[CurrentCard]);
                // Both buttons are redrawn 500 ms later through the main-thread handler.
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnCollec.postInvalidate();
                        btnUnlike.postInvalidate();
                    }
                }, 500);
            }

        }

    }

    @Override
    protected void onResume() {
        // Page start and end are reported in matching pairs in onResume and onPause.
        MobclickAgent.onPageStart("cardActivity");
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("cardActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // setResult must run before super.onBackPressed finishes the activity, or the caller never
        // gets this extra.
        intent.putExtra(CLICK_BUTTON, isclickedButton);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
