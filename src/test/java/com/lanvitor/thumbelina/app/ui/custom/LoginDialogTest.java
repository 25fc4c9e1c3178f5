/*
 * Logs in from the main screen's profile page through the two login dialogs. The first dialog
 * checks the phone number. A valid number opens LoginStep2Dialog, which rejects an empty code and
 * a wrong code and offers a voice code once its countdown ends. It then accepts the current code,
 * after which both dialogs close and the account, login state and profile header all show the
 * number. Each step's result is read from the latest toast, so the actions must run in this order.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.main.ProfileFragment;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    static {
        // Runs once when the class loads, before any test.
        TestServer.url();
    }

    @Before
    public void newVisitor() {
        NetProxy.clearCookies();
    }

    @Test
    public void phoneAndPrintedCodeLogInFromTheProfilePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle(500);
        View page = TestServer.page(main, ProfileFragment.class).getView();
        TextView name = (TextView) page.findViewById(R.id.profile_user_name);
        assertEquals("登录", name.getText().toString());
        page.findViewById(R.id.ll_login).performClick();
        LoginDialog loginDialog = (LoginDialog) ShadowDialog.getLatestDialog();

        // A wrong number stays in the first step.
        EditText phone = (EditText) loginDialog.findViewById(R.id.user_phone_number);
        // The comma makes the number fail the check, and the toast asks for a correct one.
        phone.setText("18,12345678");
        loginDialog.findViewById(R.id.login_button).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        // A right one opens the second step, which sends the SMS code at once.
        String number = "13811001101";
        phone.setText(number);
        loginDialog.findViewById(R.id.login_button).performClick();
        Dialog step2 = ShadowDialog.getLatestDialog();
        assertTrue(step2 instanceof LoginStep2Dialog);
        TestServer.settle(500);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The code is read from the server side for this number, so the test never has to guess
        // it.
        String smsCode = TestServer.SERVER.codeFor(number);

        EditText captcha = (EditText) step2.findViewById(R.id.input_captcha);
        Button login = (Button) step2.findViewById(R.id.login_button);
        login.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Picks a code that must differ from the real one: 111111 if the sent code is 000000,
        // otherwise 000000.
        captcha.setText(smsCode.equals("000000") ? "111111" : "000000");
        login.performClick();
        TestServer.settle(500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // After the 60 s lockout the button asks for a voice code, which replaces the SMS one.
        Button voice = (Button) step2.findViewById(R.id.btn_captcha);
        assertFalse(voice.isEnabled());
        // 61 s of looper time runs the countdown past its 60 s. The button stays disabled until
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("语音验证码", voice.getText().toString());
        voice.performClick();
        TestServer.settle(500);
        assertEquals("语音验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("验证码将通过电话进行播报，请接听",
                ((TextView) step2.findViewById(R.id.login_text)).getText().toString());

        // The code is read again here because the one read before the voice request is no longer
        // the valid one.
        captcha.setText(TestServer.SERVER.codeFor(number));
        login.performClick();
        TestServer.settle(1500);
        assertFalse(step2.isShowing());
        assertFalse(loginDialog.isShowing());
        // The app sees the user logged in, and the profile header shows the phone.
        assertEquals(number, TLApplication.getAccount().getPhone());
        assertTrue(LanvitorUtil.isLogin());
        assertEquals(number, name.getText().toString());
        assertFalse(page.findViewById(R.id.ll_login).isEnabled());
    }
}
