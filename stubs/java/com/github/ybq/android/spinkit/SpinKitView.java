/*
 * Replacement for Android-SpinKit's SpinKitView (not served): a ProgressBar showing a style
 * drawable, DoubleBounce until another is set. ProgressBar animates it through its level.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new DoubleBounce());
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        super.setIndeterminateDrawable(d);
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }
}
