/*
 * Runs a two-stage splash animation inside a holder view. init starts a fade on the animated
 * object, and run is meant to be posted later. run stops the fade, hides the two texts, swaps in
 * the inner logo at its natural size and plays a zoom while the whole holder fades out over one
 * second.
 */
package quadazo.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashRunnable implements Runnable {

    View holder;
    Context context;

    SplashRunnable (Context context, View splashHolder) {
        holder = splashHolder;
        this.context = context;
    }

    public SplashRunnable init() {
        View animObject = holder.findViewById(R.id.splash_anim_object);
        animObject.startAnimation(AnimationUtils.loadAnimation(context, R.anim.splash_fade));

        // Returning this lets construction, init and posting be chained in one expression.
        return this;
    }

    @Override
    public void run() {
        View animObject = holder.findViewById(R.id.splash_anim_object);
        animObject.clearAnimation();
        holder.findViewById(R.id.splash_text).setVisibility(View.GONE);
        holder.findViewById(R.id.splash_text_version).setVisibility(View.GONE);
        ImageView img = (ImageView) animObject.findViewById(R.id.splash_img);
        ViewGroup.LayoutParams p = img.getLayoutParams();

        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        img.setLayoutParams(p);
        img.setImageResource(R.drawable.logo_inner);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.splash_zoom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the zoom ends the holder is set to GONE, so the transparent view no longer
                // takes layout space or touches.
                holder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animObject.startAnimation(anim);
        holder.animate().alpha(0.0f).setDuration(1000).start();
    }
}
