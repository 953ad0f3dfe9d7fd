/*
 * Stand-in for Firebase Authentication's credential type (firebase-auth, not served here).
 */
package com.google.firebase.auth;

public abstract class AuthCredential {
}
