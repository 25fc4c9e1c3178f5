/*
 * Wraps the inherited get and post requests so callers receive results through a ResponseCallBack.
 * Each request builds a handler that parses the reply into a Response and calls onSuccess only
 * when that response reports success, otherwise onFailure with the response it could build and the
 * error. requestObject also turns the response data into a model of a caller-given JsonConvertable
 * class before reporting success.
 */
package com.lanvitor.thumbelina.app.api;

import android.content.Context;
import android.util.Log;

import com.lanvitor.thumbelina.app.common.JsonConvertable;
import com.lanvitor.thumbelina.app.model.BaseJSONObject;

import http.HttpBusinessAPI;
import http.JsonHttpResponseHandler;
import http.RequestParams;

import org.json.JSONObject;

public class AbstractRestClient extends HttpBusinessAPI {

	/**
	 * The int and string forms hold the same page size and must be changed together.
	 */
	public static final int PAGE_SIZE = 40;
	public static final String PAGE_SIZE_STR = "40";
	private static final String TAG = "AbstractRestClient";

	protected final int METHOD_GET = 0;
	protected final int METHOD_POST = 1;

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	};

	/**
	 * Unlike doRequest, this invokes the callback without a null check, so callback must not be
	 * null.
	 */
	protected void requestObject(final Context context, final int method,
			final String url, RequestParams params,
			final Class<? extends JsonConvertable> clazz,
			final ResponseCallBack callback) {
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(BaseJSONObject baseJSONObject) {
				super.onSuccess(baseJSONObject);
				Log.d(TAG, "requestObject<" + clazz.getSimpleName()
						+ "> success. resp=" + baseJSONObject.toString());
				Response resp = Response.fromJson(baseJSONObject);
				// The data is cast to JSONObject, a new clazz instance is made through its
				// no-argument constructor and its fromJson result becomes the model; if any step
				// throws, onFailure gets the exception and onSuccess is skipped.
				if (resp.isSuccess()) {
					JSONObject obj = (JSONObject) resp.getData();
					try {
						JsonConvertable impl = clazz.newInstance();
						JsonConvertable model = impl.fromJson(context, obj);
						resp.setModel(model);
					} catch (Exception e) {
						Log.e(TAG, "create Object failed.", e);
						callback.onFailure(resp, e);
						return;
					}
					callback.onSuccess(resp);
				} else {
					callback.onFailure(resp, null);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d(TAG, "requestObject<" + clazz.getSimpleName()
						+ "> failed.", error);
				// A failure with a body still yields a Response parsed from it; the one-argument
				// failure below passes null instead.
				callback.onFailure(Response.fromString(content), error);
			}

			@Override
			public void onFailure(Throwable throwable) {
				super.onFailure(throwable);
				Log.d(TAG, "requestObject<" + clazz.getSimpleName()
						+ "> failed.", throwable);
				callback.onFailure(null, throwable);
			}
		};

		// Passing a JsonHttpResponseHandler selects the inherited request methods, not the
		// callback overloads below; any method value other than GET or POST sends nothing.
		if (method == METHOD_GET) {
			get(url, params, handler);
		} else if (method == METHOD_POST) {
			post(url, params, handler);
		}
	}

	private void doRequest(final int method, final String url,
			RequestParams params, final ResponseCallBack callback) {
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(BaseJSONObject baseJSONObject) {
				super.onSuccess(baseJSONObject);

				Log.d(TAG, "REQUEST [" + url + "] SUCCESS, RESPONSE="
						+ baseJSONObject.toString());

				if (callback != null) {
					Response resp = Response.fromJson(baseJSONObject);
					if (resp.isSuccess()) {
						callback.onSuccess(resp);
					} else {
						callback.onFailure(resp, null);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d(TAG, "REQUEST [" + url + "] FAILED", error);
				if (callback != null) {
					callback.onFailure(Response.fromString(content), error);
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				super.onFailure(throwable);
				Log.d(TAG, "REQUEST [" + url + "] FAILED", throwable);
				if (callback != null) {
					callback.onFailure(null, throwable);
				}
			}
		};

		if (method == METHOD_GET) {
			get(url, params, handler);
		} else if (method == METHOD_POST) {
			post(url, params, handler);
		}
	}

	/**
	 * Both public entry points go through doRequest, which reports the Response without building a
	 * model.
	 */
	public void post(String url, RequestParams params,
			ResponseCallBack callback) {
		doRequest(METHOD_POST, url, params, callback);
	}

	public void get(String url, RequestParams params,
			ResponseCallBack callback) {
		doRequest(METHOD_GET, url, params, callback);
	}

	public interface ResponseCallBack {

		void onSuccess(Response response);

		void onFailure(Response response, Throwable e);
	}
}
