/*
 * Wraps one shared asynchronous HTTP client behind a lazily created singleton, offering calls that
 * either prefix a relative page path with a fixed server base or send a full URL as given. The
 * constructor attaches HttpManager's cookie store to the client, so requests share those cookies
 * once an instance exists.
 */
package http;

import android.content.Context;

import com.lanvitor.android.framework.net.HttpManager;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;

public class HttpBusinessAPI {

    /**
     * Static, so the singleton and any directly constructed instance all send through this one
     * client and its cookie store.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    private static HttpBusinessAPI instance;

    public HttpBusinessAPI() {
        client.setCookieStore(HttpManager.getCookieStore());
    }

    public static HttpBusinessAPI getInstance() {
        if (instance == null) {
            instance = new HttpBusinessAPI();
        }
        return instance;
    }

	public static void storeContext(Context context){
    }

    public void get(String url, RequestParams params,
                    AsyncHttpResponseHandler responseHandler) {
    	client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public void post(String url, RequestParams params,
                     AsyncHttpResponseHandler responseHandler) {
    	client.post(getAbsoluteUrl(url), params, responseHandler);
        LanvitorUtil.LOG("HttpBusinessAPI", "***(post)URL   " + getAbsoluteUrl(url) + "?" + params);
	}

    public void postDirect(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
    	client.post(url, params, responseHandler);
        LanvitorUtil.LOG("HttpBusinessAPI", "***(post)URL   " + url + "?" + params);
    }

    public void getDirect(String url, RequestParams params,
                          AsyncHttpResponseHandler responseHandler) {
    	client.get(url, params, responseHandler);
    }

    /**
     * Plain concatenation with no encoding or slash handling: "a.jsp" becomes the base followed by
     * "a.jsp", and null appends the text "null".
     */
    public String getAbsoluteUrl(String relativeUrl) {
        return "http://203.0.113.10:10086/web/pages/" + relativeUrl;
    }
}
