package quadazo.live.search;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;

/**
 * Calls the one-argument onTextChanged with the latest text, passing it through at once when
 * changes are spaced out and holding it back while typing is rapid.
 */
public abstract class DelayedTextWatcher implements TextWatcher {

    private long lastCalled =  System.currentTimeMillis();
    private Timer timer;

    private CharSequence lastQuery = null;

    final Runnable runnable = () -> {
        onTextChanged(lastQuery);
        lastCalled = System.currentTimeMillis();
    };

    private int delayMillis;

    private final Handler mHandler;


    public DelayedTextWatcher(int delayMillis) {
        this.delayMillis = delayMillis;
        // The no-argument Handler binds to the calling thread's Looper, so the deferred callback
        // runs on the thread that built this watcher.
        mHandler = new Handler();
    }

    public abstract void onTextChanged(CharSequence s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence q, int start, int before, int count) {
        lastQuery = q;
        // A change more than delayMillis after the last dispatch is sent at once. Otherwise any
        // pending post is dropped and a new one is scheduled delayMillis out, so only the latest
        // text in a burst is sent.
        if(System.currentTimeMillis() - lastCalled  > delayMillis) {
            lastCalled = System.currentTimeMillis();
            onTextChanged(q);
        } else {
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable,delayMillis);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
