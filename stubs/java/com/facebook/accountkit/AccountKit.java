/*
 * Stand-in for Facebook Account Kit (accountkit-sdk): the service is closed and not served, and
 * the app never signs in with it here, so logging out has nothing to clear.
 */
package com.facebook.accountkit;

public final class AccountKit {
    private AccountKit() {
    }

    public static void logOut() {
    }
}
