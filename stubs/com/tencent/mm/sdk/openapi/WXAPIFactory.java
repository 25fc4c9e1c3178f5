/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (no jar is served). There is no WeChat app
 * here: the handle it makes keeps the last request sent, so a run can see what would be shared or
 * asked of WeChat (getLastReq).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.BaseReq;

public class WXAPIFactory {

    private static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored, and the handle neither registers with WeChat nor opens it.
        // getLastReq exists only in this stub, not in the WeChat SDK.
        return new IWXAPI() {
            @Override
            public void registerApp(String appId) {
            }

            @Override
            public void sendReq(BaseReq req) {
                lastReq = req;
            }
        };
    }

    /** The last request any handle sent, or null when none was sent. */
    public static BaseReq getLastReq() {
        return lastReq;
    }
}
