/*
 * Lets the user pick a minimum and maximum car budget on two linked wheels, while a text switcher
 * plays a short greeting above them. onCreate builds parallel label and amount lists for the
 * wheels, and scroll listeners keep the upper bound above the lower one. Confirming turns the
 * choices into amount strings, sends an initMessage request, and on success opens GiftCardActivity
 * for a result with both wheel indices and integer prices. A Timer posts to a main-thread Handler
 * every two seconds to advance the greeting until its last line, and a local quit broadcast closes
 * the screen.
 */
package com.lanvitor.thumbelina.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.lanvitor.android.framework.activity.BaseActivity;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.ioc.annotation.InjectView;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.dao.MessageDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.ui.activity.GiftCardActivity;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SelectPriceActivity extends BaseActivity implements ViewSwitcher.ViewFactory {
    private UserDao userDao;
    /**
     * Display labels for the two wheels; priceLeftInt and priceRightInt hold the matching amounts
     * (label number times 10,000) at the same indices, except that the right wheel's final 不限
     * label has no amount.
     */
    private List<String> priceLeft;
    private List<String> priceRight;
    private List<Integer> priceLeftInt;
    private List<Integer> priceRightInt;
    String leftPrice = "";
    String rightPrice = "";
    @InjectView(id = R.id.ensure_btn)
    private Button ensureBtn;
    private Map<String, Object> mParams;

    private MessageDao messageDao;
    private AbstractWheel priceLeftWheel;
    private AbstractWheel priceRightWheel;
    Handler handler;

    // 轮流显示的词语
    String[] resources = new String[]{" ", "Hi！    我叫小搜 \n是你的购车顾问", "我会根据你的喜\n好为你量身推荐", "首先，告诉小搜\n你的购车预算： "};
    /**
     * Index into resources of the line currently shown; advanced only through mHandler.
     */
    int id = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题。 必需在setContentView（）之前

        setContentView(R.layout.time_picker_custom);
        priceLeft = new ArrayList<>();
        priceRight = new ArrayList<>();
        priceLeftInt = new ArrayList<>();
        priceRightInt = new ArrayList<>();

        //价格选项，利用for循环加入
        priceLeft.add("0万");
        // The left list starts at 0 with amount 0, so index 0 means no lower bound; the right list
        // has no 0 entry, which shifts it one step against the left: right index k is (k+1)万 up to
        // 49万.
        priceLeftInt.add(0);
        for (int i = 1; i <= 49; ++i) {
            priceLeft.add(i + "万");
            priceLeftInt.add(i * 10000);
            priceRight.add(i + "万");
            priceRightInt.add(i * 10000);
        }

        //50万以上按10万递增
        for (int i = 50; i <= 100; i += 10) {
            // Above 49万 both lists step by 10 (50, 60, 70, 80, 90, 100), giving 56 left entries
            // and, after 不限, 56 right entries.
            priceLeft.add(i + "万");
            priceLeftInt.add(i * 10000);
            priceRight.add(i + "万");
            priceRightInt.add(i * 10000);
        }

        // 不限 is added only to the labels, so priceRightInt has one entry fewer than priceRight;
        // the confirm handler never looks up an amount for this last index.
        priceRight.add("不限");

        // Arrays sized exactly to the lists so toArray fills and returns them.
        final String[] priceLeftArray = new String[priceLeft.size()];
        final String[] priceRightArray = new String[priceRight.size()];
        RelativeLayout selectRelative = (RelativeLayout) findViewById(R.id.select_relative);
        // Returning false leaves the touch unconsumed, so it continues on to other handlers.
        selectRelative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;  //不消费触摸事件
            }
        });
        final ArrayWheelAdapter<String> priceAdapterLeft = new ArrayWheelAdapter<>(this, priceLeft.toArray(priceLeftArray));
        final ArrayWheelAdapter<String> priceAdapterRight = new ArrayWheelAdapter<>(this, priceRight.toArray(priceRightArray));
        //最低价格
        priceLeftWheel = (AbstractWheel) findViewById(R.id.pirce_left);
        priceAdapterLeft.setItemResource(R.layout.wheel_text_centered_dark_back);
        priceAdapterLeft.setItemTextResource(R.id.text);
        priceLeftWheel.setVisibleItems(8);
        priceLeftWheel.setViewAdapter(priceAdapterLeft);
        // Starting positions: left index 8 is 8万 and right index 14 is 15万.
        priceLeftWheel.setCurrentItem(8);

        priceRightWheel = (AbstractWheel) findViewById(R.id.pirce_right);
        priceAdapterRight.setItemResource(R.layout.wheel_text_centered_dark_back);
        priceAdapterRight.setItemTextResource(R.id.text);
        priceRightWheel.setVisibleItems(8);
        priceRightWheel.setViewAdapter(priceAdapterRight);
        priceRightWheel.setCurrentItem(14);

        priceLeftWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Right index k always sits one step above left index k (index 20 is 20万 on the
                // left and 21万 on the right; index 55 is 100万 against 不限), so pulling the right
                // wheel up to the left's index keeps the maximum above the minimum.
                if (priceRightWheel.getCurrentItem() < priceLeftWheel.getCurrentItem()) {
                    priceRightWheel.setCurrentItem(priceLeftWheel.getCurrentItem(), true);
                }
            }
        });
        priceRightWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Mirror rule for the right wheel: if it stops below the left, the left wheel is
                // animated down to the same index.
                if (priceRightWheel.getCurrentItem() < priceLeftWheel.getCurrentItem()) {
                    priceLeftWheel.setCurrentItem(priceRightWheel.getCurrentItem(), true);
                }
            }
        });


        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bounds are reset on every tap; an empty string means no limit on that side.
                leftPrice = "";
                rightPrice = "";
                // Left index 0 (0万) sends no minimum and the last right index (不限) sends no
                // maximum; the second check also keeps the lookup inside priceRightInt, which has
                // no entry for that index.
                if (priceLeftWheel.getCurrentItem() != 0)
                    leftPrice = String.valueOf(priceLeftInt.get(priceLeftWheel.getCurrentItem()));
                if (priceRightWheel.getCurrentItem() != priceRight.size() - 1)
                    rightPrice = String.valueOf(priceRightInt.get(priceRightWheel.getCurrentItem()));

                userDao = IocContainer.getShare().get(UserDao.class);
                mParams = new HashMap<String, Object>();
                mParams.put("minPrice", leftPrice);
                mParams.put("maxPrice", rightPrice);
                NetTask netTask = new NetTask(SelectPriceActivity.this) {
                    @Override
                    public void doInUI(Response response, Integer transfer) {
                        if (!response.isSuccess()) {
                            Toast.makeText(SelectPriceActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(SelectPriceActivity.this, GiftCardActivity.class);
                            int requestCode = TLCommenConstant.FROM_FIRST_USE;
                            intent.putExtra("gift_requestCode",requestCode);
                            // Raw wheel indices are passed along with the prices.
                            intent.putExtra("left", priceLeftWheel.getCurrentItem());
                            intent.putExtra("right", priceRightWheel.getCurrentItem());
                            int leftPriceInt;
                            int rightPriceInt;
                            // Empty bounds become 0 and BUY_INFO_MAX_PRICE so the next screen
                            // always receives integers; for example 8万 to 不限 sends 80000 and
                            // BUY_INFO_MAX_PRICE.
                            leftPriceInt = leftPrice.length() > 0 ? Integer.valueOf(leftPrice) : 0;
                            rightPriceInt = rightPrice.length() > 0 ? Integer.valueOf(rightPrice) : TLCommenConstant.BUY_INFO_MAX_PRICE;
                            intent.putExtra("leftPrice", leftPriceInt);
                            intent.putExtra("rightPrice", rightPriceInt);
                            MobclickAgent.onEvent(SelectPriceActivity.this, "guide_submit");
                            // FROM_FIRST_USE serves both as the request code and as the
                            // gift_requestCode extra.
                            SelectPriceActivity.this.startActivityForResult(intent,requestCode);
                        }
                    }
                };

                messageDao = IocContainer.getShare().get(MessageDao.class);
                // The choice reaches the next screen only after this request succeeds; a failure
                // just shows a toast and keeps this screen open.
                messageDao.initMessage(netTask);
            }
        });

        init();
        timer = new Timer();
        // First tick after 1 ms, then every 2 s; the TimerTask runs on the timer's own thread, so
        // it only posts a message and leaves the view change to mHandler.
        timer.scheduleAtFixedRate(new MyTask(), 1, 2000);

        // Registered with the app-local broadcast manager for the quit action, so another part of
        // the app can close this screen by sending that broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(quitReceiver,new IntentFilter("com.lanvitor.app.yushou.quitbroadcast"));
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("SelectPriceActivity");
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("SelectPriceActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Back or the system may close the screen without a quit broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(quitReceiver);
        super.onDestroy();
    }

    /**
     * 切换词语
     */
    TextSwitcher switcher;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may update switcher; what=1 is the only message acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    id = next();
                    updateText();
                    break;
                default:
                    break;
            }
        }
    };
    Timer timer;

    private void init() {
        switcher = (TextSwitcher) findViewById(R.id.switcher);
        switcher.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);

        switcher.setInAnimation(in);
        switcher.setOutAnimation(out);
    }

    private class MyTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    // 返回文字索引
    private int next() {
        int position = id + 1;
        // With four lines the timer is cancelled when position reaches 3, so the display goes 1,
        // 2, 3 and then stays on the last line; index 0 is only the initial blank.
        if (position == resources.length - 1) {
            timer.cancel();
        }
        return position;
    }

    // 显示当前索引的文字
    private void updateText() {
        switcher.setText(resources[id]);
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(this);
        // TextSwitcher requests its views from this factory during setFactory, while id is still
        // 0, so both start with the blank line.
        tv.setText(resources[id]);
        tv.setTextSize(20);
        tv.setTextColor(getResources().getColor(R.color.tl_orange));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        tv.setLayoutParams(lp);
        return tv;
    }

    BroadcastReceiver quitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself before finishing; onDestroy unregisters again for
            // exits that never receive the broadcast.
            LocalBroadcastManager.getInstance(SelectPriceActivity.this).unregisterReceiver(quitReceiver);
            SelectPriceActivity.this.finish();
        }
    };

}
