/*
 * Robolectric tests that drive the signed-in map screen's navigation drawer against the local
 * server: sign-out, the profile opened from the header, the language toggle, and the privacy,
 * contact and intercity entries. Each test signs in through AppRun with its own email and starts
 * MapActivity. It then selects a drawer position by index with its click fired, and checks the
 * intent, dialog or resumed activity that follows. The positions are fixed numbers (0, 3, 9, 15,
 * 16), so reordering the drawer's items changes which entry each test reaches.
 */
package quadazo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.mikepenz.materialdrawer.Drawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import quadazo.live.auth.AuthManager;
import quadazo.live.auth.LoginActivity;
import quadazo.live.auth.User;
import quadazo.live.misc.WebViewActivity;
import quadazo.test.AppRun;
import quadazo.test.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AccountDrawerTest {

    /**
     * Application context used to reach AuthManager and the default shared preferences; it is
     * reassigned before every test.
     */
    private Context mContext;

    @Before
    public void setUp() {
        // The server is started before the process reset, and the context is read after it, so
        // each test uses the application that is current once AppRun.newProcess() has run.
        LocalServer.start();
        AppRun.newProcess();
        mContext = RuntimeEnvironment.getApplication();
    }

    private MapActivity signedInMap(String email) throws Exception {
        // Signs in with the "facebook" provider, passing the email as its token, before
        // MapActivity starts, so the map opens signed in; the cast assumes AppRun.start returns
        // that activity.
        AppRun.signIn("facebook", email);
        return (MapActivity) AppRun.start(new Intent(mContext, MapActivity.class));
    }

    @Test
    public void signOutFromTheDrawerForgetsTheUserAndOpensLogin() throws Exception {
        MapActivity map = signedInMap("drawer.signout@example.com");
        // Position 0 with fireOnClick true asks for confirmation; the positive button of the
        // latest support AlertDialog then confirms the sign-out.
        AppRun.drawer(map).setSelection(0, true);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // SignInTest.nextScreen is given up to 5000 ms to return the started intent, which must
        // target LoginActivity while the map finishes.
        assertEquals(LoginActivity.class.getName(), SignInTest.nextScreen(map, 5000).getComponent().getClassName());
        assertTrue(map.isFinishing());
        // Resetting the process before reading the user shows that the sign-out was persisted, not
        // only cleared in memory.
        AppRun.newProcess();
        assertNull(AuthManager.getInstance(mContext).getUser());
    }

    @Test
    public void profileFromTheDrawerHeaderShowsTheServersUser() throws Exception {
        MapActivity map = signedInMap("drawer.profile@example.com");
        // The stored user is changed to a stale first name and online flag, so the profile screen
        // can only show the right name if it takes it from the server.
        User stale = AuthManager.getInstance(mContext).getUser();
        stale.setFirstName("Stale");
        stale.setOnline(true);
        AuthManager.getInstance(mContext).saveUserToDisk(stale, mContext);

        // The Volley thread count is taken before the click, so the later equality shows that
        // loading the profile left no extra request-queue threads running.
        long threads = AppRun.volleyThreads();
        AppRun.drawer(map).getHeader().performClick();
        Activity profile = AppRun.start(SignInTest.nextScreen(map, 5000));
        TextView name = profile.findViewById(R.id.profile_name);
        // The server's name for this account is the email's local part, "drawer.profile"; it is
        // polled for up to 5 s because it arrives asynchronously.
        assertTrue(AppRun.until(() -> name.getText().toString().equals("drawer.profile"), 5000));
        assertEquals(threads, AppRun.volleyThreads());
        // The online flag saved locally is still true after the server's user is shown, so the
        // refresh keeps it.
        assertTrue(AuthManager.getInstance(mContext).getUser().isOnline());
        assertEquals("drawer.profile@example.com", ((TextView) profile.findViewById(R.id.profile_email_or_phone)).getText().toString());
        assertEquals("newcomer", ((TextView) profile.findViewById(R.id.profile_badge)).getText().toString());
    }

    @Test
    public void languageToggleBringsTheMapBackInTheOtherLanguage() throws Exception {
        MapActivity map = signedInMap("drawer.language@example.com");
        // The app starts in "bn"; position 3 switches it, and the 1000 ms loop lets the activity
        // be recreated.
        assertEquals("bn", LocaleHelper.getLanguage(mContext));
        AppRun.drawer(map).setSelection(3, true);
        AppRun.loop(1000);

        assertTrue(map.isDestroyed());
        // The old map is destroyed, so the first resumed activity is taken as its replacement;
        // iterator().next() throws if none is resumed.
        MapActivity again = (MapActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).iterator().next();
        assertEquals("Search a place or address", ((TextView) again.findViewById(R.id.search_box)).getHint().toString());
        // The switch is persisted under "locale_helper_language", which LocaleHelper reads on the
        // next start.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(mContext).getString("locale_helper_language", ""));
    }

    @Test
    public void privacyPolicyContactUsAndIntercityEntries() throws Exception {
        MapActivity map = signedInMap("drawer.entries@example.com");
        Drawer drawer = AppRun.drawer(map);

        drawer.setSelection(15, true);
        Intent privacy = SignInTest.nextScreen(map, 5000);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://www.mapservice.example/privacy.php", privacy.getStringExtra("url"));
        assertEquals(map.getString(R.string.privecy_policy), privacy.getStringExtra("title"));

        drawer.setSelection(16, true);
        // The contact entry wraps the mail intent in a chooser, so the mail intent is read from
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(map).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("contact@mapservice.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        drawer.setSelection(9, true);
        // Unlike the sign-out confirmation, this dialog is the framework's AlertDialog, so it is
        // cast to that type.
        AlertDialog unavailable = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(unavailable.isShowing());
        // The dialog's message is searched in all of its text views, because its layout does not
        // expose a single id.
        assertTrue(texts(unavailable.getWindow().getDecorView()).contains("সম্ভব হচ্ছে না"));
    }

    /**
     * Depth-first walk that joins the text of every TextView below the view in child order, each
     * followed by a newline. A view that is neither a TextView nor a ViewGroup gives an empty
     * string, since the loop condition rejects it before reading children.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
