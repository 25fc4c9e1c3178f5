/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.SendMessageToWX, the request that shares a message to
 * WeChat (no jar is served). Only the members LanvitorUtil and SettingActivity use.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    /** Shares {@link #message} to a chat or to the timeline, as {@link #scene} says. */
    public static class Req extends BaseReq {
        /** Share to a single chat. */
        public static final int WXSceneSession = 0;
        /** Share to the timeline (moments). */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
