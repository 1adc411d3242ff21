/*
 * Offers startup code an empty init hook for socket settings, keeping no state.
 */
package com.example.DXSocketLib.config;

import android.content.Context;

/**
 * Settings of the intercom socket client. The client opens no connection (see SocketClient), so there is
 * nothing to set up.
 */
public class SocketConfig {
    public static void init(Context context) {
    }
}
