/*
 * Sign-in stand-in for the Facebook SDK (see com.facebook.AccessToken): a login succeeds with the
 * session current on the device and is cancelled when there is none; logOut() ends the session.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult());
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
