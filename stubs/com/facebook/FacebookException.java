/*
 * Sign-in stand-in for the Facebook SDK (see AccessToken): a failed login.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
