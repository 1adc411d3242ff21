// Stand-in for material-menu (com.balysv.materialmenu, not served): a menu icon drawn as three bars that
// turn into a back arrow as the transformation offset goes from 0 to 1, and back to bars from 1 to 2.
package com.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {
    public enum Stroke {
        THIN(2);

        final int width;

        Stroke(int width) {
            this.width = width;
        }
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offset;

    MaterialMenuDrawable(int color, Stroke stroke, float density) {
        paint.setColor(color);
        paint.setStrokeWidth(stroke.width * density);
    }

    void setTransformationOffset(float value) {
        offset = value;
        invalidateSelf();
    }

    float getTransformationOffset() {
        return offset;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Only the burger-to-arrow morph is drawn; the library's other states, such as the X and
        // the check, have no shapes here.
        float arrow = offset <= 1 ? offset : 2 - offset;
        float left = b.left + b.width() / 5f;
        float right = b.right - b.width() / 5f;
        float midY = b.exactCenterY();
        float gap = b.height() / 5f;
        float barLength = (right - left) * (1 - arrow / 2);
        canvas.drawLine(left, midY, right, midY, paint);
        // The outer bars swing round the left end by up to 45 degrees and shorten into the arrow's head.
        for (int side = -1; side <= 1; side += 2) {
            canvas.save();
            canvas.translate(left, midY + side * gap * (1 - arrow));
            canvas.rotate(side * 45 * arrow);
            canvas.drawLine(0, 0, barLength, 0, paint);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
