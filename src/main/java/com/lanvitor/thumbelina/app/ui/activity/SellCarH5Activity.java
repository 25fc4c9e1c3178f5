/*
 * Reuses WebViewActivity and always loads one fixed page, whatever extras the screen was opened
 * with.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import com.lanvitor.thumbelina.app.ui.WebViewActivity;
import com.lanvitor.thumbelina.app.utils.net.TLHttpCenter;

/**
 * 为什么在这里卖车: the H5 page about selling a car here, in a WebView. Opened from the
 * why-sell panel of ProfileFragment, with no extras.
 */
public class SellCarH5Activity extends WebViewActivity {

    /**
     * The page lives on the app's server, under the same base URL as the requests.
     */
    public static final String SELL_CAR_H5 = TLHttpCenter.BASE_URL_MAIN + "mobile/app/sell.html";

    /**
     * Returns the constant, so the page never depends on how the screen was opened.
     */
    @Override
    protected String pageUrl() {
        return SELL_CAR_H5;
    }
}
