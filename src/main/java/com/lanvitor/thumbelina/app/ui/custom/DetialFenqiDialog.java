/*
 * Shows a full-screen dialog from the car_detial_fenqi_list layout: one shoufu value fills three
 * text views, and yuegong1 to yuegong3 fill one text view each. Tapping fenqi_back closes it.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvitor.thumbelina.app.R;

public class DetialFenqiDialog extends Dialog {

    /**
     * 定义上下文
     */
    Context context;
    private TextView failReason;

    /**
     * This constructor leaves all four amounts at 0, so the dialog then shows zeros.
     */
    public DetialFenqiDialog(Context context) {
        super(context);
        this.context = context;
    }
    private int shoufu;
    private int yuegong1;
    private int yuegong2;
    private int yuegong3;
    /**
     * Stores the amounts for onCreate, which shows them as plain integers without formatting.
     */
    public DetialFenqiDialog(Context context, int theme,int shoufu,int yuegong1, int yuegong2, int yuegong3) {
        super(context, theme);
        this.context = context;
        this.shoufu = shoufu;
        this.yuegong1 = yuegong1;
        this.yuegong2 = yuegong2;
        this.yuegong3 = yuegong3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_detial_fenqi_list);

        // Makes the window fill the screen width and height instead of wrapping the layout.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ((TextView) findViewById(R.id.shoufu_yuan1)).setText("" + shoufu);
        ((TextView) findViewById(R.id.shoufu_yuan2)).setText("" + shoufu);
        ((TextView) findViewById(R.id.shoufu_yuan3)).setText("" + shoufu);
        ((TextView) findViewById(R.id.yuegong_yuan1)).setText("" + yuegong1);
        ((TextView) findViewById(R.id.yuegong_yuan2)).setText("" + yuegong2);
        ((TextView) findViewById(R.id.yuegong_yuan3)).setText("" + yuegong3);

        // A tap on the back view dismisses the dialog without reporting any result.
        findViewById(R.id.fenqi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                DetialFenqiDialog.this.dismiss();
            }
        });
    }
}
