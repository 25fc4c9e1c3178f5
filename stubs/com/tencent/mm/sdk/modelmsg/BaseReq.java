/*
 * Stand-in for the WeChat SDK's request base type (WeChat app: share and sign-in; no jar is served).
 * Both SendAuth.Req and SendMessageToWX.Req extend it, so IWXAPI.sendReq takes either.
 */
package com.tencent.mm.sdk.modelmsg;

public abstract class BaseReq {
}
