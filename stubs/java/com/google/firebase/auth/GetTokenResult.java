/*
 * Stand-in for Firebase Authentication's ID token result (firebase-auth, not served here).
 */
package com.google.firebase.auth;

public class GetTokenResult {
    private final String mToken;

    GetTokenResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
