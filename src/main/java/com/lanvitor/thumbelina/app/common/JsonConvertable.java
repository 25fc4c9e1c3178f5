/*
 * Implementers build an instance of their own type from a JSONObject and Context.
 */
package com.lanvitor.thumbelina.app.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * json转化接口
 * @param <T>
 */
public interface JsonConvertable<T extends JsonConvertable> {
    T fromJson(Context context, JSONObject jsonData);
}
