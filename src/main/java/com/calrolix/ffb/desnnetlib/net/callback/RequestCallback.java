/*
 * Lets the list-style request methods of BaseRequest take a ResponseCallback under a different
 * name.
 */
package com.calrolix.ffb.desnnetlib.net.callback;

public abstract class RequestCallback extends ResponseCallback {
}
