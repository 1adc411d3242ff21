/*
 * Lists the reasons a request can fail, as passed to the failure callbacks.
 */
package com.calrolix.ffb.desnnetlib.net;

public enum NetworkReasonEnums {
    /** The server answered success:false. */
    RETURNFALSE,
    /** The answer could not be parsed. */
    DATA_ERROR,
    NODATA,
    /** Login refused: wrong user name or password. */
    PWDERR,
    /** No answer: connection failed, timed out or HTTP status other than 200. */
    NET_ERROR
}
