/*
 * Receives a request's outcome.
 */
package com.calrolix.ffb.desnnetlib.net.callback;

import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;

/**
 * Raw answer of a request, called on the main thread. The library reports failures through onError,
 * which forwards to onFailure.
 */
public abstract class ResponseCallback {

    public abstract void onResponse(String body);

    public void onError(NetworkReasonEnums reason, String msg) {
        // Subclasses can override onFailure alone; a subclass that overrides onError instead
        // bypasses onFailure.
        onFailure(reason, msg);
    }

    public void onFailure(NetworkReasonEnums reason, String msg) {
    }
}
