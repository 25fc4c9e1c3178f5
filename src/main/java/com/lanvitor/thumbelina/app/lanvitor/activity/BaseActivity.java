/*
 * Gives the lanvitor screens two helpers: back(View) finishes the activity, which returns to the
 * previous screen in the task, and displayToast shows text briefly.
 */
package com.lanvitor.thumbelina.app.lanvitor.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the lanvitor screens: a back button that closes the screen and a short toast.
 */
public class BaseActivity extends Activity {

    /**
     * 返回: closes this screen; layouts bind it with android:onClick="back".
     */
    public void back(View view) {
        finish();
    }

    public void displayToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
