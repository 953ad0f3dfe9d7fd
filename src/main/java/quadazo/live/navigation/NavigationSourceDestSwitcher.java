package quadazo.live.navigation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import quadazo.live.R;

/**
 * Swaps the source and destination rows of the route planner. The labels change places at once, so
 * R.id.map_dir_src keeps naming the source; then each row slides from the other's place to its own.
 */
public class NavigationSourceDestSwitcher {
    private final View mSourceHolder;
    private final View mDestHolder;
    private final long mDuration;

    public NavigationSourceDestSwitcher(Context context, View sourceHolder, View destHolder) {
        mSourceHolder = sourceHolder;
        mDestHolder = destHolder;
        mDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    /**
     * Stops a running swap and puts both rows back in their places.
     */
    public void reset() {
        mSourceHolder.animate().cancel();
        mDestHolder.animate().cancel();
        mSourceHolder.setTranslationY(0);
        mDestHolder.setTranslationY(0);
    }

    public void doSwap() {
        reset();

        TextView src = mSourceHolder.getRootView().findViewById(R.id.map_dir_src);
        TextView dest = mDestHolder.getRootView().findViewById(R.id.map_dir_dest);
        CharSequence srcText = src.getText();
        src.setText(dest.getText());
        dest.setText(srcText);

        float distance = mDestHolder.getY() - mSourceHolder.getY();
        mSourceHolder.setTranslationY(distance);
        mDestHolder.setTranslationY(-distance);
        mSourceHolder.animate().translationY(0).setDuration(mDuration).start();
        mDestHolder.animate().translationY(0).setDuration(mDuration).start();
    }
}
