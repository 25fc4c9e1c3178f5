package com.lanvitor.thumbelina.app.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.lanvitor.activity.BaseActivity;

/**
 * 查看更多参数: shows the car's configuration page, the "url" extra (CarDetailModel.configUrl), in
 * a WebView. Opened from CarDetailActivity's more-parameters link.
 */
public class MoreParamH5Activity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_param_h5);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
