/*
 * Replacement for Android-SpinKit's Sprite (not served): a drawable whose animation phase is its
 * level (0..10000), which ProgressBar steps while it spins. White, like the library's default.
 */
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class Sprite extends Drawable {
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected Sprite() {
        mPaint.setColor(0xFFFFFFFF);
    }

    protected abstract void draw(Canvas canvas, Rect bounds, float phase);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (!bounds.isEmpty()) {
            draw(canvas, bounds, getLevel() / 10000f);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
