/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject, a web page shared to WeChat
 * (no jar is served).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
