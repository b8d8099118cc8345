/*
 * Draws a red cross, made of a full-width horizontal line through the middle and an 80-pixel
 * vertical tick at the centre, and shifts the whole view sideways by a pixel offset.
 * RectControlListener is only declared here.
 */
package com.lordavia.camerarange.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The aiming cross over the preview, moved sideways with the device's tilt.
 */
public class RectControlView2 extends View {
    private final Paint paint = new Paint();

    public interface RectControlListener {
        void onRectChanged(float tiltAngle, Bitmap rectCaptureBmp);
    }

    public RectControlView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
    }

    /** Moves the cross by pianyix pixels from the centre; the view redraws itself. */
    public void setPianyix(int pianyix) {
        // Translation changes where the already drawn view is placed, without a new layout or
        // onDraw; e.g. 70 puts the tick 70 px right of centre.
        setTranslationX(pianyix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
        // The tick runs from 40 px above to 40 px below the centre line.
        canvas.drawLine(x, y - 40, x, y + 40, paint);
    }
}
