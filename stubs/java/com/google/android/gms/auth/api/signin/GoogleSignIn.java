/*
 * Stand-in for Google sign-in (play-services-auth): the real one runs its consent screen inside
 * the Play services app, which isn't on this machine. The sign-in Intent is left for the run to
 * answer; the result Intent carries the account in the extras named here.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_GIVEN_NAME = "givenName";
    public static final String EXTRA_FAMILY_NAME = "familyName";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !(data.hasExtra(EXTRA_SERVER_AUTH_CODE) || data.hasExtra(EXTRA_EMAIL))) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.CANCELED, "No account in the sign-in result")));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_SERVER_AUTH_CODE),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_FAMILY_NAME)));
    }
}
