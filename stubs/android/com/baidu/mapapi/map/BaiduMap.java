// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, the centre, the zoom, the map type and
// the click listeners in memory; its MapView draws them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private LatLng center = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private int mapType = 1;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * Takes a ready overlay and returns it, where the Baidu SDK takes OverlayOptions and builds
     * the Overlay itself; an overlay already on a map is first taken off it.
     */
    public <T extends Overlay> T addOverlay(T overlay) {
        overlay.remove();
        overlay.map = this;
        overlays.add(overlay);
        changed();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        changed();
    }

    /** The overlays in drawing order (a copy). */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        for (Overlay overlay : getOverlays()) {
            overlay.remove();
        }
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        changed();
    }

    public float getZoom() {
        return zoom;
    }

    /** Clamped to 3..21 as in the SDK. */
    public void setZoom(float zoom) {
        this.zoom = Math.max(3, Math.min(21, zoom));
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        changed();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void changed() {
        view.postInvalidate();
    }
}
