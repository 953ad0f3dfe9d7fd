/*
 * Stand-in for Google sign-in's options (play-services-auth): the Play services app that reads
 * them isn't here. Only the server client id is kept, for the sign-in Intent; email, profile and
 * scopes are always granted by whoever answers it.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String mServerClientId;

    private GoogleSignInOptions(String serverClientId) {
        mServerClientId = serverClientId;
    }

    public static final class Builder {
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId);
        }
    }
}
