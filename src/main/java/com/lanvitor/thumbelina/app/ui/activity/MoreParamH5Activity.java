/*
 * Reuses WebViewActivity's setup and changes only where the page comes from: the "url" extra
 * instead of the h5 path.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import com.lanvitor.thumbelina.app.ui.WebViewActivity;

/**
 * 查看更多参数: shows the car's configuration page, the "url" extra (CarDetailModel.configUrl), in
 * a WebView. Opened from CarDetailActivity's more-parameters link.
 */
public class MoreParamH5Activity extends WebViewActivity {

    @Override
    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }
}
