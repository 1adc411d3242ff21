/*
 * Declares the callback through which a looked-up address reaches the view that asked for it.
 */
package com.calrolix.ffb.basemapdesn.callback;

import android.widget.TextView;

/**
 * The address found for a position, with the TextView it was asked for; may be called off the UI thread.
 */
public interface AddressCallback {
    void onAddress(String address, TextView textView);
}
