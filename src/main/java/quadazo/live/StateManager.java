/*
 * A stack of MapActivity screen states in which push and pop log each state, with helpers that
 * test only the top state.
 */
package quadazo.live;

import android.util.Log;

import java.util.ArrayDeque;

public class StateManager <T> extends ArrayDeque<T> {
    public T current () {
        // peek returns null on an empty stack, so both helper checks then return false.
        return peek();
    }

    public boolean isSearchingSourceOrDest () {
        T top = peek();

        return top == MapActivity.State.SEARCH_DEST
                || top == MapActivity.State.SEARCH_SOURCE;
    }

    @Override
    public void push(T t) {
        Log.e("LL", "PUSH: "+t.toString());
        super.push(t);
    }

    @Override
    public T pop() {
        T x = super.pop();
        Log.e("LL", "POP: "+x.toString());
        return x;
    }

    public boolean canOpenPOIDetails() {
        T top = peek();

        return top == MapActivity.State.POI_DETAILS
                || top == MapActivity.State.NEARBY_LIST
                || top == MapActivity.State.HOME;
    }
}
