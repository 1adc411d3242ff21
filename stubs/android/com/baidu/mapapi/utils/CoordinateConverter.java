// Stand-in for the Baidu map SDK's CoordinateConverter. The stand-in map draws every position in the
// one coordinate system the server sends, so the conversion keeps the point as it is.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS, COMMON
    }

    private LatLng source;

    public CoordinateConverter from(CoordType type) {
        // Ignored here; the SDK converts from this type to BD-09.
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        source = latLng;
        return this;
    }

    public LatLng convert() {
        return source;
    }
}
