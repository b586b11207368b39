/*
 * Sign-in stand-in for the Facebook SDK (see com.facebook.AccessToken): a successful login; its
 * session is AccessToken.getCurrentAccessToken().
 */
package com.facebook.login;

public class LoginResult {
}
