/*
 * Enables JavaScript, keeps navigation inside the WebView and loads whatever pageUrl returns.
 * Subclasses override only pageUrl, which onCreate calls after the view is set up.
 */
package com.lanvitor.thumbelina.app.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.base.LanvitorConst;
import com.lanvitor.thumbelina.app.lanvitor.activity.BaseActivity;

/**
 * H5页面: shows the page of the "h5_path" extra (LanvitorConst.H5_PATH) in a WebView, such as the
 * guarantee page. Opened by LanvitorUtil.moveToWebView.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
    }

    /**
     * The page to show; the H5 screens that extend this one name their own.
     */
    protected String pageUrl() {
        // Null when the screen was opened without this extra.
        return getIntent().getStringExtra(LanvitorConst.H5_PATH);
    }
}
