/*
 * Sign-in stand-in for the Facebook SDK (see AccessToken): what a login reports.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
