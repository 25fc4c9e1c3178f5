package com.lanvitor.thumbelina.app.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.lanvitor.activity.BaseActivity;
import com.lanvitor.thumbelina.app.utils.net.TLHttpCenter;

/**
 * 为什么在这里卖车: the H5 page about selling a car here, in a WebView. Opened from the
 * why-sell panel of ProfileFragment, with no extras.
 */
public class SellCarH5Activity extends BaseActivity {

    /**
     * The page lives on the app's server, under the same base URL as the requests.
     */
    public static final String SELL_CAR_H5 = TLHttpCenter.BASE_URL_MAIN + "mobile/app/sell.html";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_car_h5);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(SELL_CAR_H5);
    }
}
