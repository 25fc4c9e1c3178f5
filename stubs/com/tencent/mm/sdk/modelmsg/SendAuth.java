/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.SendAuth, the WeChat sign-in request and its reply
 * (no jar is served). Only the members MyDialog uses.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

    /** Asks WeChat to sign the user in. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /** WeChat's reply to a sign-in request. */
    public static class Resp {
    }
}
