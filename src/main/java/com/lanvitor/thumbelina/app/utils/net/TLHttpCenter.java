/*
 * Chooses the base address for the app's web pages once, when the class loads. The choice comes
 * from the env field, and the system property tl.base.url overrides it when set. Other code reads
 * the result through BASE_URL_MAIN.
 */
package com.lanvitor.thumbelina.app.utils.net;

import android.util.Log;

/**
 * 网络交互中心 配置网络交互所需要的参数
 */
public class TLHttpCenter {
	private static final String TAG = "TLHttpCenter";

	private static String SERVICE_DOMAIN_BASE;
	/**
	 * This is set before the static block runs because it is declared above it. Changing it here
	 * changes which address the block picks.
	 */
	private static Environment env = Environment.PROD;

	public enum Environment {
		PROD, DEV
	}

	static {
		if (Environment.PROD.equals(env)) {
			SERVICE_DOMAIN_BASE = "http://app.carsite.example/pages/";
		} else if (Environment.DEV.equals(env)) {
			SERVICE_DOMAIN_BASE = "http://203.0.113.10:10086/web/pages/";
		} else {
			Log.w(TAG, "No Environment was assigned,use DEV default.");
			SERVICE_DOMAIN_BASE = "http://203.0.113.10:10086/web/pages/";
		}

		// The system property tl.base.url, when set, points the app at another server (the stand-in).
		BASE_URL_MAIN = System.getProperty("tl.base.url", SERVICE_DOMAIN_BASE);
	}

	/**
	 * The static block fills this field. It is declared after the block with no initializer, so
	 * the value survives; adding "= something" here would overwrite the block's value during class
	 * initialization.
	 */
	public static String BASE_URL_MAIN;

}
