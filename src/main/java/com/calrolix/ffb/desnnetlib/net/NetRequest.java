/*
 * Gives callers a NetworkCallback under this class's name, with all behaviour inherited unchanged.
 */
package com.calrolix.ffb.desnnetlib.net;

public class NetRequest {

    public static abstract class NetworkCallback extends NetCallback.NetworkCallback {
    }
}
