/*
 * Inherits all sending from BaseRequest unchanged; only a constructor is defined here.
 */
package com.calrolix.ffb.desnnetlib.net;

import android.content.Context;

/**
 * A request without the app's relogin: relative URLs go to the library's default base, and the
 * token is the last one the app used.
 */
public class HttpRequest extends BaseRequest {

    public HttpRequest(Context context) {
        super(context);
    }
}
