/*
 * Shares one UserInfo between the code that opens the plug-in screen and that screen, through a
 * static field; init does nothing.
 */
package com.calrolix.dynamicload.internal;

import android.content.Context;

import com.calrolix.dynamicload.entity.UserInfo;

/**
 * Holder of the command plug-in: callers set userInfo, then start the plug-in's screen, which reads it.
 */
public class DynamicLoadManager {
    public static UserInfo userInfo;

    /** The plug-in's screen is compiled into the app, so there is nothing to load. */
    public static void init(Context context) {
    }
}
