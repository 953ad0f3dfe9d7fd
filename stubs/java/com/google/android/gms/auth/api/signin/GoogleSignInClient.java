/*
 * Stand-in for Google sign-in's client (play-services-auth): the sign-in screen belongs to the
 * Play services app, which isn't here, so the Intent names no activity and the run answers it.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.mServerClientId);
    }
}
