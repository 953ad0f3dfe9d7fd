/*
 * Stand-in for Firebase Authentication (firebase-auth): not served here, and its sign-in service
 * can't be reached. A phone credential signs in when its code is the one PhoneAuthProvider made
 * for its verification id; the user is the verified number.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
        String phoneNumber = PhoneAuthProvider.verifiedNumber(phoneCredential);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthException("The verification code is invalid."));
        }
        FirebaseUser user = new FirebaseUser(phoneNumber);
        mCurrentUser = user;
        return Tasks.forResult(() -> user);
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }
}
