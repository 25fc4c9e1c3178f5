/*
 * Hands a runnable to View.postOnAnimation, which runs it on the next animation frame; callers
 * should reach this class only on API level 16 or later.
 */
package com.lanvitor.thumbelina.app.utils.chat.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * sdk 版本大于16的调用类，这些是 API Level 16 (JELLY_BEAN)提供的一些方法，
 * 由于低版本的android系统不支持使用这些方法而引发运行错误导致强制关闭程序，因此把这些调用转移到一个带版本标示的类中。
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view,Runnable action) {
		view.postOnAnimation(action);
	}

}
