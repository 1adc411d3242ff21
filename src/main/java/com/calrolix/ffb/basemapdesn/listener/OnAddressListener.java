package com.calrolix.ffb.basemapdesn.listener;

/**
 * The address found for a position and its country code.
 */
public interface OnAddressListener {
    void onAddress(String address, String addressCode);
}
