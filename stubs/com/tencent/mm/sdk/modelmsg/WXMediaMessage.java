/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage, a message shared to WeChat
 * (no jar is served). Only the members the app uses.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
