// Stand-in for the Baidu map SDK's BitmapDescriptorFactory. Like the SDK it keeps its own copy, so the
// caller may recycle the bitmap it passed.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
