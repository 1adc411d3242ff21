/*
 * Holds the map and context that the map wrappers share, plus two operations they both use.
 * addMarker renders a drawable resource into a bitmap icon and attaches a MarkerDataEntity to the
 * marker it creates. requestLocation turns a platform Location into a BDLocation for the listener.
 * Subclasses must set context and call bindMap before adding markers.
 */
package com.example.BaiduMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.ffb.basemapdesn.loader.MapLoader;

import java.util.HashMap;

/**
 * What the Baidu map wrappers share: the map, markers that carry their data, the phone's position.
 */
public class BaseBaiduMaps {

    public interface LocationListener {
        void onLocationReceived(BDLocation location);
    }

    public interface MapReadyListener {
        void onMapReady();
    }

    public interface MarkerQueryListener {
        void onMarkersQueried(HashMap<String, Marker> markers);
    }

    protected Context context;
    protected BaiduMap baiduMap;

    /**
     * Every other map call goes through baiduMap, so this must run before any marker, circle or
     * centring call.
     */
    protected void bindMap(MapView view, float zoom) {
        baiduMap = view.getMap();
        baiduMap.setZoom(zoom);
    }

    /**
     * A marker at the entity's position with the drawable as icon; the entity rides in its bundle as
     * "markerDataEntity". With moveTo the map centres on it.
     */
    public Marker addMarker(MarkerDataEntity entity, boolean moveTo, int iconRes) {
        Drawable drawable = context.getResources().getDrawable(iconRes);
        // Drawables with no intrinsic size report -1 and are drawn at 48 by 48 pixels instead.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        // The drawable is painted into the bitmap at those bounds, so the icon is a fixed-size
        // raster of it.
        drawable.draw(new Canvas(bitmap));
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();

        Marker marker = baiduMap.addOverlay(new Marker(new LatLng(entity.getLat(), entity.getLng()), icon));
        Bundle bundle = new Bundle();
        // This key must match the one BaiduMapHelper.showBottom reads and BaiduMapController.show
        // rewrites when the moving marker steps.
        bundle.putSerializable("markerDataEntity", entity);
        marker.setExtraInfo(bundle);
        if (moveTo) {
            baiduMap.setCenter(marker.getPosition());
        }
        return marker;
    }

    /** One fix of the phone's position, reported on the main thread. */
    public void requestLocation(final LocationListener listener) {
        MapLoader.getInstance(context).init().requestPhoneLocation(context, new MapLoader.MapCallback() {
            @Override
            public void onPhoneLocationChanged(Context context, Location location) {
                // Only latitude and longitude are carried over; every other field of the fix is
                // left at its BDLocation default.
                BDLocation bdLocation = new BDLocation();
                bdLocation.setLatitude(location.getLatitude());
                bdLocation.setLongitude(location.getLongitude());
                listener.onLocationReceived(bdLocation);
            }
        });
    }
}
