/*
 * Reports the phone's position once per request through one shared loader. init must run after
 * getInstance and before the first requestPhoneLocation, because init fetches the LocationManager
 * that the request uses. A cached fix is preferred, and a live single fix is asked for only when
 * none exists. Both paths deliver the result on the main thread.
 */
package com.calrolix.ffb.basemapdesn.loader;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The phone's own position through Android's location service.
 */
public class MapLoader {

    public interface MapCallback {
        /** Called on the main thread. */
        void onPhoneLocationChanged(Context context, Location location);
    }

    private static MapLoader instance;
    private Context context;
    private LocationManager locationManager;

    /** The one loader, working with the given context's application. */
    public static synchronized MapLoader getInstance(Context context) {
        if (instance == null) {
            instance = new MapLoader();
        }
        // Every call replaces the stored context with the application context, so the singleton
        // never holds an activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Gets the location service. */
    public MapLoader init() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return this;
    }

    /**
     * Stores the context exactly as given, unlike getInstance; an init called afterwards asks this
     * context for the location service.
     */
    public MapLoader setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * One fix of the phone: the newest last-known fix of the enabled providers, else the next fix of
     * the first enabled provider. Without the location permission nothing is reported.
     */
    public void requestPhoneLocation(final Context context, final MapCallback callback) {
        try {
            Location best = null;
            // Only enabled providers are checked, and the fix with the largest time wins: a gps
            // fix at 1000 ms loses to a network fix at 2000 ms.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                final Location found = best;
                // Posting keeps delivery on the main thread even when this method is called from
                // another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPhoneLocationChanged(context, found);
                    }
                });
            } else if (!locationManager.getProviders(true).isEmpty()) {
                // With no cached fix, this asks the first enabled provider for one new fix on the
                // main looper. If no provider is enabled, nothing is ever reported.
                locationManager.requestSingleUpdate(locationManager.getProviders(true).get(0), new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // The callback gets the context passed to requestPhoneLocation, not the
                        // loader's stored one.
                        callback.onPhoneLocationChanged(context, location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without location permission the calls throw SecurityException, which is only logged,
            // and the callback is never called.
            e.printStackTrace();
        }
    }
}
