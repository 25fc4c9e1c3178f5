/*
 * Stand-in for com.easemob.EMCallBack, the Easemob chat service's result callback (no jar is served).
 */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
