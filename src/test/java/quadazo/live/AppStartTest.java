package quadazo.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quadazo.live.auth.LoginActivity;
import quadazo.test.AppRun;
import quadazo.test.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        LocalServer.start();
        AppRun.newProcess();
    }

    @Test
    public void signedOutStartEndsOnLoginWithItsThreeButtons() throws Exception {
        Activity activity = AppRun.launch();

        assertTrue(activity instanceof LoginActivity);
        for (int id : new int[]{R.id.google_login, R.id.facebook_login, R.id.sms_login}) {
            ViewGroup button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(((TextView) button.getChildAt(1)).length() > 0);
        }
    }

    @Test
    public void signedInStartShowsSearchAndHomeTabsAndTheMapWithTheServersStyle() throws Exception {
        AppRun.signIn("facebook", "start-test-token");
        MapActivity activity = (MapActivity) AppRun.launch();

        assertTrue(activity.findViewById(R.id.search_box).isShown());
        assertTrue(activity.findViewById(R.id.search_home_tabs).isShown());
        assertTrue(AppRun.until(() -> activity.map != null, 10000));
        assertNotNull(activity.map.getLayer("poi-level-3"));
        assertTrue(AppRun.until(() -> activity.findViewById(R.id.splash).getVisibility() == View.GONE, 10000));
    }
}
