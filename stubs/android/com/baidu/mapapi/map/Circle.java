// Stand-in for the Baidu map SDK's Circle: a circle of a radius in metres around a centre.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {
    private final LatLng center;
    private final int radius;

    public Circle(LatLng center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    void draw(Canvas canvas, MapView view, Paint paint) {
        PointF p = view.toScreen(center);
        float r = view.metresToPixels(radius);
        paint.setStyle(Paint.Style.FILL);
        // Fixed colours here, where the SDK's Circle uses the fill and stroke set on it.
        paint.setColor(0x330088FF);
        canvas.drawCircle(p.x, p.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0xFF0088FF);
        canvas.drawCircle(p.x, p.y, r, paint);
    }
}
