/*
 * Launches the app once through AppRun and lets its looper run for a set time. It then prints the
 * id and text of every shown, non-empty text view and draws the window's decor view into
 * target/screen.png for manual inspection.
 */
package quadazo.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import quadazo.test.AppRun;
import quadazo.test.LocalServer;

/**
 * The app's start in its host, Robolectric (README: "Start the app"); not a test, surefire's run
 * skips it. -Dlaunch.seconds=N runs the looper that long; -Dlaunch.user=provider:token signs up on
 * the replacement server and stores that user first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        String user = System.getProperty("launch.user");
        if (user != null && !user.isEmpty()) {
            // Splits at the first colon only, so the token may itself contain colons; a value with
            // no colon at all throws on index 1.
            AppRun.signIn(user.split(":", 2)[0], user.split(":", 2)[1]);
        }
        Activity activity = AppRun.launch();
        // Integer.getInteger falls back to 5 when the property is unset or not a number, giving
        // 5000 ms of looper time.
        AppRun.loop(1000L * Integer.getInteger("launch.seconds", 5));

        System.out.println("== " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root);

        // Width and height are raised to at least 1 because createBitmap rejects zero sizes, which
        // a window that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path needs an existing target directory in the working directory, or the
        // stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/screen.png");
    }

    private static void print(View view) {
        // A view that is not shown hides its whole subtree, so hidden children are never printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            // Views without an id are printed as "-", because getResourceEntryName needs a real
            // resource id.
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
