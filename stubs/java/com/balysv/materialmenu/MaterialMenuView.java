/*
 * Replacement for material-menu's MaterialMenuView (not served): a 48dp view drawing a
 * MaterialMenuDrawable in the grey of Material icons on light backgrounds. getIconState() answers
 * the state last asked for, also while the change is still animating.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View {
    private final MaterialMenuDrawable mDrawable = new MaterialMenuDrawable(0x8A000000);

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int minSize = Math.round(48 * getResources().getDisplayMetrics().density);
        setMinimumWidth(minSize);
        setMinimumHeight(minSize);
        mDrawable.setCallback(this);
    }

    public MaterialMenuDrawable.IconState getIconState() {
        return mDrawable.getIconState();
    }

    public void setTransformationDuration(int duration) {
        mDrawable.setTransformationDuration(duration);
    }

    public void animateIconState(MaterialMenuDrawable.IconState state) {
        mDrawable.animateIconState(state);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDrawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDrawable.draw(canvas);
    }
}
