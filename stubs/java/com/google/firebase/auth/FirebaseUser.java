/*
 * Stand-in for a Firebase Authentication user (firebase-auth): not served here, and the token
 * service can't be reached. The ID token names the verified phone number ("phone:<number>") so
 * the replacement backend can make the account.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String mPhoneNumber;

    FirebaseUser(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("phone:" + mPhoneNumber));
    }
}
