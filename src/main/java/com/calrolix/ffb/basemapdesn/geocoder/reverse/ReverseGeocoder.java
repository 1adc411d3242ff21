/*
 * Turns a latitude and longitude into one address string and a country code. It reports to the
 * listener exactly once per call, even when the lookup fails.
 */
package com.calrolix.ffb.basemapdesn.geocoder.reverse;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.calrolix.ffb.basemapdesn.listener.OnAddressListener;

import java.util.List;

/**
 * Address of a position through Android's Geocoder.
 */
public class ReverseGeocoder {

    /** The geocoder to ask; when unset, one for the caller's context. */
    public static Geocoder geocoder;

    /**
     * Looks up the address of lat/lng and hands it to the listener ("" when none is found). With
     * inBackground the lookup and the callback run on a worker thread, else on the caller's.
     */
    public static void getAddress(final Context context, final double lat, final double lng, boolean inBackground,
                                  final OnAddressListener listener) {
        Runnable lookup = new Runnable() {
            @Override
            public void run() {
                // These defaults are reported when nothing is found or the lookup throws: an empty
                // address and a null country code.
                String address = "";
                String code = null;
                try {
                    // Asks for at most one result. The shared geocoder is used when it is set;
                    // otherwise a new one is made for each call.
                    List<Address> list = (geocoder != null ? geocoder : new Geocoder(context)).getFromLocation(lat, lng, 1);
                    if (list != null && !list.isEmpty()) {
                        Address found = list.get(0);
                        StringBuilder text = new StringBuilder();
                        // Joins all address lines of the result with no separator, so lines "1
                        // Main St" and "Springfield" give "1 Main StSpringfield".
                        // getMaxAddressLineIndex is -1 when there are no lines, which leaves the
                        // address empty.
                        for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
                            text.append(found.getAddressLine(i));
                        }
                        address = text.toString();
                        code = found.getCountryCode();
                    }
                } catch (Exception e) {
                    // A failed lookup, for example when the geocoder service cannot be reached, is
                    // only logged; the listener still gets the defaults.
                    e.printStackTrace();
                }
                listener.onAddress(address, code);
            }
        };
        // With inBackground the listener runs on the new thread, so it must not touch views
        // directly. Otherwise the blocking lookup runs on the caller's thread.
        if (inBackground) {
            new Thread(lookup).start();
        } else {
            lookup.run();
        }
    }
}
