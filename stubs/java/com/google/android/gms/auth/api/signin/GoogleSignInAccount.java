/*
 * Stand-in for the signed-in Google account (play-services-auth): filled from the sign-in result
 * Intent, since the Play services app that makes it isn't here.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mServerAuthCode;
    private final String mEmail;
    private final String mGivenName;
    private final String mFamilyName;

    GoogleSignInAccount(String serverAuthCode, String email, String givenName, String familyName) {
        mServerAuthCode = serverAuthCode;
        mEmail = email;
        mGivenName = givenName;
        mFamilyName = familyName;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }
}
