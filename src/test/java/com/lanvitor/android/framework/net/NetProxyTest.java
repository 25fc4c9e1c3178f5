/*
 * Runs NetProxy over real HTTP against a local StandInServer, with the app's base URL pointed at
 * it and cookies cleared before each test. Each request is given a Reply task. The reply arrives
 * later on the main thread, so await sleeps and idles Robolectric's paused main looper until
 * doInUI has run. The tests cover async DAO lists, the session cookie across login and logout,
 * cancellation, a refused connection and the progress dialog of doPostInDialog.
 */
package com.lanvitor.android.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Looper;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.thumbelina.app.TLConstant;
import com.lanvitor.thumbelina.app.dao.CarListDao;
import com.lanvitor.thumbelina.app.model.CarModel;
import com.lanvitor.thumbelina.app.utils.net.TLHttpCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetProxyTest {

    /** Keeps the reply and the thread it came on. */
    static class Reply extends NetTask {
        /**
         * thread records which thread doInUI ran on, so the DAO test can compare it with the main
         * looper's thread.
         */
        Response response;
        Thread thread;
        boolean cancelled;

        /**
         * The context is null for plain requests; only the doPostInDialog test passes a real
         * Activity, which the progress dialog needs.
         */
        Reply(android.content.Context context) {
            super(context);
        }

        @Override
        public void doInUI(Response response, Integer transfer) {
            this.response = response;
            thread = Thread.currentThread();
        }

        @Override
        public void onCancelled() {
            cancelled = true;
        }
    }

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        // start(0) lets the server pick a free port. Pointing BASE_URL_MAIN at it makes requests
        // built from that base, such as the DAO's, reach this server.
        TLHttpCenter.BASE_URL_MAIN = server.baseUrl();
        IocContainer.getShare().initApplication((Application) RuntimeEnvironment.getApplication());
        // NetProxy keeps cookies at class level across tests, so clearing them keeps the login
        // test from seeing an earlier session.
        NetProxy.clearCookies();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 1000 times at 10 ms, about 10 s. It idles the main looper each round so posted
     * replies can run, and returns null if none came.
     */
    private static Response await(Reply reply) throws InterruptedException {
        for (int i = 0; i < 1000 && reply.response == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply.response;
    }

    /**
     * keyValues is read in pairs, key then value, each added as a request parameter.
     */
    private Response post(String path, String... keyValues) throws InterruptedException {
        NetProxy proxy = new NetProxy(server.baseUrl() + path);
        for (int i = 0; i < keyValues.length; i += 2) {
            proxy.addParam(keyValues[i], keyValues[i + 1]);
        }
        Reply reply = new Reply(null);
        proxy.doPost(reply);
        return await(reply);
    }

    @Test
    public void daoListComesLaterOnTheMainThreadWithParsedCars() throws Exception {
        Reply reply = new Reply(null);
        IocContainer.getShare().get(CarListDao.class).carAllListAsync(reply, 1, 5, 1, null, null, null, null, null);
        // Still null right after the call, which shows the reply is not delivered synchronously.
        assertNull(reply.response);

        Response response = await(reply);

        assertSame(Looper.getMainLooper().getThread(), reply.thread);
        assertTrue(response.isSuccess());
        // data.page.items is a dotted path into the JSON reply, and each item there is mapped to a
        // CarModel.
        assertFalse(response.listFrom(CarModel.class, "data.page.items").isEmpty());
        assertNotNull(response.listFrom(CarModel.class, "data.page.items").get(0).getId());
    }

    @Test
    public void loginSessionCookieIsKeptUntilLogout() throws Exception {
        String phone = "13800000001";
        // sendMessage makes the server issue a code for the phone, which codeFor then returns for
        // the login request.
        post("app/thumbelina/userAction/sendMessage.json", "phone", phone);
        assertTrue(post("app/thumbelina/userAction/login.json", "phone", phone,
                "checkcode", server.codeFor(phone)).isSuccess());
        // NetProxy keeps the login reply's session cookie and sends it on later requests; isLogin
        // relies on that until logout ends the session.
        assertEquals("JSESSIONID", NetProxy.getCookies().get(0).getName());

        assertTrue(post("app/thumbelina/userAction/isLogin.json").modelFrom(boolean.class, "data.islogin"));
        post("app/thumbelina/userAction/logout.json");
        assertFalse(post("app/thumbelina/userAction/isLogin.json").modelFrom(boolean.class, "data.islogin"));
    }

    @Test
    public void cancelledRequestGetsOnCancelledAndNoReply() throws Exception {
        NetProxy proxy = new NetProxy(server.baseUrl() + "app/thumbelina/carListAction/list.json");
        Reply reply = new Reply(null);
        proxy.doGet(reply);
        // Cancelling right after doGet calls onCancelled at once. The 300 ms wait and the idle
        // then show that no late reply reaches doInUI.
        proxy.cancel(true);
        assertTrue(reply.cancelled);

        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reply.response);
    }

    @Test
    public void refusedConnectionGivesTheNetworkErrorCode() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a local port with nothing listening, so the
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Reply reply = new Reply(null);
        new NetProxy("http://127.0.0.1:" + port + "/pages/x.json").doPost(reply);

        Response response = await(reply);

        // A transport failure still yields a Response, carrying the app's network error code
        // instead of a server code.
        assertEquals(TLConstant.CODE_ERR_NETWOEK, response.getCode());
        assertFalse(response.isSuccess());
    }

    @Test
    public void postInDialogShowsProgressOverTheActivityUntilTheReply() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Reply reply = new Reply(activity);
        new NetProxy(server.baseUrl() + "app/thumbelina/carListAction/listExistBrands.json").doPostInDialog(reply);
        // The dialog is already showing when doPostInDialog returns, before any reply.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        await(reply);

        // Awaiting lets doInUI run, and the dialog must be dismissed by then.
        assertFalse(dialog.isShowing());
    }
}
