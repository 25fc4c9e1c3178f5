/*
 * Owns a single static cookie store for the process; NetProxy reads it when building Cookie
 * headers and writes the reply's Set-Cookie values into it.
 */
package com.lanvitor.android.framework.net;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Holds the one cookie store that every NetProxy request sends and fills, so the server's session
 * carries on from a login.
 */
public class HttpManager {

    private static final CookieStore cookieStore = new BasicCookieStore();

    public static CookieStore getCookieStore() {
        return cookieStore;
    }
}
