/*
 * Gives app tests one StandInServer per JVM. The static field and block run on first use of the
 * class, so any test touching TestServer has the server and tl.base.url ready before app code
 * runs. settle advances real time and the paused main looper together. call wraps a DAO request in
 * a NetTask and waits for its reply. logIn and logInOnDialogs reach a logged-in state, and page
 * finds a main-screen fragment.
 */
package com.lanvitor.thumbelina.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.UserModel;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Consumer;

import server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once for the test run, on a free port of 127.0.0.1, and points the
 * app at it through the tl.base.url setting.
 */
public final class TestServer {
    public static final StandInServer SERVER = StandInServer.start(0);

    static {
        // Set after SERVER is started because it needs the chosen port; app code must read the
        // property only after this class has loaded.
        System.setProperty("tl.base.url", SERVER.baseUrl());
    }

    private TestServer() {
    }

    public static String url() {
        return SERVER.baseUrl();
    }

    /**
     * Lets the app's worker threads and the main looper run for about the given time: replies
     * from the stand-in are posted to the main thread, and delayed posts come due.
     */
    public static void settle(long millis) {
        // Steps of 20 ms: each sleep lets worker threads progress in real time, then idleFor moves
        // the main looper's clock by the same amount so delayed posts come due. settle(50) runs
        // three steps, about 60 ms.
        for (long waited = 0; waited < millis; waited += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops early, so the interrupt is not lost.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs one request of the app's DAOs, waits for its reply and checks that it succeeded. */
    public static Response call(Consumer<NetTask> request) {
        // A one-element array, so the anonymous NetTask can store the reply from inside doInUI.
        final Response[] reply = new Response[1];
        request.accept(new NetTask(null) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                reply[0] = response;
            }
        });
        // Up to 250 rounds of settle(20), about 5 s; a missing or failed reply then fails the
        // assert.
        for (int i = 0; i < 250 && reply[0] == null; i++) {
            settle(20);
        }
        assertTrue(reply[0] != null && reply[0].isSuccess());
        return reply[0];
    }

    /**
     * Logs in through the app's UserDao with the code the stand-in printed, and keeps the user as
     * the app's account, as LoginStep2Dialog does.
     */
    public static void logIn(final String phone) {
        final UserDao users = IocContainer.getShare().get(UserDao.class);
        // Order matters: sendMessage makes the server issue the code that codeFor returns, login
        // needs that code, and getUserInfo runs on the session the login set up.
        call(task -> users.sendMessage(phone, task));
        call(task -> users.login(phone, SERVER.codeFor(phone), task));
        // The user is mapped from the data object of the info reply, set as the app's account,
        // then saved to preferences.
        TLApplication.setAccount(call(users::getUserInfo).modelFrom(UserModel.class, "data"));
        TLApplication.getAccount().savePreference();
    }

    /** Logs in on the login dialog on screen: the phone, then the SMS code the stand-in printed. */
    public static void logInOnDialogs(String phone) {
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        ((EditText) login.findViewById(R.id.user_phone_number)).setText(phone);
        login.findViewById(R.id.login_button).performClick();
        // Taken right after the click, so it is the code dialog the login dialog opened. settle
        // lets the code request finish before codeFor is read.
        Dialog step2 = ShadowDialog.getLatestDialog();
        settle(500);
        ((EditText) step2.findViewById(R.id.input_captcha)).setText(SERVER.codeFor(phone));
        step2.findViewById(R.id.login_button).performClick();
        settle(1500);
    }

    /** The main screen's page fragment of the given class. */
    public static <T extends Fragment> T page(Activity main, Class<T> type) {
        // The first fragment whose class is type or a subclass is returned; if none matches, the
        // test fails.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
