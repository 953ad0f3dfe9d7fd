/*
 * Runs the sign-in screen: it animates the logo and buttons into place, lets the user switch
 * between Bangla and English, and offers Facebook, Google and phone sign-in. Facebook returns an
 * access token and Google returns a server auth code, both arriving through onActivityResult.
 * doSignUpOrSignIn posts that value to the backend for the provider, and the answer is turned into
 * a User and saved through AuthManager. Only then does MapActivity start and this screen finish.
 * While a provider or the backend is working, a spinner replaces the buttons; each cancel or
 * failure path shows a toast and brings the buttons back. Phone sign-in hands off to
 * FirebaseOtpSend and skips this flow.
 */
package quadazo.live.auth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.transition.ArcMotion;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ChasingDots;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import quadazo.live.Analytics;
import quadazo.live.FirebaseOtpSend;
import quadazo.live.LocaleHelper;
import quadazo.live.MapActivity;
import quadazo.live.R;
import quadazo.live.Utils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final int RC_SMS_LOGIN = 201;
    SpinKitView spinKitView;
    View buttonHolder;

    /**
     * Created per activity in onCreate; it is separate from the shared queue in Utils.
     */
    private RequestQueue requestQueue;
    /**
     * Facebook delivers its result through onActivityResult, which forwards it here to the
     * callback registered in onCreate.
     */
    private CallbackManager facebookLoginCallbackManager;
    TextView banglaView, englishView;

    private static final int RC_SIGN_IN = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Handler() is bound to the main thread's looper here, so doAnimation runs there 100 ms
        // after onCreate.
        new Handler().postDelayed(this::doAnimation, 100);

        spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
        buttonHolder = findViewById(R.id.buttons_holder);

        banglaView = findViewById(R.id.bangla);
        englishView = findViewById(R.id.english);

        Utils.askLocationPermission(this);

        // Marks the saved language as the selected one; any value other than "bn" shows English as
        // selected.
        if (LocaleHelper.getLanguage(this).equals("bn")) {
            setStatus(banglaView, true);
            setStatus(englishView, false);
        } else {
            setStatus(banglaView, false);
            setStatus(englishView, true);
        }

        requestQueue = Volley.newRequestQueue(this);

        facebookLoginCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(facebookLoginCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The spinner stays on for the backend step and switches to ChasingDots.
                        // It is hidden again only by a backend failure, because success finishes
                        // the activity.
                        doSignUpOrSignIn("facebook", loginResult.getAccessToken().getToken());
                        spinKitView.setIndeterminateDrawable(new ChasingDots());

                        Log.e("LL", "SUCCESS");
                    }

                    @Override
                    public void onCancel() {
                        hideLoading();
                        Utils.showToast(LoginActivity.this, R.string.login_cancelled);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        hideLoading();
                        Utils.showToast(LoginActivity.this, R.string.login_failed);
                    }
                });
    }

    /**
     * The selected language is drawn semi-transparent and made unclickable, so only the other
     * language can be tapped. The unselected one is opaque white.
     */
    private void setStatus(TextView button, boolean isSelected) {
        button.setTextColor(isSelected ? Color.parseColor("#8AFFFFFF") : Color.WHITE);
        button.setClickable(!isSelected);
    }

    /**
     * Moves the logo from the parent's top edge to just above the center view, and the buttons
     * from the bottom edge to just below it. The move is a 1.5 s ChangeBounds along an arc.
     */
    private void doAnimation() {

        ViewGroup rootView = findViewById(R.id.root);
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setStartDelay(0);
        transition.setDuration(1500);
        transition.setPathMotion(new ArcMotion());

        // Must come before the layout-param changes: it records the current bounds so that the
        // changes below are animated instead of applied instantly.
        TransitionManager.beginDelayedTransition(rootView, transition);

        ViewGroup logo_holder = findViewById(R.id.logo_holder);
        ViewGroup button_holder = findViewById(R.id.buttons_holder);

        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logo_holder.getLayoutParams();
        logoParams.addRule(RelativeLayout.ABOVE, R.id.center);
        logoParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

        logo_holder.setLayoutParams(logoParams);

        RelativeLayout.LayoutParams buttonsParams = (RelativeLayout.LayoutParams) button_holder.getLayoutParams();
        buttonsParams.addRule(RelativeLayout.BELOW, R.id.center);
        buttonsParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        button_holder.setLayoutParams(buttonsParams);

    }

    private void showLoading() {
        spinKitView.setVisibility(View.VISIBLE);
        // Hiding the buttons prevents a second sign-in from starting while one is in progress.
        buttonHolder.setVisibility(View.GONE);
    }

    private void hideLoading() {
        // Resets the spinner to DoubleBounce, undoing the ChasingDots set after a provider
        // success.
        spinKitView.setIndeterminateDrawable(new DoubleBounce());
        spinKitView.setVisibility(View.GONE);
        buttonHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Requests read permissions from Facebook; the outcome arrives through onActivityResult into
     * the callback registered in onCreate.
     */
    public void facebookLoginClicked(View view) {
        Analytics.getInstance(this).log("login", "facebook", null);

        LoginManager.getInstance()
                .logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));

        showLoading();
    }

    /**
     * Asks for a server auth code issued for the app's client id, and that code is what the
     * backend receives. It also requests email, profile and extra scopes. The result returns with
     * RC_SIGN_IN.
     */
    public void googleLoginClicked(View view) {

        Analytics.getInstance(this).log("login", "google", null);
        showLoading();


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/user.birthday.read"))
                .requestServerAuthCode(getString(R.string.google_client_id))
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        Log.e("mGoogleSignInClient", signInIntent.toString());
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * The spinner is not shown, and this activity stays on the back stack under FirebaseOtpSend.
     */
    public void phoneLoginClicked(View view) {
        startActivity(new Intent(LoginActivity.this, FirebaseOtpSend.class));
    }

    /**
     * The tapped view's id picks the language: R.id.bangla means "bn", and anything else means
     * "en". The activity is not recreated, so the three button labels are reloaded by hand with
     * strings from the new locale.
     */
    public void changeLanguage(View view) {
        Analytics.getInstance(this).log("language", null, "login_screen");

        boolean isBanglaClicked = view.getId() == R.id.bangla;
        LocaleHelper.setLocale(this, isBanglaClicked ? "bn" : "en");

        setStatus(banglaView, isBanglaClicked);
        setStatus(englishView, !isBanglaClicked);

        ViewGroup v = findViewById(R.id.google_login);
        // Each login button is a ViewGroup whose label is its child at index 1; the cast depends
        // on that layout order.
        TextView google = (TextView) v.getChildAt(1);
        google.setText(R.string.sign_in_with_google);

        v = findViewById(R.id.facebook_login);
        TextView facebook = (TextView) v.getChildAt(1);
        facebook.setText(R.string.sign_in_with_facebook);

        v = findViewById(R.id.sms_login);
        TextView phone = (TextView) v.getChildAt(1);
        phone.setText(R.string.sign_in_with_phone);
    }

    private void handleGoogleSignInTask(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, and the catch
            // then restores the buttons.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            doSignUpOrSignIn("google-oauth2-native", account.getServerAuthCode());
            spinKitView.setIndeterminateDrawable(new ChasingDots());

        } catch (Exception e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.e(" ", "signInResult:failed code=" + e.toString());
            Utils.showToast(this, R.string.login_failed);
            hideLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook manager first, whatever its request code.
        facebookLoginCallbackManager.onActivityResult(requestCode, resultCode, data);

        //Google
        if (requestCode == RC_SIGN_IN) {

            Log.e("LL", "RC Res");

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInTask(task);
        }
    }

    private void doSignUpOrSignIn(String provider, final String accessToken) {
        // The provider picks the endpoint; for example, "facebook" gives
        // .../signup/backend/facebook/. The value is always sent as the form field access_token,
        // even though for Google it is a server auth code.
        String tokenUrl = "https://app.mapservice.example/user/api/signup/backend/" + provider + "/";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, tokenUrl,
                response -> {
                    Log.e("LL", "SUCCESS");
                    // The user is saved in parseNetworkResponse, which Volley runs before this
                    // listener and which reaches it only when parsing succeeded, so MapActivity
                    // starts with a stored user.
                    startActivity(new Intent(LoginActivity.this, MapActivity.class));
                    finish();
                },
                error -> {
                    Log.e("LL", "Failed at server");
                    Utils.showToast(LoginActivity.this, R.string.login_failed);
                    hideLoading();
                }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String jsonString = new String(response.data,
                        Charset.forName("UTF-8"));
                try {
                    JSONObject result = new JSONObject(jsonString);
                    // The answer must hold a "user" object plus top-level access_token and online
                    // fields. Any missing required field throws and the sign-in fails; only
                    // service_id is optional, and it defaults to 0.
                    JSONObject userJson = result.getJSONObject("user");
                    User user = new User(userJson.getInt("id"), userJson.getString("first_name"),
                            userJson.getString("last_name"), userJson.getString("image"),
                            userJson.getString("email"), result.getString("access_token"),
                            userJson.getInt("contribution_level"), userJson.getInt("points"),
                            userJson.getString("badge"), userJson.getInt("get_next_level_point"));
                    user.setPhone(userJson.getString("phone"));
                    // The token timestamp starts now, and refreshToken measures its 24 hours from
                    // this value.
                    user.setTokenTime(System.currentTimeMillis());
                    user.setServiceId(userJson.optInt("service_id", 0));
                    user.setOnline(result.getBoolean("online"));

                    // This runs on Volley's worker thread and finishes before the success listener
                    // runs.
                    AuthManager.getInstance(LoginActivity.this).saveUserToDisk(user, LoginActivity.this);
                    return Response.success(jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    Log.e("ErrorLogin", e.toString());
                }
                // On a parse failure no user is saved and the error listener runs.
                return Response.error(new ParseError(response));
            }


            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                return params;
            }
        };
        // The arguments are a timeout of 0 and zero retries, so the sign-up request is sent only
        // once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

}
