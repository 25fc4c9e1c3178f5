package com.lanvitor.thumbelina.app;

import android.os.Looper;

import java.time.Duration;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once for the test run, on a free port of 127.0.0.1, and points the
 * app at it through the tl.base.url setting.
 */
public final class TestServer {
    public static final StandInServer SERVER = StandInServer.start(0);

    static {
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
        for (long waited = 0; waited < millis; waited += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
