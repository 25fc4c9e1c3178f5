/*
 * Callback contract for handling response codes app-wide, given a Context and Response.
 */
package com.lanvitor.android.framework.net;

import android.content.Context;

/**
 * @className:GlobalCodeHandler
 * @classDescription: 全局响应码处理接口
 */
public interface GlobalCodeHandler {
    public void hanlder(Context context, Response response);
}
