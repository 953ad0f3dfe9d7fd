/*
 * Stand-in for the Facebook SDK's FacebookException (facebook-core, sign-in service not reachable
 * here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
