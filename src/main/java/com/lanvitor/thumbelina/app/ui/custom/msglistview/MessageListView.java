/*
 * Turns reaching the top of the list into a single load request. The view is its own scroll
 * listener, and both scroll callbacks run one check, loadIfAtTop. The check fires only while a
 * scroll is in progress, the header row is visible and no load is pending. mLoading and the
 * header's visibility are set together on a request and cleared together by stopLoading, which the
 * owner must call after each load, or no further load is ever requested.
 */
package com.lanvitor.thumbelina.app.ui.custom.msglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitor.thumbelina.app.R;

/**
 * The timeline's list. Older messages sit above, so position 0 is a header row (not a message)
 * that shows a loading line. When the user scrolls up to that row, the listener's onLoadMore is
 * called once; the header keeps showing until stopLoading.
 */
public class MessageListView extends ListView implements AbsListView.OnScrollListener {

    public interface IMessageListViewListener {
        void onLoadMore();
    }

    private IMessageListViewListener mListener;
    private LinearLayout mHeaderContent;
    /**
     * Starts idle, so layout passes before any user scroll do not count.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * True from a request until stopLoading; it blocks repeat calls while the header stays on
     * screen.
     */
    private boolean mLoading;

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the inner layout is hidden, so the header row collapses to no height without being
        // removed from the list.
        LinearLayout header = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setGravity(Gravity.CENTER);
        // 10 dp in pixels.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        mHeaderContent.setPadding(padding, padding, padding, padding);
        mHeaderContent.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText(R.string.msglistview_loading);
        text.setPadding(padding, 0, 0, 0);
        mHeaderContent.addView(text);
        mHeaderContent.setVisibility(View.GONE);
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Not selectable, so a tap on it never reaches the item-click listener.
        addHeaderView(header, null, false);
        // This view must stay the list's scroll listener; another one set through
        // setOnScrollListener replaces it, and no load is requested after that.
        super.setOnScrollListener(this);
    }

    public void setMessageListViewListener(IMessageListViewListener listener) {
        mListener = listener;
    }

    /**
     * Ends the loading state and hides the header's loading line.
     */
    public void stopLoading() {
        mLoading = false;
        mHeaderContent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        loadIfAtTop();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        loadIfAtTop();
    }

    /**
     * Only a scroll by the user counts, so the first layout, which shows the top, loads nothing.
     */
    private void loadIfAtTop() {
        // getFirstVisiblePosition counts the header, so 0 means the loading row is at least partly
        // on screen.
        if (mScrollState != SCROLL_STATE_IDLE && getFirstVisiblePosition() == 0 && !mLoading
                && mListener != null) {
            mLoading = true;
            // Shown before onLoadMore, so a listener that calls stopLoading inside the callback
            // leaves the header hidden.
            mHeaderContent.setVisibility(View.VISIBLE);
            mListener.onLoadMore();
        }
    }
}
