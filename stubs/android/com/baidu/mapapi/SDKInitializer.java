// Stand-in for the Baidu map SDK's SDKInitializer: the real one loads the native map engine; this renderer needs none.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
