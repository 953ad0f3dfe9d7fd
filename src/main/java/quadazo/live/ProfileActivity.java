/*
 * Shows the signed-in user's profile from AuthManager's in-memory user. onCreate binds what is
 * already stored, registers a listener on the default preferences, and asks AuthManager.updateUser
 * to refresh the user. When the "user" key changes, the listener posts showUser again. onDestroy
 * removes the listener, so no rebind is started for a destroyed screen.
 */
package quadazo.live;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import quadazo.live.auth.AuthManager;
import quadazo.live.auth.User;

/**
 * The signed-in user's profile: shown from the stored user at once, then again when
 * AuthManager.updateUser has stored the server's copy.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Captured once in onCreate. A language change made elsewhere is not seen by number() until
     * this screen is created again.
     */
    private String currentLang;

    /**
     * Kept in a field so that the same instance can be unregistered in onDestroy.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mUserListener = (prefs, key) -> {
        // saveUserToDisk sets the in-memory user only after its write, so bind on the next turn.
        if ("user".equals(key)) {
            getWindow().getDecorView().post(this::showUser);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentLang = LocaleHelper.onAttach(getBaseContext(), "bn");
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        showUser();

        // Registered before updateUser starts, so the refreshed write cannot be missed.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(mUserListener);
        AuthManager.getInstance(this).updateUser(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(mUserListener);
        super.onDestroy();
    }

    private void showUser() {
        User user = AuthManager.getInstance(this).getUser();
        // A null user leaves the layout's defaults in place. The finishing check stops a late
        // posted rebind from touching a closing screen.
        if (user == null || isFinishing()) {
            return;
        }

        setText(R.id.profile_name, user.getFullName().trim());
        setText(R.id.profile_email_or_phone, user.getEmailOrPhone());
        setText(R.id.profile_level, getString(R.string.profile_level, number(user.getContribution_level())));
        setText(R.id.profile_points, getString(R.string.profile_points, number(user.getPoints())));
        setText(R.id.profile_badge, user.getBadge());
        setText(R.id.profile_next_level, getString(R.string.profile_next_level, number(user.getGet_next_level_point())));

        Glide.with(this).load(user.getImageUrl())
                .apply(new RequestOptions().placeholder(R.drawable.com_facebook_profile_picture_blank_portrait).dontAnimate())
                .into((ImageView) findViewById(R.id.profile_image));
    }

    private String number(int value) {
        // Uses Bangla digits through Utils when the screen started in Bangla, otherwise plain
        // decimal.
        return "bn".equals(currentLang) ? Utils.engToBanglaNumbers(value, 0) : String.valueOf(value);
    }

    private void setText(int resId, String text) {
        TextView textView = findViewById(resId);
        textView.setText(text);
    }
}
