/*
 * Shows a paged timeline of message cards fetched through MessageDao, with older pages added above
 * the current ones, and caches the list and its timing values in MainActivity. getMessageFlowList
 * is the single loading path: the first view creation, a local refresh broadcast, the reload
 * button, a result from the card screen and the load-more listener all go through it, and it uses
 * the page counters that initData resets. Tapping a card of type "thumbelina_custom_view" marks it
 * read and opens TLReductionActivity. The result of that screen can trigger a full reload and a
 * one-time guide overlay, where a vertical swipe switches MainActivity's pager.
 */
package com.lanvitor.thumbelina.app.ui.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.dao.MessageDao;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.MessageFlowModel;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.activity.GiftCardActivity;
import com.lanvitor.thumbelina.app.ui.activity.TLReductionActivity;
import com.lanvitor.thumbelina.app.ui.adapter.MessageFlowAdapter;
import com.lanvitor.thumbelina.app.ui.custom.msglistview.MessageListView;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.lanvitor.thumbelina.app.utils.TLCommenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车源咨询界面Fragment
 *
 */
public class MessageFlowFragment extends Fragment {

    /**
     * Extras key for the clicked MessageFlowModel sent to TLReductionActivity.
     */
    public static String MESSAGE_SER_KEY = "Message_flow_list_object";

    /**
     * Request code for TLReductionActivity; onActivityResult handles only this code.
     */
    public static int MESSAGE_FLOW_REQUEST = 10086;

    /**
     * Page size sent with every messageFlowAsync request.
     */
    public static int PAGE_SIZE = 10;

    /**
     * Swipe threshold on the guide overlay, in touch-event Y units: a net move past +30 selects
     * pager item 0, and one past -30 selects item 1.
     */
    private static float MOVE_DISTANCE = 30f;

    /**
     * Refresh modes passed to the server call and to the completion switch; NO_REFRESH on page 1
     * also replaces messageList.
     */
    private static final int NO_REFRESH = 0;

    private static final int HEADER_REFRESH = 1;

    private static final int FOOTER_REFRESH = 2;

    private static final String ARG_POSITION = "position";

    private int position;

    private List<Map<String, Object>> messageFlows;

    /**
     * All loaded cards, with older pages prepended, so the newest page sits at the end; item click
     * positions are one higher than indexes into this list.
     */
    private List<MessageFlowModel> messageList;

    /**
     * Rebuilt whenever page 1 loads; its timer is cancelled before replacement and in onDestroy.
     */
    private MessageFlowAdapter mAdapter;

    private MessageListView mListView;

    private DisplayImageOptions options;

    ImageButton float_button;

    /**
     * Posts the delayed toasts, scrolls, refreshes and load-more requests.
     */
    Handler mhandler = new Handler();

    /**
     * Shared by the end-of-list, empty-page and failure paths. It shows the toast and stops the
     * list's loading state.
     */
    Runnable mRunable = new Runnable() {
        public void run() {
            Toast.makeText(getActivity(), "加载到顶部啦!", Toast.LENGTH_SHORT).show();
            onLoad();
        }
    };

    private MessageFlowAdapter mLocalAdapter;

    private PullToRefreshListView mMessageListView;

    /**
     * Page index reported by the server, starting at 1 after initData.
     */
    private int currentIndex;

    /**
     * Next page reported by the server, -1 before any load; when it equals currentIndex, no
     * further request is made.
     */
    private int nextIndex;

    private View view;

    private RelativeLayout firstOpenGuideRelative;

    private MainActivity mainActivity;

    /**
     * Gap between the server's next push time and current time, computed by
     * TLCommenUtil.getDisTimeLong and handed to the adapter.
     */
    private long disTime;

    /**
     * Index of the last "thumbelina_custom_view" card in messageList, also handed to the adapter.
     */
    private int timePosition;

    private float mLastY = 0;

    /**
     * Net vertical drag since ACTION_DOWN, summed from per-event deltas against mLastY.
     */
    private float mMoveDistance = 0;

    /**
     * 广播用于刷新数据
     */
    private LocalBroadcastManager MessageFlowFragmentBroadcast;

    /**
     * Handles "messageflow_fragment_need_refresh" by reloading page 1 from scratch, then redraws
     * the list one second later.
     */
    BroadcastReceiver MessageFlowFragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Resetting first sets currentIndex to 1 and nextIndex to -1, so the following call
            // cannot short-circuit and starts a new list.
            initData();

            getMessageFlowList(currentIndex, NO_REFRESH, true);
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListView != null) {
                        mListView.postInvalidate();
                    }

                }
            }, 1 * 1000);
        }
    };
    /**
     * 对应的  "车源咨询"界面.
     *
     * @param position
     * @return
     */
    public static MessageFlowFragment newInstance(int position) {
        MessageFlowFragment f = new MessageFlowFragment();

        // Supply index input as an argument.
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    public MessageFlowFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }

        MessageFlowFragmentBroadcast = LocalBroadcastManager.getInstance(getActivity());
        // Registered for the fragment's whole lifetime and unregistered in onDestroy.
        MessageFlowFragmentBroadcast.registerReceiver(MessageFlowFragmentReceiver, new IntentFilter("messageflow_fragment_need_refresh"));

        // Sets the page counters before onCreateView makes the first request.
        initData();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //界面布局加载，绑定界面控件
        view = inflater.inflate(R.layout.fragment_cardmessage, container, false);


        mListView = (MessageListView) view.findViewById(R.id.message_list);
        firstOpenGuideRelative = (RelativeLayout) view.findViewById(R.id.first_open_guide_relative);

        //设置车卡点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //judgeMessageType返回值为1时打开车卡还原界面
                if (position - 1 < messageList.size() && messageList.get(position - 1) != null
                        && judgeMessageType(messageList.get(position - 1).getMessage().getType()) == 1) {
                    Intent mIntent = new Intent(getActivity(), TLReductionActivity.class);
                    Bundle mBundle = new Bundle();
                    final String messageId = messageList.get(position - 1).getMessage().getId();

                    //网络请求 接口：标记消息已读
                    NetTask task = new NetTask(getActivity()) {
                        public void doInUI(Response response, Integer transfer) {

                        }
                    };
                    // Sets status 1 on the local model and rebinds it so the card redraws as read
                    // at once.
                    messageList.get(position - 1).getMessage().setStatus(1);
                    mAdapter.setData(messageList);
                    mAdapter.notifyDataSetChanged();
                    MessageDao messageDao = IocContainer.getShare().get(MessageDao.class);
                    messageDao.messageReadAsync(task, messageId);

                    //把卡片数据用intent传到车卡呈现界面，（车卡还原界面）
                    mBundle.putSerializable(MESSAGE_SER_KEY, messageList.get(position - 1));
                    mIntent.putExtras(mBundle);
                    // The returned CLICK_BUTTON flag and the first-open guide are handled in
                    // onActivityResult.
                    startActivityForResult(mIntent, MESSAGE_FLOW_REQUEST);

                    MobclickAgent.onEvent(getActivity(), "timeline_cards");

                    //记录用户操作
                    IocContainer.getShare().get(UserDao.class).setUserDataLog("lookPushCar");
                }
            }
        });
        mListView.setMessageListViewListener(new msgListListener());

        //Universal-ImageLoader  图片加载配置
        //加载机制与显示的细节配置
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // Copies the cards cached in MainActivity by the last successful load.
        List<MessageFlowModel> local = new ArrayList<>();
        if (mainActivity.localMessageList != null && mainActivity.localMessageList.size() > 0) {
            local.addAll(mainActivity.localMessageList);
        }
        long distime = mainActivity.disTime;
        int timeposition = mainActivity.timePosition;
        // The cached list is shown only when an adapter already exists and both cached timing
        // values are set (not -1); the request below runs in every case.
        if (local != null && distime != -1 && timeposition != -1 && mAdapter != null) {
            mAdapter.setData(local);
            messageList = new ArrayList<>();
            messageList.clear();
            messageList.addAll(local);
            mListView.setAdapter(mAdapter);
        }
        // Requests the page in currentIndex with NO_REFRESH; after initData this is page 1.
        getMessageFlowList(currentIndex, NO_REFRESH, true);

        float_button = (ImageButton) view.findViewById(R.id.float_filter);
        float_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "timeline_matcher");
                Intent intent = new Intent();
                intent.setClass(v.getContext(), GiftCardActivity.class);
                int requestCode = TLCommenConstant.FROM_MESSAGE;
                intent.putExtra("gift_requestCode", requestCode);
                startActivityForResult(intent, requestCode);
                // Gives the filter screen a slide-in from the bottom.
                getActivity().overridePendingTransition(R.anim.activity_slide_in_from_bottom, 0);
            }
        });

        firstOpenGuideRelative.setOnTouchListener(new TouhListener());
        return view;
    }

    /**
     * Resets paging so that the next getMessageFlowList call loads page 1 into a new list;
     * timePosition falls back to 0.
     */
    public void initData() {
        messageFlows = new ArrayList<>();
        messageList = new ArrayList<>();
        currentIndex = 1;
        nextIndex = -1;
        disTime = 0;
        timePosition = 0;
    }

    /**
     * 车源咨询界面  接口:请求车源咨询列表
     *
     * @param pageIndex
     * @param refresh
     * @param loading
     */
    public void getMessageFlowList(final int pageIndex, final int refresh, final boolean loading) {
        // The server gave no further page, so the "top reached" toast and stopLoading run after
        // 500 ms instead of a request. For example, with currentIndex 3 and nextIndex 3, a
        // load-more ends here.
        if (currentIndex == nextIndex) {
            mhandler.postDelayed(mRunable, 500);
        } else {
            // Only a plain load of page 1 starts a new list; every other call adds onto the
            // existing one.
            if (currentIndex == 1 && refresh == NO_REFRESH) {
                messageList = new ArrayList<>();
            }

            //网络请求
            NetTask task = new NetTask(MainActivity.getContext()) {
                public void doInUI(Response response, Integer transfer) {
                    // On failure, the 500 ms runnable stops the loading state and a failure toast
                    // is shown; the no-network panel appears only for timeouts or no connection.
                    if (!response.isSuccess()) {
                        mhandler.postDelayed(mRunable, 500);
                        if (TLCommenUtil.isTimeOutOrNotNet(response)) {
                            NoNetVisiable();
                        }
                        Toast.makeText(getActivity(), "网络异常，加载失败!", Toast.LENGTH_SHORT).show();
                    } else {
                        view.findViewById(R.id.no_net_relative).setVisibility(View.GONE);
                        List<MessageFlowModel> items = response.listFrom(MessageFlowModel.class, "data.items");
                        if (items != null && items.size() >= 1) {
                            // Prepends the page: with [A, B] loaded and [C, D] returned, the list
                            // becomes [C, D, A, B].
                            messageList.addAll(0, items);
                            // Scans backward for the last custom-view card; index 0 is never
                            // checked, and if no card matches, timePosition keeps its previous
                            // value.
                            for (int i = messageList.size() - 1; i > 0; i--) {
                                if ("thumbelina_custom_view".equals(messageList.get(i).getMessage().getType())) {
                                    timePosition = i;
                                    break;
                                }
                            }
                            // The server's paging fields replace the local counters, and nextIndex
                            // is the page that the next load-more requests.
                            currentIndex = response.modelFrom(int.class, "data.currentIndex");
                            nextIndex = response.modelFrom(int.class, "data.nextIndex");
                            // Reads currentTime and nextPushTime strings from the "data" object to
                            // derive disTime.
                            TimeModel timeModel = response.modelFrom(TimeModel.class, "data");
                            disTime = TLCommenUtil.getDisTimeLong(timeModel.getNextPushTime(), timeModel.getCurrentTime());

                            if (mainActivity == null) {
                                mainActivity = (MainActivity) getActivity();
                            }
                            // Caches the list and timing values so onCreateView can show them when
                            // the view is rebuilt.
                            mainActivity.setLocalMessageList(messageList);
                            mainActivity.setDisTime(disTime);
                            mainActivity.setTimePosition(timePosition);
                            if (items != null) {
                                // Page 1 gets a fresh adapter and scrolls to the last, newest
                                // card; later pages rebind the existing adapter and reset its time
                                // position and flag.
                                if (pageIndex == 1) {
                                    if (mAdapter != null) {
                                        mAdapter.cancelTimer();
                                    }
                                    mAdapter = new MessageFlowAdapter(getActivity(), messageList, options, disTime, timePosition);
                                    // Runs 100 ms later, after setAdapter on the next line has
                                    // taken effect.
                                    setSelection(messageList.size());
                                    mListView.setAdapter(mAdapter);
                                } else {
                                    mAdapter.setData(messageList);
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.setTimePosition(timePosition);
                                    mAdapter.setTimeSetFlag(false);
                                }

                                switch (refresh) {
                                    case HEADER_REFRESH:
                                        Toast.makeText(getActivity(), "刷新完成!", Toast.LENGTH_SHORT).show();
                                        break;
                                    // Only a load-more completion stops the list's loading state
                                    // here.
                                    case FOOTER_REFRESH:
                                        Toast.makeText(getActivity(), "加载完成!", Toast.LENGTH_SHORT).show();
                                        onLoad();
                                        break;
                                    case NO_REFRESH:

                                        break;
                                }
                            }
                        } else if (refresh == FOOTER_REFRESH) {
                            // An empty older page ends loading as the top of the timeline.
                            mhandler.postDelayed(mRunable, 500);
                        }
                    }
                }
            };

            // refresh is also sent to the server call together with the page and page size.
            MessageDao messageDao = IocContainer.getShare().get(MessageDao.class);
            messageDao.messageFlowAsync(task, pageIndex, PAGE_SIZE, refresh);
        }

    }

    /**
     * 消息类型 接口
     *
     * @param type
     * @return
     */
    public int judgeMessageType(String type) {
        // Compares against string literals, so a null type falls through to -1.
        if ("thumbelina_welcome".equals(type)) {
            return 0;
        } else if ("thumbelina_custom_view".equals(type)) {
            return 1;
        } else if ("thumbelina_custom_set".equals(type)) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Delayed by 100 ms so that the scroll applies after a new adapter is set.
     */
    public void setSelection(final int position) {
        mhandler.postDelayed(new Runnable() {
            public void run() {
                mListView.setSelection(position);
            }
        }, 100);
    }

    /**
     * 上拉加载
     */
    class msgListListener implements MessageListView.IMessageListViewListener {

        /**
         * Waits 2 seconds, then requests nextIndex as a footer load; the result is prepended above
         * the current cards.
         */
        public void onLoadMore() {
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEvent(getActivity(), "timeline_load_history");
                    getMessageFlowList(nextIndex, FOOTER_REFRESH, false);
                }
            }, 2000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageFlowFragmentBroadcast.unregisterReceiver(MessageFlowFragmentReceiver);
        if (mAdapter != null) {
            // Stops the adapter's timer so it does not keep running after the fragment is gone.
            mAdapter.cancelTimer();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MESSAGE_FLOW_REQUEST && resultCode == Activity.RESULT_OK) {
            // A true CLICK_BUTTON extra from the card screen reloads the whole timeline.
            boolean clickFlag = data.getBooleanExtra(TLReductionActivity.CLICK_BUTTON, false);
            if (clickFlag) {
                pushRefresh();
            }
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(TLApplication.getTlApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // The guide shows only on the first return from a card; the flag is then saved with a
            // synchronous commit so it never shows again.
            boolean isFirstOpenCard = sharedPreferences.getBoolean(TLCommenConstant.OPENED_CARD, false);
            if (!isFirstOpenCard) {
                firstOpenGuideRelative.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(TLCommenConstant.OPENED_CARD, true);
                editor.commit();
            } else {
                firstOpenGuideRelative.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Full reload from page 1, used by the reload button and by the card-screen result; it also
     * hides the guide.
     */
    public void pushRefresh() {
        initData();
        getMessageFlowList(currentIndex, NO_REFRESH, true);
        firstOpenGuideRelative.setVisibility(View.GONE);
    }

    public void GuideGone() {
        firstOpenGuideRelative.setVisibility(View.GONE);
    }

    /**
     * 时间model  提供  current时间  和 next时间
     */
    public class TimeModel {
        private String currentTime;
        private String nextPushTime;

        public String getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(String currentTime) {
            this.currentTime = currentTime;
        }

        public String getNextPushTime() {
            return nextPushTime;
        }

        public void setNextPushTime(String nextPushTime) {
            this.nextPushTime = nextPushTime;
        }
    }

    public void NoNetVisiable() {
        view.findViewById(R.id.no_net_relative).setVisibility(View.VISIBLE);
        // Rebinds the reload button each time the panel is shown; a tap runs a full reload.
        view.findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushRefresh();
            }
        });
    }

    /**
     * Ends the list's loading indicator after a load-more, an empty page or a failure.
     */
    private void onLoad() {
        mListView.stopLoading();
    }

    /**
     * 引导层上的滑动手势: 按滑动方向切换主界面的页面
     */
    class TouhListener implements View.OnTouchListener {

        /**
         * Returns true, so the overlay consumes the whole gesture. On ACTION_DOWN, mLastY is set
         * to the touch point at the end, so the first move adds only the real delta: down at 100
         * then a move to 140 gives +40, and on release the pager goes to item 0.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = 0;
                    mMoveDistance = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    mMoveDistance = mMoveDistance + (event.getY() - mLastY);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mainActivity == null) {
                        mainActivity = (MainActivity) getActivity();
                    }
                    if (mMoveDistance > MOVE_DISTANCE) {
                        mainActivity.getPager().setCurrentItem(0);
                    } else if (mMoveDistance < -MOVE_DISTANCE) {
                        mainActivity.getPager().setCurrentItem(1);
                    }
                    break;
            }

            // 记录上次移动的位置
            mLastY = event.getY();
            return true;
        }
    }
}
