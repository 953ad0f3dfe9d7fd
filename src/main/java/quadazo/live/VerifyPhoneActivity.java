/*
 * Verifies a phone number by SMS through Firebase phone authentication, then exchanges the
 * Firebase ID token for a user account on the app's backend. onCreate starts verification for the
 * number passed in the intent. The callbacks store the verification id, or on automatic
 * verification sign in at once, and the button submits a typed code. Both paths go through
 * signInWithCredential, which gets a fresh ID token and posts it to the backend. The backend's
 * response is parsed into a User and saved to disk before the map screen opens.
 */
package quadazo.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import quadazo.live.auth.AuthManager;
import quadazo.live.auth.User;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneActivity extends AppCompatActivity {


    ProgressBar progressBar;
    TextInputEditText editText;
    AppCompatButton buttonSignIn;
    private FirebaseAuth mAuth;
    /**
     * Set by onCodeSent. verifyCode needs it to turn a typed code into a credential.
     */
    private String verificationId;
    private RequestQueue requestQueue;
    String oid= "";


    /**
     * These callbacks run on the main thread, because sendVerificationCode passes
     * TaskExecutors.MAIN_THREAD.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack =
            new PhoneAuthProvider.OnVerificationStateChangedCallbacks(){

                @Override
                public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                    super.onCodeSent(s, forceResendingToken);
                    verificationId = s;
                    Log.e("forceResendingToken", forceResendingToken.toString());
                }

                @Override
                public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

                    // Instant verification can supply a credential without an SMS code. In that
                    // case the credential itself signs in.
                    String code = phoneAuthCredential.getSmsCode();
                    if(code != null)
                    {
                        editText.setText(code);
                        verifyCode(code);
                    }
                    else
                    {
                        signInWithCredential(phoneAuthCredential);
                    }

                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    // Shows Firebase's failure message and hides the progress bar.
                    Toast.makeText(VerifyPhoneActivity.this,e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);

        mAuth = FirebaseAuth.getInstance();

        progressBar = findViewById(R.id.progressbar);
        editText = findViewById(R.id.editTextCode);
        buttonSignIn = findViewById(R.id.buttonSignIn);

        try{ oid = getIntent().getStringExtra("oid") ;}catch(Exception e) {}
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        // The backend request is sent only after sign-in completes, which happens asynchronously
        // after this call, so the queue assigned below is in place by then.
        sendVerificationCode(phoneNumber);

        requestQueue = Utils.getRequestQueue(this);

        // The number is stored under "phoneNumber" in the private "USER_PREF" preferences before
        // verification has finished.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("USER_PREF", MODE_PRIVATE).edit();
        editor.putString("phoneNumber", phoneNumber);
        editor.apply();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = editText.getText().toString().trim();
                // Codes shorter than six characters are rejected with an error on the field.
                // Longer codes are passed on.
                if(code.isEmpty() || code.length()< 6){
                    editText.setError("Enter code...");
                    editText.requestFocus();
                    return;
                }
                try {
                    verifyCode(code);
                    Log.e("verifyCode" , "Code submitted");
                }catch(Exception e){
                    Utils.showToast(VerifyPhoneActivity.this, R.string.login_failed);
                }
            }
        });


    }

    private void verifyCode(String code)
    {
        // The credential pairs the verification id from onCodeSent with the typed or auto-read
        // code.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    private void signInWithCredential(PhoneAuthCredential credential)
    {
        mAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if(task.isSuccessful()){

                    // Passing true forces a refreshed ID token rather than a cached one. The token
                    // is then sent to the backend under the provider "firebase-phone".
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        String idToken = task.getResult().getToken();
                                        Log.e("HEREISFIRETOKEN", "ID token received");
                                        doSignUpOrSignIn("firebase-phone", idToken);

                                    }
                                }
                            });
                }
                else{
                    // On a failed sign-in the exception message is shown and the progress bar
                    // hidden, and the user can submit a code again.
                    Log.e("firebaseOTP", task.getException().getMessage());
                    Toast.makeText(VerifyPhoneActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void doSignUpOrSignIn(final String provider, final String token) {
        // The provider name is appended to the signup path.
        String url = "https://app.mapservice.example/user/api/signup/backend/" + provider + "/";
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.e("LL", "SUCCESS");
                    // The success listener only sees responses that parseNetworkResponse accepted,
                    // so the user is already saved when the map opens.
                    startActivity(new Intent(this, MapActivity.class));
                    finish();
                },
                error -> {
                    Log.e("LL", "Failed at server");
                    Utils.showToast(VerifyPhoneActivity.this, R.string.login_failed);
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this off the UI thread. The body is read as UTF-8, and every field
                // is required except service_id, which defaults to 0. A missing field returns a
                // ParseError, which reaches the error listener and its login-failed toast, and
                // nothing is saved.
                String str = new String(response.data, Charset.forName("UTF-8"));
                try {
                    JSONObject data = new JSONObject(str);
                    JSONObject user = data.getJSONObject("user");
                    User u = new User(user.getInt("id"),
                            user.getString("first_name"),
                            user.getString("last_name"),
                            user.getString("image"),
                            user.getString("email"),
                            data.getString("access_token"),
                            user.getInt("contribution_level"),
                            user.getInt("points"),
                            user.getString("badge"),
                            user.getInt("get_next_level_point"));
                    u.setPhone(user.getString("phone"));
                    // Records the local clock when the token was received.
                    u.setTokenTime(System.currentTimeMillis());
                    u.setServiceId(user.optInt("service_id", 0));
                    u.setOnline(data.getBoolean("online"));
                    AuthManager.getInstance(VerifyPhoneActivity.this).saveUserToDisk(u, VerifyPhoneActivity.this);
                    return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    Log.e("ErrorLogin", e.toString());
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The Firebase ID token is sent as the form field access_token.
                params.put("access_token", token);
                return params;
            }
        };
        // A timeout of 0 with 0 retries means the request is sent once and never retried.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(loginRequest);
    }


    private void sendVerificationCode(String phoneNumber)
    {
        // verifyPhoneNumber returns without waiting, so the bar is hidden again right after this
        // call. Results arrive through mCallBack, with a 60-second timeout.
        progressBar.setVisibility(View.VISIBLE);
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallBack);
        progressBar.setVisibility(View.GONE);
    }
}
