/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI, the app's handle on the WeChat app
 * (no jar is served). Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.BaseReq;

public interface IWXAPI {

    /**
     * Returns nothing here; in the WeChat SDK, registerApp and sendReq return whether they
     * succeeded.
     */
    void registerApp(String appId);

    /** Hands a sign-in or share request to WeChat. */
    void sendReq(BaseReq req);
}
