/*
 * Finds the device's city without asking for a fresh fix. It takes the most recent cached location
 * across the enabled providers, reverse-geocodes it to one address and returns that address's
 * locality. Each call runs on its own new thread. The result is posted to the main looper whether
 * the lookup succeeds, finds nothing or throws.
 */
package com.lanvitor.thumbelina.app.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.lanvitor.thumbelina.app.TLApplication;

import java.util.List;
import java.util.Locale;

/**
 * 定位工具类: the city the device is in, from the newest last known location of the enabled
 * providers, named by the Geocoder.
 */
public class LocationUtil {

    public interface GetCityListener {
        /**
         * Called on the main thread with the city name, or the string "null" when there is no
         * fix or no name for it.
         */
        void onGetCity(String city);
    }

    /**
     * Looks up the city on a worker thread, since the Geocoder may ask the network.
     */
    public static void getCity(final GetCityListener listener) {
        // Created on the caller's thread but bound to the main looper, so getCity may be called
        // from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = "null";
                try {
                    Context context = TLApplication.getTlApplicationContext();
                    LocationManager locationManager = (LocationManager) context
                            .getSystemService(Context.LOCATION_SERVICE);
                    Location location = null;
                    // getProviders(true) lists only enabled providers; the loop keeps the fix with
                    // the latest timestamp, so a newer network fix beats an older GPS one.
                    for (String provider : locationManager.getProviders(true)) {
                        Location last = locationManager.getLastKnownLocation(provider);
                        if (last != null && (location == null || last.getTime() > location.getTime())) {
                            location = last;
                        }
                    }
                    if (location != null) {
                        // Locale.CHINA asks for Chinese place names; maxResults 1 keeps only the
                        // best match.
                        List<Address> addresses = new Geocoder(context, Locale.CHINA)
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0
                                && addresses.get(0).getLocality() != null) {
                            city = addresses.get(0).getLocality();
                        }
                    }
                } catch (Exception e) {
                    // No permission, no location service or no geocoder: no fix.
                    e.printStackTrace();
                }
                // A final copy, so the inner Runnable can capture it.
                final String result = city;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetCity(result);
                    }
                });
            }
        }).start();
    }
}
