/*
 * Shows messages through Android toasts; showToastLong displays the text for the long duration on
 * the given context.
 */
package com.lanvitor.android.framework.dialog;

import android.content.Context;
import android.widget.Toast;

public class DialogImpl implements IDialog {

    @Override
    public void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
