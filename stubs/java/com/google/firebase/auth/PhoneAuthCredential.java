/*
 * Stand-in for Firebase Authentication's phone credential (firebase-auth, not served here): a
 * verification id with the code typed for it.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    final String mVerificationId;
    private final String mSmsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        mVerificationId = verificationId;
        mSmsCode = smsCode;
    }

    public String getSmsCode() {
        return mSmsCode;
    }
}
