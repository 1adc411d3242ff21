/*
 * Offers startup code an init hook for the intercom socket; the class holds no state and does
 * nothing.
 */
package com.example.DXSocketLib;

import android.content.Context;

/**
 * Socket client of the intercom server. Pushes reach the app through com.zg118.service.XNService, and
 * nothing in the app sends through this client, so init opens no connection.
 */
public class SocketClient {
    public static void init(Context context) {
    }
}
