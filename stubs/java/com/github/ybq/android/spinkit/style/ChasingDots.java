/*
 * Replacement for Android-SpinKit's ChasingDots style (not served): two dots on opposite sides of
 * a turning circle, each swelling and shrinking in turn.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class ChasingDots extends Sprite {

    @Override
    protected void draw(Canvas canvas, Rect bounds, float phase) {
        float size = Math.min(bounds.width(), bounds.height());
        float dotRadius = size * 0.3f;
        float orbit = size / 2f - dotRadius;
        float scale = (float) Math.abs(Math.sin(Math.PI * phase * 2));
        canvas.save();
        canvas.rotate(360 * phase, bounds.exactCenterX(), bounds.exactCenterY());
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY() - orbit, dotRadius * scale, mPaint);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY() + orbit, dotRadius * (1 - scale), mPaint);
        canvas.restore();
    }
}
