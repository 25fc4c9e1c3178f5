package com.lanvitor.android.framework.dialog;

import android.content.Context;

/**
 * Messages shown to the user.
 */
public interface IDialog {

    /** Shows msg as a long toast. */
    void showToastLong(Context context, String msg);
}
