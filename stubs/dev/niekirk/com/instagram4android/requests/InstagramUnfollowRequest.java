/*
 * Part of the Instagram4Android replacement (see Instagram4Android): the logged-in account stops
 * following pk; the account file is written back.
 */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramAccounts;

import java.io.IOException;

public class InstagramUnfollowRequest extends InstagramRequest<Void> {

    private final long pk;

    public InstagramUnfollowRequest(long pk) {
        this.pk = pk;
    }

    @Override
    public Void execute(InstagramAccounts accounts, long loggedInPk) throws IOException {
        accounts.setFollowing(loggedInPk, pk, false);
        return null;
    }
}
