/*
 * Part of the Instagram4Android replacement (see Instagram4Android): the logged-in account
 * follows pk; the account file is written back.
 */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramAccounts;

import java.io.IOException;

public class InstagramFollowRequest extends InstagramRequest<Void> {

    private final long pk;

    public InstagramFollowRequest(long pk) {
        this.pk = pk;
    }

    @Override
    public Void execute(InstagramAccounts accounts, long loggedInPk) throws IOException {
        accounts.setFollowing(loggedInPk, pk, true);
        return null;
    }
}
