/*
 * Part of the Instagram4Android replacement (see Instagram4Android): a request, answered from the
 * account file for the logged-in account.
 */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramAccounts;

import java.io.IOException;

public abstract class InstagramRequest<T> {

    public abstract T execute(InstagramAccounts accounts, long loggedInPk) throws IOException;
}
