/*
 * Takes one logged-in user from the profile page into the settings screen and through each of its
 * rows: the push toggle, clearing the image cache, feedback, sharing to WeChat, calling the
 * service line and logging out. Each step is checked on screen and also where its effect lands:
 * the kept account, the server's own reply, the cache folder, captured standard output or the
 * started intent. After logout, the settings result is handed back to the main activity and the
 * profile page is checked for its logged-out state. confirm presses a button on the latest alert
 * dialog and drains the main looper, so that button's work runs before the next assertion.
 */
package com.lanvitor.thumbelina.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.util.FileSizeUtil;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.TLConstant;
import com.lanvitor.thumbelina.app.TestServer;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog;
import com.lanvitor.thumbelina.app.ui.main.ProfileFragment;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs on a phone whose external storage is mounted. Its graphics mode gives it a sandbox of its
 * own, so the app's classes load afresh, as in a new process, and the image loader picks its folder
 * in this application's onCreate.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SettingActivityTest.PhoneWithStorage.class)
public class SettingActivityTest {

    /** Storage mounted, and the permissions the manifest asks for granted, as at install. */
    public static class PhoneWithStorage extends TLApplication {
        @Override
        public void onCreate() {
            // Storage state and permissions are set before super.onCreate, because the
            // application's own start-up chooses the image folder and must already see them.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            try {
                // Grants every permission the package declares, read from its own PackageInfo, in
                // one call.
                shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                // Without its own package the application cannot be set up, so the checked
                // exception is rethrown unchecked and the run fails at once.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    static {
        TestServer.url();
    }

    /**
     * Used only to ask the server directly, without going through any screen, for the notification
     * flag and the login state.
     */
    private final UserDao userDao = IocContainer.getShare().get(UserDao.class);

    @Test
    public void settingsFromTheProfilePageThenLogOut() throws Exception {
        // Starts with no cookies, so the session checked later comes only from this test's login.
        NetProxy.clearCookies();
        String number = "13811001301";
        TestServer.logIn(number);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the main screen's start-up requests time to finish before the profile page is
        // read.
        TestServer.settle(1500);
        View page = TestServer.page(main, ProfileFragment.class).getView();
        assertEquals(number, ((TextView) page.findViewById(R.id.profile_user_name)).getText().toString());
        page.findViewById(R.id.profile_sell).performClick();
        page.findViewById(R.id.profile_set).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        // Settings is built from the exact intent the profile page sent, so any extras in it reach
        // the screen.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();

        assertEquals("V 1.0", ((TextView) settings.findViewById(R.id.versionText)).getText().toString());

        // Push recommendations: off on the server and in the kept account.
        ToggleButton push = (ToggleButton) settings.findViewById(R.id.setting_send_notice);
        assertTrue(push.isChecked());
        // One click on the checked toggle must clear the flag in two places: the account
        // TLApplication keeps and the data.notice_consult value that getUserInfo returns.
        push.performClick();
        TestServer.settle(300);
        assertFalse(TLApplication.getAccount().getNotice_consult());
        assertFalse(TestServer.call(userDao::getUserInfo).modelFrom(boolean.class, "data.notice_consult"));

        // The car list's pictures fill the image cache; clearing it empties the folder.
        TextView cacheSize = (TextView) settings.findViewById(R.id.SETTING_FILESIZE);
        // A size other than 0B proves the cache already held files. After clearing, both the label
        // and the folder itself are measured.
        assertNotEquals("0B", cacheSize.getText().toString());
        settings.findViewById(R.id.SETTING_CLEAN_SIZE).performClick();
        // The cache is cleared only after the confirm dialog's positive button.
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0B", cacheSize.getText().toString());
        assertEquals("0B", FileSizeUtil.getAutoFileOrFilesSize(TLConstant.PATH_CACHE_IMAGE));

        // Feedback: empty text is refused, other text goes to the server.
        settings.findViewById(R.id.setting_add_sugesstion).performClick();
        // The feedback form is a popup window, found as the latest one the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View send = popup.getContentView().findViewById(R.id.suggestion_send);
        send.performClick();
        assertEquals("吐槽内容为空,请输入要吐槽的内容再点击确定", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.getContentView().findViewById(R.id.suggestion_content)).setText("车况 很好");
        // The sent suggestion is checked through what the app prints, so standard output is
        // swapped for a UTF-8 buffer around the click and the settle. The finally block puts the
        // old stream back even if the click throws.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            send.performClick();
            TestServer.settle(300);
        } finally {
            System.setOut(stdout);
        }
        // A successful send closes the popup.
        assertFalse(popup.isShowing());
        assertTrue(out.toString("UTF-8").contains("suggestion: 车况 很好"));

        // Sharing the app to WeChat moments.
        settings.findViewById(R.id.SHARE_TO_WX).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_to_wx_pyq).performClick();
        // getLastReq returns the request last handed to the WeChat API. WXSceneTimeline marks a
        // post to moments.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://app.example", req.message.mediaObject.webpageUrl);

        // Calling the service number.
        settings.findViewById(R.id.row_call).performClick();
        // The negative button is the one that dials here: the test presses it and then expects an
        // ACTION_CALL intent.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        Intent call = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000-000-000", call.getDataString());

        // Logging out: the server session ends, the app forgets the user and the profile is told.
        String session = NetProxy.getCookies().get(0).getValue();
        // The session cookie value read just before logout is compared afterwards. A different
        // value shows the server issued a new session.
        settings.findViewById(R.id.logout_btn).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        TestServer.settle(1500);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        assertNull(TLApplication.getAccount());
        assertFalse(LanvitorUtil.isLogin());
        // The server is asked directly through isLogin, so clearing only the local state would not
        // pass this check.
        assertFalse(TestServer.call(userDao::isLogin).modelFrom(boolean.class, "data.islogin"));
        assertNotEquals(session, NetProxy.getCookies().get(0).getValue());

        // The profile page, told by the result, is back to its logged-out state.
        shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The settings result was just delivered to main, with the same intent, code and data, as
        // the system would deliver it. Settling lets the profile page redraw.
        TestServer.settle(300);
        assertEquals("登录", ((TextView) page.findViewById(R.id.profile_user_name)).getText().toString());
        // When logged out, the profile shows its focus tab selected and the empty-favourites view.
        assertTrue(page.findViewById(R.id.profile_focus).isSelected());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fav_list_none).getVisibility());
        // Tapping the login row while logged out opens a LoginDialog, not another screen.
        page.findViewById(R.id.ll_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    /**
     * Only the latest alert dialog is used, so each call must follow the click that opened the
     * dialog it means to press.
     */
    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
