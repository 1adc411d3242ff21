/*
 * Declares the two outcomes performRequest delivers: a raw body, or a failure reason with a
 * message.
 */
package com.calrolix.ffb.desnnetlib.service.callback;

import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;

/**
 * What BaseRequest.performRequest reports to, on the main thread.
 */
public interface RequestCallback {

    void onResponse(String body);

    void onError(NetworkReasonEnums reason, String msg);
}
