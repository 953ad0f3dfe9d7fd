/*
 * Replacement for material-menu's MaterialMenuDrawable (not served): three lines drawn as a burger
 * or, folded together, as a back arrow, with an animated change between the two.
 */
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /**
     * This stub has only two states; the library's IconState also includes X and CHECK.
     */
    public enum IconState {
        BURGER, ARROW
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconState mIconState = IconState.BURGER;
    private float mTransformation;
    private int mTransformationDuration = 800;
    private ValueAnimator mAnimator;

    /**
     * This constructor is package-private and takes only a colour, while the library's public
     * constructors also take a Context and a stroke.
     */
    MaterialMenuDrawable(int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    IconState getIconState() {
        return mIconState;
    }

    void setTransformationDuration(int duration) {
        mTransformationDuration = duration;
    }

    void animateIconState(IconState state) {
        mIconState = state;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mTransformation, state == IconState.ARROW ? 1f : 0f);
        mAnimator.setDuration(mTransformationDuration);
        mAnimator.addUpdateListener(animation -> {
            mTransformation = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        mAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        float half = size * 0.3f;
        float gap = size * 0.2f;
        float t = mTransformation;
        mPaint.setStrokeWidth(size / 12f);
        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        canvas.drawLine(-half, 0, half, 0, mPaint);
        for (int side = -1; side <= 1; side += 2) {
            canvas.drawLine(-half, side * gap * (1 - t), half - half * t, side * (gap + (half - gap) * t),
                    mPaint);
        }
        canvas.restore();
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
