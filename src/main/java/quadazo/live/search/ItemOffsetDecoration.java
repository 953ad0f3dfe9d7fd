/*
 * Gives every RecyclerView item zero offsets by emptying the rect before deferring to the base
 * getItemOffsets.
 */
package quadazo.live.search;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.setEmpty();
        super.getItemOffsets(outRect, view, parent, state);
    }
}
