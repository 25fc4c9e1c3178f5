/*
 * Holds the string names of app events; each constant's value equals its own field name, so either
 * spelling matches.
 */
package com.lanvitor.thumbelina.app.base;

/**
 * Event常量定义
 */
public class EventConstant {

    //其他事件
    public static final String onShow = "onShow";

    public static final String chatEditcontentChange = "chatEditcontentChange";

    public static final String recentContactRefresh = "recentContactRefresh";

    public static final String sendCollectCar = "sendCollectCar";

    public static final String wxLogin = "wxLogin";
}
