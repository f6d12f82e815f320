/*
 * Draws one anti-aliased filled circle in a fixed colour, centred in the drawable's bounds with a
 * radius of half the shorter side. For example, bounds of 100 by 60 give a radius of 30. Alpha and
 * colour filter changes go to the shared Paint and trigger a redraw.
 */
package com.ixrovel.themelibrary;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A round swatch filled with one colour.
 */
public class ColorSwatchDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSwatchDrawable(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the circle stay transparent and the
        // alpha can be lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
