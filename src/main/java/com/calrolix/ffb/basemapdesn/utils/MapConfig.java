/*
 * Holds the process-wide map choice and reads the device id.
 */
package com.calrolix.ffb.basemapdesn.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The map the app uses: one current type, Baidu unless a run sets Google.
 */
public class MapConfig {
    public static final String googleMapType = "GOOGLE";
    public static final String BAIDU_MAP = "BAIDU";

    /** The current map type: picks the main screen and its sub-screens, and is sent to the server. */
    public static String mapType = BAIDU_MAP;

    /** The phone's id (Android id). */
    public static String getDeviceId(Context context) {
        // Reads the ANDROID_ID value from secure settings through the context's content resolver;
        // reading it needs no permission.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
