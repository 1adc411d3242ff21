// Stand-in for the Baidu map SDK's Marker: an icon at a position, its bottom centre on the point.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;

    /**
     * Built directly here, whereas the SDK's markers come from MarkerOptions passed to addOverlay.
     */
    public Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    boolean contains(MapView view, float x, float y) {
        PointF p = view.toScreen(position);
        int w = icon.getBitmap().getWidth(), h = icon.getBitmap().getHeight();
        return x >= p.x - w / 2f && x <= p.x + w / 2f && y >= p.y - h && y <= p.y;
    }

    @Override
    void draw(Canvas canvas, MapView view, Paint paint) {
        Bitmap bitmap = icon.getBitmap();
        if (bitmap.isRecycled()) {
            return;
        }
        PointF p = view.toScreen(position);
        canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), paint);
    }
}
