// Stand-in for the Baidu map SDK's MapView: a FrameLayout that draws its BaiduMap's overlays plainly on
// a blank background (no tiles), centred on the map's centre at its zoom, and turns a tap into a
// marker click or a map click with the tapped position.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    private double pixelsPerDegree() {
        // Latitude and longitude are scaled alike, a flat projection unlike the SDK's Mercator
        // map; at zoom 12 a degree is 256 × 4096 / 360 ≈ 2913 pixels.
        return 256 * Math.pow(2, map.getZoom()) / 360;
    }

    PointF toScreen(LatLng point) {
        LatLng c = map.getCenter();
        double s = pixelsPerDegree();
        return new PointF((float) (getWidth() / 2f + (point.longitude - c.longitude) * s),
                (float) (getHeight() / 2f - (point.latitude - c.latitude) * s));
    }

    LatLng fromScreen(float x, float y) {
        LatLng c = map.getCenter();
        double s = pixelsPerDegree();
        return new LatLng(c.latitude - (y - getHeight() / 2f) / s, c.longitude + (x - getWidth() / 2f) / s);
    }

    float metresToPixels(int metres) {
        return (float) (metres / 111320d * pixelsPerDegree());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == 2 ? 0xFF33403A : 0xFFEDEAE2);
        for (Overlay overlay : map.getOverlays()) {
            if (overlay.isVisible()) {
                overlay.draw(canvas, this, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled; a drag or pinch neither pans nor zooms, as it does in the SDK's
        // MapView.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                tap(event.getX(), event.getY());
            }
        }
        return true;
    }

    private void tap(float x, float y) {
        List<Overlay> overlays = map.getOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && overlay.isVisible() && ((Marker) overlay).contains(this, x, y)) {
                if (map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(fromScreen(x, y));
        }
    }
}
