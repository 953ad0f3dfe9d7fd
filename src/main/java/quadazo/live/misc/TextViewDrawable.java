/*
 * A text view that fits its compound drawables into a fixed box whose size comes from custom XML
 * attributes, with width and height defaulting to the text's line height. The attribute
 * constructor reads these sizes and schedules the resize for just before the next draw through a
 * pre-draw listener that removes itself after one pass. In the layout editor it also resizes right
 * away. The one-argument constructor reads no attributes, so it schedules no resize.
 */
package quadazo.live.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import quadazo.live.R;

public class TextViewDrawable extends AppCompatTextView {

    /**
     * Pixel values from getDimension, set once in fixDrawable.
     */
    private float dHeight, dWidth, dMarginRight, dMarginTop;

    public TextViewDrawable(Context context) {
        super(context);
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        fixDrawable(context, attrs);
    }

    private void fixDrawable(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewDrawable, 0, 0);
        // Without the attribute, a 48px line height gives a 48px by 48px drawable.
        dHeight = a.getDimension(R.styleable.TextViewDrawable_drawableHeight, getLineHeight());
        dWidth = a.getDimension(R.styleable.TextViewDrawable_drawableWidth, getLineHeight());
        dMarginRight = a.getDimension(R.styleable.TextViewDrawable_drawableMarginRight, 0);
        dMarginTop = a.getDimension(R.styleable.TextViewDrawable_drawableMarginTop, 0);
        // The TypedArray is recycled only after all four values are read, and it must not be used
        // after this.
        a.recycle();

        fitCompoundDrawableToLineHeight();
        invalidate();

        // In the layout editor the resize is applied at once, on top of the pre-draw pass.
        if (isInEditMode())
            doFix();
    }

    private void doFix() {
        Drawable[] compoundDrawables = getCompoundDrawables();

        // Each non-null drawable gets the bounds (0, top margin, width, height plus top margin).
        // For example, height 40 and top margin 4 give top 4 and bottom 44, which shifts the
        // drawable down while keeping it 40 tall.
        for (Drawable d : compoundDrawables) {
            if (d != null)
                d.setBounds(0, (int) dMarginTop, (int) dWidth, (int) (dHeight + dMarginTop));
        }

        // setCompoundDrawables keeps the bounds set above rather than resetting them to intrinsic
        // sizes, and the array order is left, top, right, bottom.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    private void fitCompoundDrawableToLineHeight() {

        OnPreDraw.run(this, () -> doFix());
    }

    static class OnPreDraw {

        public static void run(final View view, final Runnable task) {
            view.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // When the observer is no longer alive the listener is not removed and
                            // the task is skipped. Returning true lets the draw go ahead.
                            if (!view.getViewTreeObserver().isAlive())
                                return true;
                            // The listener removes itself before running the task, so the task
                            // runs once per scheduling.
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            task.run();
                            return true;
                        }
                    });
        }

    }
}
