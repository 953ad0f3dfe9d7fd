/*
 * Stand-in for Firebase phone verification (firebase-auth): not served here, and no SMS can be
 * sent. verifyPhoneNumber makes a verification id and a six-digit code for the number, writes the
 * code to the log (tag "PhoneAuthProvider") and keeps it for getSentCode; onCodeSent follows on
 * the given executor.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider sInstance = new PhoneAuthProvider();
    private static final SecureRandom sRandom = new SecureRandom();
    private static final Map<String, Sent> sSent = new HashMap<>();
    private static final Map<String, String> sLastCodeByNumber = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return sInstance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * Not in Firebase's API: gives the last code made for the number, or null if none was made.
     */
    public static synchronized String getSentCode(String phoneNumber) {
        return sLastCodeByNumber.get(phoneNumber);
    }

    static synchronized String verifiedNumber(PhoneAuthCredential credential) {
        Sent sent = sSent.get(credential.mVerificationId);
        return sent != null && sent.code.equals(credential.getSmsCode()) ? sent.phoneNumber : null;
    }

    /**
     * Timeout is ignored and the number never checked, so neither onVerificationFailed nor
     * onVerificationCompleted is ever called; Firebase fails bad numbers and may complete without
     * a code.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", sRandom.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            sSent.put(verificationId, new Sent(phoneNumber, code));
            sLastCodeByNumber.put(phoneNumber, code);
        }
        Log.i(TAG, "Verification code for " + phoneNumber + ": " + code);
        executor.execute(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    private record Sent(String phoneNumber, String code) {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
