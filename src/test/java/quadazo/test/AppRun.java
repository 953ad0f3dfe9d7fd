package quadazo.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.mikepenz.materialdrawer.Drawer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import quadazo.live.MapActivity;
import quadazo.live.Utils;
import quadazo.live.auth.AuthManager;
import quadazo.live.auth.User;

/** Runs the app as its host would: the launcher intent, the activities it opens, the main looper. */
public final class AppRun {

    private AppRun() {
    }

    /** Runs the main looper (and so the server's answers) for about this long. */
    public static void loop(long millis) {
        until(() -> false, millis);
    }

    /** Runs the main looper until the condition holds or the cap passes; whether it held. */
    public static boolean until(BooleanSupplier condition, long capMillis) {
        long end = System.currentTimeMillis() + capMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Volley's dispatcher threads alive now, after the app's shared queue (Utils.getRequestQueue)
     * exists: each further queue a step starts adds five that never end.
     */
    public static long volleyThreads() {
        Utils.getRequestQueue(RuntimeEnvironment.getApplication());
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    /** java.util.Timer threads alive now (the traffic layer's fetches run on one). */
    public static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** A finger on the middle of the view, lifted after about this long (0 for a tap). */
    public static void touch(View view, long holdMillis) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        loop(holdMillis);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The map screen's navigation drawer (MapActivity.mDrawer). */
    public static Drawer drawer(MapActivity map) throws ReflectiveOperationException {
        Field field = MapActivity.class.getDeclaredField("mDrawer");
        field.setAccessible(true);
        return (Drawer) field.get(map);
    }

    /** Forgets the signed-in user AuthManager holds for the process (a new app start). */
    public static void newProcess() {
        try {
            Field instance = AuthManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs up on the replacement server and stores the user the way LoginActivity does. */
    public static User signIn(String provider, String providerToken) throws Exception {
        LocalServer.start();
        JSONObject result = new JSONObject(LocalServer.signUp(provider, providerToken));
        JSONObject u = result.getJSONObject("user");
        User user = new User(u.getInt("id"), u.getString("first_name"), u.getString("last_name"),
                u.getString("image"), u.getString("email"), result.getString("access_token"),
                u.getInt("contribution_level"), u.getInt("points"), u.getString("badge"),
                u.getInt("get_next_level_point"));
        user.setPhone(u.optString("phone"));
        user.setTokenTime(System.currentTimeMillis());
        user.setServiceId(u.optInt("service_id", 0));
        user.setOnline(result.getBoolean("online"));
        Context context = RuntimeEnvironment.getApplication();
        AuthManager.getInstance(context).saveUserToDisk(user, context);
        return user;
    }

    /**
     * Starts the manifest's launcher activity and follows each activity it opens while it
     * finishes itself; the activity left on screen.
     */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(intent);
        loop(300);
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = start(next);
            loop(300);
        }
        return activity;
    }

    /** Starts an activity as the system does: one that finishes in onCreate goes no further. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (controller.get().isFinishing()) {
            return controller.destroy().get();
        }
        return controller.start().postCreate(null).resume().visible().get();
    }
}
