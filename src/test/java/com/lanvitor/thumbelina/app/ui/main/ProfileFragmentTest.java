package com.lanvitor.thumbelina.app.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.framework.net.HttpManager;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.model.WxUserInfo;
import com.lanvitor.thumbelina.app.ui.MainActivity;
import com.lanvitor.thumbelina.app.ui.SettingActivity;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;

import org.apache.http.impl.cookie.BasicClientCookie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile page of the main screen (issue 13), run against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    static {
        TestServer.url();
    }

    private MainActivity main;
    private View page;

    @Before
    public void newVisitor() {
        NetProxy.clearCookies();
    }

    /** Opens the main screen and finds the profile page's view. */
    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle(500);
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                page = fragment.getView();
            }
        }
    }

    private String name() {
        return ((TextView) page.findViewById(R.id.profile_user_name)).getText().toString();
    }

    /** Logs in from the header, with the code the stand-in printed. */
    private void logIn(String phone) {
        page.findViewById(R.id.ll_login).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        ((EditText) login.findViewById(R.id.user_phone_number)).setText(phone);
        login.findViewById(R.id.login_button).performClick();
        Dialog step2 = ShadowDialog.getLatestDialog();
        TestServer.settle(500);
        ((EditText) step2.findViewById(R.id.input_captcha)).setText(TestServer.SERVER.codeFor(phone));
        step2.findViewById(R.id.login_button).performClick();
        TestServer.settle(1500);
    }

    @Test
    public void headerShowsTheWeChatNameAndPictureKept() {
        WxUserInfo wx = new WxUserInfo();
        wx.setName("微信用户");
        wx.setHeadImg("");
        LanvitorUtil.saveWxUserInfo(Robolectric.buildActivity(Activity.class).get(), wx);
        // The WeChat login's cookie, as its server sets it.
        BasicClientCookie thirdLogin = new BasicClientCookie("thirdlogin", "1");
        thirdLogin.setDomain("127.0.0.1");
        thirdLogin.setPath("/");
        HttpManager.getCookieStore().addCookie(thirdLogin);
        openMain();
        assertEquals("微信用户", name());
        // No picture: the round options' default head.
        ImageView head = (ImageView) page.findViewById(R.id.iv_head);
        assertEquals(R.drawable.ic_head_send_default, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void headerLogsInFromTheLoginDialog() {
        openMain();
        assertEquals("登录", name());
        logIn("13800013001");
        assertEquals("13800013001", name());
        assertFalse(page.findViewById(R.id.ll_login).isEnabled());
    }

    @Test
    public void settingsLogoutResetsThePage() {
        openMain();
        logIn("13800013005");
        page.findViewById(R.id.profile_sell).performClick();
        page.findViewById(R.id.profile_set).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        settings.findViewById(R.id.logout_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.settle(1500);
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        TestServer.settle(300);

        assertEquals("登录", name());
        assertTrue(page.findViewById(R.id.profile_focus).isSelected());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fav_list_none).getVisibility());
        page.findViewById(R.id.ll_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }
}
