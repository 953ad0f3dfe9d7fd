/*
 * Replacement for Android-SpinKit's DoubleBounce style (not served): two translucent circles
 * growing and shrinking in turn.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class DoubleBounce extends Sprite {

    @Override
    protected void draw(Canvas canvas, Rect bounds, float phase) {
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float scale = (float) Math.abs(Math.sin(Math.PI * phase));
        int alpha = mPaint.getAlpha();
        mPaint.setAlpha(alpha * 3 / 5);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * scale, mPaint);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * (1 - scale), mPaint);
        mPaint.setAlpha(alpha);
    }
}
