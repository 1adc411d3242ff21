/*
 * Adapts the list callback into two optional hooks.
 */
package com.calrolix.ffb.desnnetlib.net.callback;

import java.util.List;

/**
 * A NetCallback that hands a list to onSuccessList and also takes a single result (a downloader's saved path).
 */
public abstract class NetCallback implements com.calrolix.ffb.desnnetlib.net.NetCallback {

    @Override
    public void onSuccess(List records) {
        // Lists arriving through the interface go to onSuccessList; onSuccess(Object) is a
        // separate overload that this class never calls itself.
        onSuccessList(records);
    }

    public void onSuccessList(List records) {
    }

    public void onSuccess(Object data) {
    }
}
