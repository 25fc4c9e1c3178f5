/*
 * Sends one HTTP request per call and hands the parsed reply to a NetTask on the main thread.
 * execute shows an optional progress dialog, encodes the params on the calling thread and passes
 * request to a lazily built fixed pool; request calls send, which attaches the stored cookies,
 * writes a POST body or appends a GET query, and stores the returned cookies. The done flag lets
 * exactly one of the reply and cancel reach the task, and connection lets cancel disconnect a
 * running send.
 */
package com.lanvitor.android.framework.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvitor.android.framework.Const;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.thumbelina.app.TLConstant;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One request to url. The params, together with the GlobalParams, are sent form-encoded on a
 * worker thread (Const.net_pool_size of them) with the cookies of HttpManager's store; the reply
 * goes to the task's doInUI later, on the main thread.
 */
public class NetProxy {

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;
    private static ExecutorService executor;

    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Set by whichever of reply delivery and cancel comes first; the other then does nothing to
     * the task.
     */
    private final AtomicBoolean done = new AtomicBoolean();
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    /**
     * Set by execute, so cancel before any doPost or doGet returns false; a second execute on the
     * same proxy replaces it.
     */
    private NetTask task;

    public NetProxy(String url) {
        this.url = url;
    }

    /** A null value is not sent. */
    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    /** A key given before is replaced. */
    public void addParams(Map<String, Object> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public void doPost(NetTask task) {
        execute(task, true, false);
    }

    /**
     * Like doPost, with a progress dialog while it runs when the task's context is an Activity.
     */
    public void doPostInDialog(NetTask task) {
        execute(task, true, true);
    }

    public void doGet(NetTask task) {
        execute(task, false, false);
    }

    /**
     * Stops the request: its task gets onCancelled (at once when called on the main thread) and
     * never doInUI.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        // compareAndSet makes cancel succeed at most once and never after the reply was delivered.
        if (task == null || !done.compareAndSet(false, true)) {
            return false;
        }
        cancelled = true;
        HttpURLConnection c = connection;
        // Without mayInterruptIfRunning the request still runs to the end; only its delivery to
        // doInUI is dropped.
        if (mayInterruptIfRunning && c != null) {
            c.disconnect();
        }
        final NetTask t = task;
        // On the main thread the callback runs before cancel returns; from any other thread it is
        // posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            t.onCancelled();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    t.onCancelled();
                }
            });
        }
        return true;
    }

    public static List<Cookie> getCookies() {
        return HttpManager.getCookieStore().getCookies();
    }

    public static void clearCookies() {
        HttpManager.getCookieStore().clear();
    }

    private static synchronized ExecutorService executor() {
        if (executor == null) {
            // The pool size is read from Const.net_pool_size only here, on the first request, so
            // later changes to it have no effect; daemon threads do not keep the process alive.
            executor = Executors.newFixedThreadPool(Const.net_pool_size, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "NetProxy");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    private void execute(final NetTask task, final boolean post, boolean inDialog) {
        this.task = task;
        final Handler main = new Handler(Looper.getMainLooper());
        final ProgressDialog[] dialog = new ProgressDialog[1];
        final Context context = task.taskContext();
        // The dialog needs an Activity context; a null or other context gets none, even through
        // doPostInDialog.
        if (inDialog && context instanceof Activity) {
            Runnable show = new Runnable() {
                @Override
                public void run() {
                    // When posted from a worker thread the show may run late, so it is skipped if
                    // the reply or a cancel already came or the screen is closing.
                    if (!((Activity) context).isFinishing() && !done.get()) {
                        dialog[0] = ProgressDialog.show(context, null, "加载中...");
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                show.run();
            } else {
                main.post(show);
            }
        }
        // Encoded here on the calling thread, so global params set after this call are not sent
        // with this request.
        final String body = encode();
        executor().execute(new Runnable() {
            @Override
            public void run() {
                final Response response = request(post, body);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed even when the request was cancelled, since this
                        // runnable always runs once the reply returns.
                        if (dialog[0] != null && dialog[0].isShowing()) {
                            dialog[0].dismiss();
                        }
                        // Losing the race to cancel drops the reply, so doInUI and onCancelled are
                        // never both called.
                        if (done.compareAndSet(false, true)) {
                            task.doInUI(response, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the request, once more after a network error when Const.net_error_try is set. The
     * reply of a cancelled request is dropped.
     */
    private Response request(boolean post, String body) {
        try {
            return Response.parse(send(post, body));
        } catch (IOException e) {
            // At most one retry; a cancel that came during the first try prevents it.
            if (Const.net_error_try && !cancelled) {
                try {
                    return Response.parse(send(post, body));
                } catch (IOException again) {
                    // Reported below as a network error.
                }
            }
            // With no retry or a failed one, the network error code is returned, so a network
            // failure still reaches doInUI as a Response.
            return new Response(TLConstant.CODE_ERR_NETWOEK, "网络异常");
        }
    }

    private String send(boolean post, String body) throws IOException {
        URL target = new URL(post || body.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + body);
        HttpURLConnection c = (HttpURLConnection) target.openConnection();
        // Published through the volatile field so cancel on another thread can disconnect this
        // connection.
        connection = c;
        try {
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            String cookies = cookieHeader(target);
            if (cookies.length() > 0) {
                c.setRequestProperty("Cookie", cookies);
            }
            if (post) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = c.getInputStream();
            // Cookies are kept only after getInputStream succeeds, so a reply whose status makes
            // it throw stores none.
            keepCookies(target, c.getHeaderFields());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /** The global params, then this request's, form-encoded; null values are left out. */
    private String encode() {
        Map<String, Object> all = new LinkedHashMap<>();
        GlobalParams globalParams = IocContainer.getShare().get(GlobalParams.class);
        // Global params go in first, so a request param with the same key overrides the value but
        // keeps the global key's position: global token=t with request token=u and page=2 encodes
        // as token=u&page=2.
        all.putAll(globalParams.copy());
        all.putAll(params);
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : all.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /** The stored cookies that belong to the host and path of target. */
    private static String cookieHeader(URL target) {
        // Expired cookies, including those a reply set with max-age 0, are dropped before
        // matching.
        HttpManager.getCookieStore().clearExpired(new Date());
        StringBuilder sb = new StringBuilder();
        String host = target.getHost();
        String path = target.getPath().isEmpty() ? "/" : target.getPath();
        for (Cookie cookie : getCookies()) {
            String domain = cookie.getDomain();
            // A cookie for domain b.c matches the hosts b.c and a.b.c but not ab.c, because of the
            // leading dot in the suffix test.
            boolean hostMatches = host.equalsIgnoreCase(domain)
                    || host.toLowerCase().endsWith("." + domain.toLowerCase());
            // Path matching is a plain prefix test, so cookie path / matches every path.
            if (hostMatches && path.startsWith(cookie.getPath())) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie.getName()).append('=').append(cookie.getValue());
            }
        }
        return sb.toString();
    }

    /** Stores the reply's Set-Cookie headers; an expired cookie removes the stored one. */
    private static void keepCookies(URL target, Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String value : header.getValue()) {
                List<HttpCookie> parsed;
                try {
                    parsed = HttpCookie.parse(value);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                for (HttpCookie httpCookie : parsed) {
                    BasicClientCookie cookie = new BasicClientCookie(httpCookie.getName(), httpCookie.getValue());
                    String domain = httpCookie.getDomain();
                    // Without a Domain attribute the cookie is bound to the request host; a
                    // leading dot is dropped so cookieHeader's suffix test works.
                    cookie.setDomain(domain == null ? target.getHost()
                            : domain.startsWith(".") ? domain.substring(1) : domain);
                    cookie.setPath(httpCookie.getPath() == null ? "/" : httpCookie.getPath());
                    // HttpCookie gives -1 when no max-age was sent, which leaves the cookie with
                    // no expiry for the life of the store.
                    if (httpCookie.getMaxAge() >= 0) {
                        cookie.setExpiryDate(new Date(System.currentTimeMillis() + httpCookie.getMaxAge() * 1000));
                    }
                    HttpManager.getCookieStore().addCookie(cookie);
                }
            }
        }
    }
}
