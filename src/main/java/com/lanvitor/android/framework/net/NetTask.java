/*
 * Base for request callbacks: NetProxy reads the context through taskContext to decide on a
 * progress dialog, then calls exactly one of doInUI and onCancelled on the main thread for each
 * request.
 */
package com.lanvitor.android.framework.net;

import android.content.Context;

/**
 * The callback of a request. One task may serve many requests; NetProxy runs each request on its
 * own worker and hands the reply to doInUI later, on the main thread. Its fields stay private, so
 * an anonymous subclass still sees the names of the code around it (context, dialog, ...).
 */
public abstract class NetTask {

    private final Context mTaskContext;

    /**
     * @param context the screen that waits (a progress dialog shows over it when it is an
     *                Activity); may be null
     */
    public NetTask(Context context) {
        // The context is kept for the task's life, so an Activity passed here stays reachable
        // until the task itself is dropped.
        mTaskContext = context;
    }

    /**
     * The reply, on the main thread, for success and failure alike. A network error gives the code
     * TLConstant.CODE_ERR_NETWOEK. transfer is not used.
     */
    public abstract void doInUI(Response response, Integer transfer);

    /**
     * Called on the main thread instead of doInUI when the request is cancelled.
     */
    public void onCancelled() {
    }

    Context taskContext() {
        return mTaskContext;
    }
}
