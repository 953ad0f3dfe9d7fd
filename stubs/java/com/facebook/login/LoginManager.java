/*
 * Stand-in for the Facebook SDK's LoginManager (facebook-login): Facebook's login dialog can't be
 * reached here. A login ends, on the main thread, in the registered callback: onSuccess with the
 * access token the run set through setAccessToken, or onCancel when none is set.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private static volatile String sAccessToken;

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public static void setAccessToken(String token) {
        sAccessToken = token;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> callback = mCallback;
        String token = sAccessToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            }
        });
    }
}
