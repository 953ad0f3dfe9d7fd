/*
 * Stand-in for Firebase Authentication's error type (firebase-auth, not served here).
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    public FirebaseAuthException(String detailMessage) {
        super(detailMessage);
    }
}
