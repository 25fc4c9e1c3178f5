/*
 * Runs a countdown on an Android Handler: start posts a message, and each handled message works
 * out the time left from how many ticks have passed. It then either calls onTick and reposts
 * itself one interval later, or calls onFinish once nothing is left. cancel removes the pending
 * message, which ends the chain.
 */
package com.lanvitor.thumbelina.app.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 *  倒计时方便使用
 */
public abstract class TLCountDownTimer {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private int mTickCount;

    private static final int MSG = 1;

    public TLCountDownTimer(long millisInFuture, long countDownInterval) {
        this.mMillisInFuture = millisInFuture;
        this.mCountdownInterval = countDownInterval;
    }

    public final void cancel() {
        mHandler.removeMessages(MSG);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (TLCountDownTimer.this) {
                // Time left comes from the tick count, not the clock: with 2500 ms and a 1000 ms
                // interval, the ticks report 2500 and 1500, then the last 500 is waited out
                // silently and onFinish runs.
                final long millisLeft = mMillisInFuture - mCountdownInterval * mTickCount;
                mTickCount++;

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    onTick(millisLeft);

                    long delay = mCountdownInterval;

                    while (delay < 0)
                        delay += mCountdownInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    public final synchronized TLCountDownTimer start() {
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
            mTickCount = 0;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }
}
