/*
 * Runs LocationUtil.getCity under Robolectric and checks what it delivers when it gets no location
 * fix. The result must be the string "null", and it must be delivered on the main thread.
 */
package com.lanvitor.thumbelina.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {

    @Test
    public void noFixAnswersTheNullCityOnTheMainThread() throws Exception {
        // Final lists let the anonymous listener record its answer and calling thread for the
        // assertions below.
        final List<String> cities = new ArrayList<String>();
        final List<Thread> threads = new ArrayList<Thread>();
        LocationUtil.getCity(new LocationUtil.GetCityListener() {
            @Override
            public void onGetCity(String city) {
                cities.add(city);
                threads.add(Thread.currentThread());
            }
        });
        // Polls up to 100 times at 50 ms, about 5 s in all. Each pass idles the main looper so
        // that a callback posted there can run. If no city arrives in time, cities.get(0) throws
        // instead of failing an assertion.
        for (int i = 0; i < 100 && cities.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // CarFragment takes "null" as a failed location and asks for a manual choice.
        assertEquals("null", cities.get(0));
        // Comparing threads proves the answer was delivered on the main looper, not called
        // straight from a worker thread.
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
