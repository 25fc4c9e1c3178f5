/*
 * Drives the phone login screen from start to finish against TestServer. A malformed number is
 * refused on the device. A valid number requests a code and starts the resend countdown. An empty
 * code is refused. The code the server issued for that number then logs in and closes the screen
 * with RESULT_OK. Each toast check reads only the latest toast, so the order of clicks matters.
 */
package com.lanvitor.thumbelina.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static {
        // Called as the class loads, before any activity is built; its result, the base address,
        // is not needed here.
        TestServer.url();
    }

    @Test
    public void phoneAndPrintedCodeLogInWithCountdown() {
        // Nothing in the app opens it: started directly.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.user_phone);
        Button captchaBtn = (Button) activity.findViewById(R.id.btn_captcha);

        // Ten digits, one short of the eleven in the valid number below, must be refused before
        // any request is made.
        phone.setText("1381234567");
        captchaBtn.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        String number = "13811001201";
        phone.setText(number);
        captchaBtn.performClick();
        // After settling, the code request has been answered and the disabled button shows 59
        // seconds before a resend is allowed.
        TestServer.settle(1100);
        assertFalse(captchaBtn.isEnabled());
        assertEquals("59秒后重发", captchaBtn.getText().toString());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        // Pressing login with the code field still empty must be refused with a toast, with no
        // request.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edt_captcha)).setText(TestServer.SERVER.codeFor(number));
        // The code typed just above comes from the server's own record for this number, so it is
        // the code the earlier request produced.
        activity.findViewById(R.id.btn_login).performClick();
        TestServer.settle(500);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
