/*
 * Builds the three pages once in onCreate and shows them through a ViewPager whose adapter adds
 * each fragment to the fragment manager the first time it is needed and never removes it. Because
 * the offscreen limit is two, all pages stay attached together, which lets the page listener call
 * into the profile and timeline fragments directly. The static fields hold caches and the filter
 * map, read and written through static setters by other classes. They outlive any one activity
 * instance and last as long as the process.
 */
package com.lanvitor.thumbelina.app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.model.CarModel;
import com.lanvitor.thumbelina.app.model.MessageFlowModel;
import com.lanvitor.thumbelina.app.ui.adapter.CarItemAdapter;
import com.lanvitor.thumbelina.app.ui.main.CarFragment;
import com.lanvitor.thumbelina.app.ui.main.MessageFlowFragment;
import com.lanvitor.thumbelina.app.ui.main.ProfileFragment;

import java.util.List;
import java.util.Map;

/**
 * 主界面: the car list (page 0), the timeline (page 1) and the profile (page 2) as pages of one
 * pager. It also keeps what the pages cache between rebuilds of their views.
 */
public class MainActivity extends Activity {

    /**
     * 时间轴的缓存. disTime and timePosition are -1 while nothing is cached.
     */
    public static List<MessageFlowModel> localMessageList;
    /**
     * -1 means empty; check it before using the cached list or position.
     */
    public static long disTime = -1;
    public static int timePosition = -1;
    /**
     * 筛选条件, shared by reference with TLFilterActivity and CarFragment. Null until set.
     */
    private static Map<String, Object> mParams;
    /**
     * Points at the most recently created instance; getContext returns null before any
     * MainActivity has been created.
     */
    private static Context context;

    /**
     * 车源列表的缓存, refilled into the grid when CarFragment's view is rebuilt.
     */
    public List<CarModel> localCarList;
    private CarItemAdapter carFragmentAdapter;
    private ViewPager pager;
    /**
     * Index equals page position: 0 cars, 1 timeline, 2 profile. The casts in onPageSelected rely
     * on this order.
     */
    private final Fragment[] pages = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Set before anything else so getContext works for the pages created below.
        context = this;
        // The start screens (splash, guide, price wheels) wait for this to close themselves.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.lanvitor.app.yushou.quitbroadcast"));
        // Each page is told its own index.
        pages[0] = CarFragment.newInstance(0);
        pages[1] = MessageFlowFragment.newInstance(1);
        pages[2] = ProfileFragment.newInstance(2);
        pager = (ViewPager) findViewById(R.id.main_pager);
        // A limit of two keeps both other pages attached on either side, so no page leaves range
        // while swiping; that is why destroyItem can stay empty.
        pager.setOffscreenPageLimit(pages.length - 1);
        // Set only after pages is filled, because instantiateItem reads from it.
        pager.setAdapter(new FragmentPages());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 我的页面 reloads when its own page is selected; any page change hides the
                // timeline's guide layer.
                ((ProfileFragment) pages[2]).onEvent(position);
                ((MessageFlowFragment) pages[1]).GuideGone();
            }
        });
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setCarFragmentAdapter(CarItemAdapter carFragmentAdapter) {
        this.carFragmentAdapter = carFragmentAdapter;
    }

    public static Context getContext() {
        return context;
    }

    public static Map<String, Object> getmParams() {
        return mParams;
    }

    public static void setmParams(Map<String, Object> params) {
        mParams = params;
    }

    public static void setLocalMessageList(List<MessageFlowModel> messageList) {
        localMessageList = messageList;
    }

    public static void setDisTime(long time) {
        disTime = time;
    }

    public static void setTimePosition(int position) {
        timePosition = position;
    }

    /**
     * Shows the android.app fragments as pages: each is added to the pager once and kept.
     */
    private class FragmentPages extends PagerAdapter {
        /**
         * One transaction collects all the adds of a single pager update. It is created lazily in
         * instantiateItem and committed in finishUpdate, following PagerAdapter's update cycle.
         */
        private FragmentTransaction transaction;

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = pages[position];
            // Adding a fragment that is already added throws, so a page coming back into range is
            // returned unchanged.
            if (!fragment.isAdded()) {
                if (transaction == null) {
                    transaction = getFragmentManager().beginTransaction();
                }
                // The pager itself is the container, so each fragment's view becomes one of its
                // children.
                transaction.add(container.getId(), fragment);
            }
            return fragment;
        }

        /**
         * Fragments are kept rather than removed, so their views and state survive leaving range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                // commitAllowingStateLoss lets an update that comes after onSaveInstanceState go
                // through instead of throwing, at the cost of that change not being saved.
                transaction.commitAllowingStateLoss();
                transaction = null;
                // Runs the adds right away so each fragment has its view before the pager calls
                // isViewFromObject.
                getFragmentManager().executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches a pager child to its page by comparing it with the fragment's view, which
            // exists only once the pending transactions have run.
            return ((Fragment) object).getView() == view;
        }
    }
}
