/*
 * Checks TLCommenUtil's formatting of server time strings, and that isTimeOutOrNotNet tells a
 * failed connection from a reply that did arrive. The network test posts through NetProxy to two
 * local addresses. One is a port that was just freed, so nothing listens there. The other is an
 * in-process HttpServer that answers every request with a fixed JSON body carrying a code and a
 * message. post waits for NetTask.doInUI by idling Robolectric's main looper.
 */
package com.lanvitor.thumbelina.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TLCommenUtilTest {

    @Test
    public void timelineTimesAreFormattedFromTheServersTimes() {
        // The countdown to the next push: 1h 2m 3s.
        long dis = TLCommenUtil.getDisTimeLong("2015-06-01 11:02:03", "2015-06-01 10:00:00");
        // The first time minus the second: 1 h + 2 min + 3 s = 3600 + 120 + 3 = 3723 s = 3723000
        // ms, so the later time goes first.
        assertEquals(3723000L, dis);
        // Hours, minutes and seconds each come out padded to two digits.
        assertEquals("01:02:03", TLCommenUtil.getDisTimeFormat(dis));
        // With true only hour and minute are shown; with false (next line) month and day with
        // Chinese unit characters come first.
        assertEquals("09:05", TLCommenUtil.getMessageTimeString("2015-06-01 09:05:00", true));
        assertEquals("06月01日 09:05", TLCommenUtil.getMessageTimeString("2015-06-01 09:05:00", false));
        assertEquals("06月01日 18:00截止", TLCommenUtil.getDateLineFormat("2015-06-01 18:00:00"));
    }

    @Test
    public void onlyANetworkFailureCountsAsNoNet() throws Exception {
        // Binding port 0 gets a free port from the OS. Closing it at once leaves a port where a
        // connection is refused.
        ServerSocket free = new ServerSocket(0);
        int closedPort = free.getLocalPort();
        free.close();
        // Port 0 again lets the OS pick. The handler sends the exact body length in the headers
        // before writing the body and closing the exchange.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"code\":\"100003\",\"msg\":\"未登录\",\"data\":{}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // A refused connection must count as no network; the server's reply on the next line
            // must not, whatever code it carries.
            assertTrue(TLCommenUtil.isTimeOutOrNotNet(post("http://127.0.0.1:" + closedPort + "/a.json")));
            assertFalse(TLCommenUtil.isTimeOutOrNotNet(
                    post("http://127.0.0.1:" + server.getAddress().getPort() + "/a.json")));
        } finally {
            // In finally so that the server stops at once even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Posts to url through NetProxy and returns the first Response given to doInUI. It waits up to
     * 200 × 50 ms, about 10 s, idling the main looper so the UI callback can run. replies.get(0)
     * throws if nothing came.
     */
    private static Response post(String url) throws InterruptedException {
        final List<Response> replies = new ArrayList<Response>();
        new NetProxy(url).doPost(new NetTask(null) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                replies.add(response);
            }
        });
        for (int i = 0; i < 200 && replies.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.get(0);
    }
}
