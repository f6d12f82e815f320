/*
 * Custom view that draws one circle centred in its bounds: filled blue when checked, a white ring
 * otherwise. setChecked redraws it.
 */
package com.ixrovel.photosgallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round selection mark: a filled circle when checked, a ring when not.
 */
public class CheckView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public CheckView(Context context) {
        super(context);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Leaves 2 px inside the smaller side so the 3 px stroke, which straddles the circle's
        // edge, is not clipped; a 48 px view gets radius 22.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2;
        paint.setStrokeWidth(3);
        // The one Paint is reused, so colour and style are set on every draw.
        paint.setColor(checked ? Color.rgb(33, 150, 243) : Color.WHITE);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
