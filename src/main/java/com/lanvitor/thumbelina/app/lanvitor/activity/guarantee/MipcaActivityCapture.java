/*
 * Only sets the activity_mipca_capture layout; all other behaviour, including closing through
 * back(View), comes from BaseActivity.
 */
package com.lanvitor.thumbelina.app.lanvitor.activity.guarantee;

import android.os.Bundle;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.lanvitor.activity.BaseActivity;

/**
 * 扫描二维码: the screen LanvitorUtil.moveToQrCode opens, a title and a back button (its layout
 * calls back(View)).
 */
public class MipcaActivityCapture extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
    }
}
