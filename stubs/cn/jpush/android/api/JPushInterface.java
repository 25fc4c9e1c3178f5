/*
 * Stand-in for cn.jpush.android.api.JPushInterface, the JPush push service (no jar is served).
 * Only the members the app calls; every call is accepted and does nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * Unlike the JPush SDK's init, this starts no push service, so no push notification ever
     * arrives.
     */
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
