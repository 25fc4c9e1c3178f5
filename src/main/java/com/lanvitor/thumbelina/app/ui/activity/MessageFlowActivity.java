/*
 * Shows a chat user's message timeline, paged from the server, with older pages added above the
 * current ones and loaded when the user pulls for history. A timeline cached in MainActivity's
 * static fields shows at once. The first server page then replaces it and refreshes that cache.
 * Paging depends on currentIndex and nextIndex, which initData resets and each successful response
 * overwrites. A broadcast, the reload button or a card result clears this state and reloads from
 * page 1. Tapping a card message that lists cars marks it read, tells the server, and opens
 * TLReductionActivity for a result.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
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
import com.lanvitor.thumbelina.app.lanvitor.activity.BaseActivity;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.adapter.MessageFlowAdapter;
import com.lanvitor.thumbelina.app.ui.custom.msglistview.MessageListView;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;
import com.lanvitor.thumbelina.app.utils.TLCommenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageFlowActivity extends BaseActivity {

    /**
     * These refresh modes are passed to the server request and decide which toast, if any, follows
     * a successful load.
     */
    private static final int NO_REFRESH = 0;
    private static final int HEADER_REFRESH = 1;
    private static final int FOOTER_REFRESH = 2;
    public static String MESSAGE_SER_KEY = "Message_flow_list_object";
    private static final String ARG_POSITION = "position";
    /**
     * This request code is matched in onActivityResult to recognise a return from
     * TLReductionActivity.
     */
    public static int MESSAGE_FLOW_REQUEST = 10086;
    public static int PAGE_SIZE = 10;
    private PullToRefreshListView mMessageListView;
    private MessageFlowAdapter mAdapter;
    private MessageFlowAdapter mLocalAdapter;
    private List<MessageFlowModel> messageList;
    private List<Map<String, Object>> messageFlows;
    private int position;
    /**
     * currentIndex and nextIndex are paging values taken from the server. When they are equal,
     * getMessageFlowList sends no request and only runs mRunable.
     */
    private int currentIndex;
    private int nextIndex;
    private LocalBroadcastManager MessageFlowFragmentBroadcast;
    private DisplayImageOptions options;
    /**
     * disTime is computed by TLCommenUtil.getDisTimeLong from the response's nextPushTime and
     * currentTime. timePosition is the index in messageList of the last "thumbelina_custom_view"
     * message, and both values go to the adapter.
     */
    private long disTime;
    private int timePosition;
    private EMConversation conversation;
    private String toChatUsername;
    private MessageListView mListView;
    /**
     * This Handler is created with the activity, so its posted runnables run on the main thread
     * and may touch views.
     */
    Handler mhandler = new Handler();
    ImageButton float_button;
    /**
     * Runs when no page is left, a history page comes back empty or a request fails: it shows the
     * "top reached" toast and stops the loading indicator.
     */
    Runnable mRunable = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(MessageFlowActivity.this, "加载到顶部啦!", Toast.LENGTH_SHORT)
                    .show();

            onLoad();
        }

    };

    @Override
    public void back(View view) {
        super.back(view);
    }

    private float mLastY = 0f;
    private float mMoveDistance = 0f;
    private static float MOVE_DISTANCE = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cardmessage);
        MessageFlowFragmentBroadcast = LocalBroadcastManager
                .getInstance(this);
        // The receiver stays registered for the life of the screen and is removed in onDestroy.
        MessageFlowFragmentBroadcast.registerReceiver(MessageFlowFragmentReceiver,
                new IntentFilter("messageflow_fragment_need_refresh"));
        toChatUsername = getIntent().getStringExtra("userId");
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        // 把此会话的未读数置为0
        conversation.resetUnreadMsgCount();
        // initData must run before the first request, because it sets currentIndex to 1 and
        // nextIndex to -1 so the two cannot be equal.
        initData();
        mListView = (MessageListView) findViewById(R.id.message_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions are one ahead of messageList, so position 0 never maps to a
                // message, and position 3 opens messageList.get(2). Only messages whose type maps
                // to 1 in judgeMessageType are opened.
                if (position >= 1 && position - 1 < messageList.size() && messageList.get(position - 1) != null && judgeMessageType(messageList.get(position - 1).getMessage().getType()) == 1) {
                    if (messageList.get(position - 1).getCars().size() > 0) {
                        Intent mIntent = new Intent(MessageFlowActivity.this, TLReductionActivity.class);
                        Bundle mBundle = new Bundle();
                        String messageId = messageList.get(position - 1)
                                .getMessage().getId();
                        // The server's reply to the read call is ignored. The read state is
                        // applied locally first, so the row redraws as read at once.
                        NetTask task = new NetTask(MessageFlowActivity.this) {
                            @Override
                            public void doInUI(Response response, Integer transfer) {
                            }
                        };
                        //修改消息状态为已读
                        messageList.get(position - 1).getMessage().setStatus(1);
                        mAdapter.setData(messageList);
                        mAdapter.notifyDataSetChanged();
                        MessageDao messageDao = IocContainer.getShare().get(MessageDao.class);
                        messageDao.messageReadAsync(task, messageId);
                        // The whole message model is passed to TLReductionActivity under
                        // MESSAGE_SER_KEY.
                        mBundle.putSerializable(MESSAGE_SER_KEY, messageList.get(position - 1));
                        mIntent.putExtras(mBundle);
                        startActivityForResult(mIntent, MESSAGE_FLOW_REQUEST);
                        MobclickAgent.onEvent(MessageFlowActivity.this,"timeline_cards");
                        //存储用户行为
                        IocContainer.getShare().get(UserDao.class).setUserDataLog("lookPushCar");
                    }
                }
            }
        });
        mListView.setMessageListViewListener(new msgListListener());
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        List<MessageFlowModel> Local = new ArrayList<>();
        if (MainActivity.localMessageList != null && MainActivity.localMessageList.size() > 0) {
            // The cached elements go into a new list, so later changes to this list do not resize
            // MainActivity's list.
            Local.addAll(MainActivity.localMessageList);
        }
        long distime = MainActivity.disTime;
        int timeposition = MainActivity.timePosition;
        // A cached timeline shows at once, until the first page arrives from the server.
        if (Local != null && distime != -1 && timeposition != -1) {
            // A -1 in MainActivity's disTime or timePosition means there is no cache, and then the
            // list stays empty until the first response.
            mAdapter = new MessageFlowAdapter(MessageFlowActivity.this, Local, options, distime, timeposition);
            messageList = new ArrayList<>();
            messageList.clear();
            messageList.addAll(Local);
            mListView.setAdapter(mAdapter);
        }
        // The first page is requested with NO_REFRESH, so no completion toast appears.
        getMessageFlowList(currentIndex, NO_REFRESH, true);

        float_button = (ImageButton) findViewById(R.id.float_filter);
        float_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MessageFlowActivity.this, "timeline_matcher");
                Intent intent = new Intent();
                intent.setClass(v.getContext(), GiftCardActivity.class);
                int requestCode = TLCommenConstant.FROM_MESSAGE;
                // The request code is also sent as the "gift_requestCode" extra, which lets
                // GiftCardActivity read it.
                intent.putExtra("gift_requestCode", requestCode);
                startActivityForResult(intent, requestCode);
                // An exit animation of 0 leaves this screen without an animation while
                // GiftCardActivity slides in from the bottom.
                overridePendingTransition(R.anim.activity_slide_in_from_bottom, 0);

            }
        });
    }


    /**
     * This resets paging and the time values without touching the adapter. The next
     * getMessageFlowList call therefore always sends a request for page currentIndex.
     */
    public void initData() {
        this.messageFlows = new ArrayList<>();
        this.messageList = new ArrayList<>();
        currentIndex = 1;
        nextIndex = -1;
        disTime = 0;
        timePosition = 0;
    }

    public void getMessageFlowList(final int pageIndex, final int refresh, final boolean loading) {
        //如果请求的页和当前页一致，则隐藏刷新
        if (currentIndex == nextIndex) {
            mhandler.postDelayed(mRunable, 500);
        } else {
            if (currentIndex == 1 && refresh == NO_REFRESH) {
                // A first load with NO_REFRESH starts a new list, so a reload does not prepend
                // onto the old contents. The current adapter keeps the old list until it is
                // replaced.
                messageList = new ArrayList<>();
            }
            NetTask task = new NetTask(this) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    // On failure mRunable runs after 500 ms to stop the loading indicator, the
                    // network error toast shows, and the no-network panel appears only for
                    // timeouts or a missing connection.
                    if (!response.isSuccess()) {
                        mhandler.postDelayed(mRunable, 500);
                        //检查网络
                        if (TLCommenUtil.isTimeOutOrNotNet(response)) {
                            NoNetVisiable();
                        }
                        Toast.makeText(MessageFlowActivity.this, "网络异常，加载失败!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        //如果获取消息成功，则关闭网络异常
                        findViewById(R.id.no_net_relative).setVisibility(View.GONE);
                        List<MessageFlowModel> items = response.listFrom(MessageFlowModel.class, "data.items");
                        if (items != null && items.size() >= 1) {
                            // Each page is inserted at the front, so older messages sit above
                            // newer ones. For example, [c, d] with page [a, b] becomes [a, b, c,
                            // d].
                            messageList.addAll(0, items);
                            //取出消息中的时间模板
                            for (int i = messageList.size() - 1; i > 0; i--) {
                                if ("thumbelina_custom_view"
                                        .equals(messageList.get(i).getMessage().getType())) {
                                    timePosition = i;
                                    break;
                                }
                            }
                            // The server's values replace the paging state. The next history load
                            // requests nextIndex, and it stops once the server returns equal
                            // values.
                            currentIndex = response.modelFrom(int.class, "data.currentIndex");
                            nextIndex = response.modelFrom(int.class, "data.nextIndex");
                            TimeModel timeModel = response.modelFrom(TimeModel.class, "data");
                            // The "data" object's currentTime and nextPushTime fields fill
                            // TimeModel, and disTime is derived from them.
                            disTime = TLCommenUtil.getDisTimeLong(timeModel.getNextPushTime(), timeModel.getCurrentTime());
                            //存取本地消息列表
                            MainActivity.setLocalMessageList(messageList);
                            MainActivity.setDisTime(disTime);
                            MainActivity.setTimePosition(timePosition);
                            if (items != null) {
                                // For page 1, the old adapter's timer is cancelled before a new
                                // adapter replaces it. The selection call comes before setAdapter,
                                // but it is posted 100 ms later, so it scrolls the new list to its
                                // last row.
                                if (pageIndex == 1) {
                                    if (mAdapter != null) {
                                        mAdapter.cancelTimer();
                                    }
                                    mAdapter = new MessageFlowAdapter(MessageFlowActivity.this, messageList,
                                            options, disTime, timePosition);
                                    setSelection(messageList.size());
                                    mListView.setAdapter(mAdapter);
                                } else {
                                    // Later pages reuse the adapter and pass the updated time
                                    // position, since the prepended rows shift that index.
                                    mAdapter.setData(messageList);
                                    mAdapter.notifyDataSetChanged();
                                    //当加载更多时,更新列表中时间模板所在的位置
                                    mAdapter.setTimePosition(timePosition);
                                    mAdapter.setTimeSetFlag(false);
                                }
                                switch (refresh) {
                                    case HEADER_REFRESH:
                                        Toast.makeText(MessageFlowActivity.this, "刷新完成!",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case FOOTER_REFRESH:
                                        Toast.makeText(MessageFlowActivity.this, "加载完成!",
                                                Toast.LENGTH_SHORT).show();
                                        // Only a history load stops the loading indicator here. A
                                        // header refresh only shows its toast.
                                        onLoad();
                                        break;
                                    case NO_REFRESH:
                                        break;
                                }
                            }
                        } else if (refresh == FOOTER_REFRESH) {
                            // An empty history page is the top as well.
                            mhandler.postDelayed(mRunable, 500);
                        }
                    }
                }
            };
            MessageDao messageDao = IocContainer.getShare().get(MessageDao.class);
            // The request carries the page number, PAGE_SIZE and the refresh mode, and its answer
            // arrives in doInUI above.
            messageDao.messageFlowAsync(task, pageIndex, PAGE_SIZE, refresh);
        }
    }

    //type获取
    public int judgeMessageType(String type) {
        // This maps "thumbelina_welcome" to 0, "thumbelina_custom_view" to 1 and
        // "thumbelina_custom_set" to 2. Any other string, including null, gives -1, because equals
        // on a literal is false for null.
        int localType = -1;
        if ("thumbelina_welcome".equals(type)) {
            localType = 0;
        } else if ("thumbelina_custom_view".equals(type)) {
            localType = 1;
        } else if ("thumbelina_custom_set".equals(type)) {
            localType = 2;
        }
        return localType;
    }

    public void setSelection(final int position) {

        // The 100 ms delay lets the selection apply after the adapter set in the same pass.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(position);
            }
        }, 100);
    }

    class msgListListener implements MessageListView.IMessageListViewListener {
        @Override
        public void onLoadMore() {
            // History loads after a 2 s delay, with FOOTER_REFRESH and page nextIndex. onDestroy
            // removes the pending runnable if the screen closes first.
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEvent(MessageFlowActivity.this, "timeline_load_history");
                    getMessageFlowList(nextIndex, FOOTER_REFRESH, false);
                }
            }, 2000);
        }
    }

    /**
     * This holds the two time strings read from the response's "data" object through
     * Response.modelFrom.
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

    BroadcastReceiver MessageFlowFragmentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This reloads the timeline from page 1, then redraws the list after 1 s if the list
            // exists.
            initData();
            getMessageFlowList(currentIndex, NO_REFRESH, true);
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListView != null) {
                        mListView.postInvalidate();
                    }
                }
            }, 1000);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate. Otherwise LocalBroadcastManager would keep
        // delivering to a destroyed screen.
        MessageFlowFragmentBroadcast.unregisterReceiver(MessageFlowFragmentReceiver);
        // Pending history loads, selections and redraws go with the screen.
        mhandler.removeCallbacksAndMessages(null);
        if (mAdapter != null) {
            // The adapter's timer is stopped so that it ends along with the screen.
            mAdapter.cancelTimer();
        }
    }

    public void pushRefresh() {
        // This does the same reset and reload as the broadcast but skips the delayed redraw. The
        // reload button and a card result both use it.
        initData();
        getMessageFlowList(currentIndex, NO_REFRESH, true);
    }

    public void GuideGone() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MESSAGE_FLOW_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A true CLICK_BUTTON extra from TLReductionActivity triggers a full reload of the
                // timeline.
                boolean clickFlag = data.getBooleanExtra(TLReductionActivity.CLICK_BUTTON, false);
                if (clickFlag) {
                    pushRefresh();
                }
                SharedPreferences sharedPreferences = getSharedPreferences(TLApplication.getTlApplicationContext().getString(R.string.preference_file_key), MODE_PRIVATE);
                boolean isFirstOpenCard = sharedPreferences.getBoolean(TLCommenConstant.OPENED_CARD, false);
                // The OPENED_CARD flag is written only once, after the first card returns with
                // RESULT_OK, and stays true afterwards.
                if (!isFirstOpenCard) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(TLCommenConstant.OPENED_CARD, true);
                    editor.commit();
                }
            }
        }
    }

    public void NoNetVisiable() {
        // The panel stays visible until the next successful load hides it. Its reload button gets
        // a new listener each time the panel is shown.
        findViewById(R.id.no_net_relative).setVisibility(View.VISIBLE);
        findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushRefresh();
            }
        });
    }

    private void onLoad() {
        // mRunable and successful history loads use this to end the loading state of
        // MessageListView.
        mListView.stopLoading();
    }

}
