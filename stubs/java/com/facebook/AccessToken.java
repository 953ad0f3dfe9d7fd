/*
 * Stand-in for the Facebook SDK's AccessToken (facebook-core): the token is the one the run
 * supplies through LoginManager.setAccessToken, since Facebook's sign-in can't be reached here.
 */
package com.facebook;

public final class AccessToken {
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
