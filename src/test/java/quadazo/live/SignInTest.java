/*
 * Robolectric tests of signing in and keeping the session, run against LocalServer with a new app
 * process for each test. Facebook, Google and phone sign-in must each end on MapActivity with the
 * stored user's id matching the server's user for that identity, while a cancelled or failed
 * sign-in stays on the login screen. Other tests cover the language buttons, a token older than a
 * day being refreshed and saved at start, a refused token signing the user out, and a stored push
 * token being posted once. nextScreen finds where a flow went and assertOnMapAs checks the map and
 * the stored user together.
 */
package quadazo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.PhoneAuthProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quadazo.live.auth.AuthManager;
import quadazo.live.auth.LoginActivity;
import quadazo.live.auth.User;
import quadazo.test.AppRun;
import quadazo.test.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Context mContext;

    @Before
    public void setUp() {
        LocalServer.start();
        AppRun.newProcess();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** The next screen an activity opened, passing over the location permission request. */
    static Intent nextScreen(Activity activity, long capMillis) {
        // A one-element array lets the polling lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        AppRun.until(() -> {
            Intent i;
            // Drains every started intent and skips ones with no component, like the permission
            // request; returns null if no explicit one appears within capMillis.
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        }, capMillis);
        return next[0];
    }

    private void assertOnMapAs(Activity from, String identity) throws Exception {
        Intent next = nextScreen(from, 5000);
        // The flow must reach the map, and the stored user must carry the id the server gave this
        // identity.
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        User user = AuthManager.getInstance(mContext).getUser();
        JSONArray users = new JSONArray(LocalServer.records("users"));
        int id = -1;
        // Keeps the id of the last server user with a matching identity, or -1 if there is none,
        // so a missing user fails the id check.
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            id = u.getString("identity").equals(identity) ? u.getInt("id") : id;
        }
        assertEquals(id, user.getID());
        // Starting the map as the signed-in user must not finish it straight away.
        assertFalse(AppRun.start(next).isFinishing());
    }

    @Test
    public void facebookSignInEndsOnTheMapAsTheServersUser() throws Exception {
        Activity login = AppRun.launch();
        LoginManager.setAccessToken("fb.signin@example.com");
        login.findViewById(R.id.facebook_login).performClick();
        // Cleared right after the click so it stays unset; with no token set, a click is expected
        // to show login_cancelled, as the cancelled test checks.
        LoginManager.setAccessToken(null);

        assertOnMapAs(login, "fb.signin@example.com");
        assertEquals("fb.signin@example.com", AuthManager.getInstance(mContext).getUser().getEmail());
    }

    @Test
    public void googleSignInSendsTheServerAuthCodeAndEndsOnTheMap() throws Exception {
        Activity login = AppRun.launch();
        login.findViewById(R.id.google_login).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // The result carries only the server auth code; the user's first name is then expected to
        // be the part before the @, "g.signin".
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "email:g.signin@example.com"));

        assertOnMapAs(login, "email:g.signin@example.com");
        assertEquals("g.signin", AuthManager.getInstance(mContext).getUser().getFirstName());
    }

    @Test
    public void phoneSignInRefusesAWrongCodeThenEndsOnTheMap() throws Exception {
        Activity login = AppRun.launch();
        login.findViewById(R.id.sms_login).performClick();
        Activity numberScreen = AppRun.start(nextScreen(login, 5000));
        ((TextView) numberScreen.findViewById(R.id.editTextPhone)).setText("01711 000009");
        numberScreen.findViewById(R.id.buttonSendCode).performClick();
        Activity verify = AppRun.start(nextScreen(numberScreen, 5000));
        AppRun.loop(200);
        String code = PhoneAuthProvider.getSentCode("+8801711000009");
        TextView codeBox = verify.findViewById(R.id.editTextCode);

        // Whichever of two fixed codes differs from the real one is typed, so the first try is
        // always wrong.
        codeBox.setText(code.equals("123456") ? "654321" : "123456");
        verify.findViewById(R.id.buttonSignIn).performClick();
        AppRun.loop(200);
        assertEquals("The verification code is invalid.", ShadowToast.getTextOfLatestToast());
        // A wrong code shows the error toast and leaves the verify screen open for another try.
        assertFalse(verify.isFinishing());

        codeBox.setText(code);
        verify.findViewById(R.id.buttonSignIn).performClick();
        assertOnMapAs(verify, "phone:+8801711000009");
        assertEquals("+8801711000009", AuthManager.getInstance(mContext).getUser().getPhone());
    }

    @Test
    public void cancelledOrFailedSignInsStayOnTheLoginScreen() throws Exception {
        Activity login = AppRun.launch();
        // With no Facebook token set, the click must end in the cancelled toast.
        login.findViewById(R.id.facebook_login).performClick();
        AppRun.loop(200);
        assertEquals(login.getString(R.string.login_cancelled), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.google_login).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled Google result with no data must show login_failed; the buttons stay visible
        // and no user is stored.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        AppRun.loop(200);
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, login.findViewById(R.id.buttons_holder).getVisibility());
        assertFalse(login.isFinishing());
        assertNull(AuthManager.getInstance(mContext).getUser());
    }

    @Test
    public void languageButtonRelabelsTheLoginButtons() throws Exception {
        Activity login = AppRun.launch();
        login.findViewById(R.id.english).performClick();
        assertEquals("Sign in with Google", label(login, R.id.google_login));
        assertEquals("Sign in with phone number", label(login, R.id.sms_login));

        login.findViewById(R.id.bangla).performClick();
        assertEquals("ফেসবুক দিয়ে লগইন করুন", label(login, R.id.facebook_login));
    }

    private static CharSequence label(Activity activity, int buttonId) {
        // Each login button is a ViewGroup whose child 1 holds its label.
        return ((TextView) ((ViewGroup) activity.findViewById(buttonId)).getChildAt(1)).getText();
    }

    @Test
    public void aDayOldTokenIsRefreshedAndSavedAtStart() throws Exception {
        User user = AppRun.signIn("facebook", "refresh.old@example.com");
        // 25 hours back is past one day; saving and starting a new process makes the start read
        // this old token from disk.
        user.setTokenTime(System.currentTimeMillis() - 25 * 3600_000L);
        AuthManager.getInstance(mContext).saveUserToDisk(user, mContext);
        AppRun.newProcess();

        Activity map = AppRun.launch();
        assertTrue(map instanceof MapActivity);
        assertTrue(AppRun.until(() -> !AuthManager.getInstance(mContext).getUser().getAccessToken()
                .equals(user.getAccessToken()), 5000));
        // A new process reads the user back from disk, showing the new token was saved with a time
        // within the last minute.
        AppRun.newProcess();
        User saved = AuthManager.getInstance(mContext).getUser();
        assertFalse(saved.getAccessToken().equals(user.getAccessToken()));
        assertTrue(saved.getTokenTime() > System.currentTimeMillis() - 60_000);

        // A day later, the map opened again refreshes the token through the app's one request
        // queue.
        saved.setTokenTime(System.currentTimeMillis() - 25 * 3600_000L);
        AuthManager.getInstance(mContext).saveUserToDisk(saved, mContext);
        String token = saved.getAccessToken();
        long threads = AppRun.volleyThreads();
        // Only the activity is created, and the thread count before and after must match.
        Robolectric.buildActivity(MapActivity.class).create();
        assertTrue(AppRun.until(() -> !AuthManager.getInstance(mContext).getUser().getAccessToken().equals(token), 5000));
        assertEquals(threads, AppRun.volleyThreads());
    }

    @Test
    public void aRefusedTokenSignsOutAndAsksToSignInAgain() throws Exception {
        User user = AppRun.signIn("facebook", "refresh.refused@example.com");
        // A token the server does not know, also a day old, so the refresh at start is refused.
        user.setAccessToken("no-such-token");
        user.setTokenTime(System.currentTimeMillis() - 25 * 3600_000L);
        AuthManager.getInstance(mContext).saveUserToDisk(user, mContext);
        AppRun.newProcess();

        Activity map = AppRun.start(new Intent(mContext, MapActivity.class));
        Intent next = nextScreen(map, 5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The map must finish, open the login screen and show the toast; after a new process no
        // user is left on disk.
        assertTrue(map.isFinishing());
        assertEquals(map.getString(R.string.please_login_again), ShadowToast.getTextOfLatestToast());
        AppRun.newProcess();
        assertNull(AuthManager.getInstance(mContext).getUser());
    }

    @Test
    public void aStoredPushTokenIsPostedOnce() throws Exception {
        User user = AppRun.signIn("facebook", "push.token@example.com");
        // The stored preference holds the push token; the expected server fragment ties it to the
        // user's id and the android platform.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("firebase_notification_token", "push-" + user.getID()).apply();
        String posted = "\"user\":" + user.getID() + ",\"platform\":\"android\",\"token\":\"push-" + user.getID() + "\"";

        AppRun.start(new Intent(mContext, MapActivity.class));
        assertTrue(AppRun.until(() -> LocalServer.records("firebase_tokens").contains(posted), 5000));
        AppRun.start(new Intent(mContext, MapActivity.class));
        AppRun.loop(500);
        // Splitting with limit -1 gives one more piece than there are matches, so exactly one post
        // leaves a result of 1.
        assertEquals(1, LocalServer.records("firebase_tokens").split(posted, -1).length - 1);

        // a start that sends a new token leaves no new Volley threads
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("firebase_notification_token", "push-next-" + user.getID()).apply();
        // A changed token must be posted on the next start with the thread count unchanged.
        long threads = AppRun.volleyThreads();
        AppRun.start(new Intent(mContext, MapActivity.class));
        assertTrue(AppRun.until(() -> LocalServer.records("firebase_tokens").contains("push-next-" + user.getID()), 5000));
        assertEquals(threads, AppRun.volleyThreads());
    }
}
