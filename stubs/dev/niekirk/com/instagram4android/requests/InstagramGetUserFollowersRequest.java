/*
 * Part of the Instagram4Android replacement (see Instagram4Android): one page of the accounts
 * that follow userId, from maxId on.
 */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramAccounts;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetUserFollowersResult;

import java.io.IOException;

public class InstagramGetUserFollowersRequest extends InstagramRequest<InstagramGetUserFollowersResult> {

    private final long userId;
    private final String maxId;

    public InstagramGetUserFollowersRequest(long userId) {
        this(userId, null);
    }

    public InstagramGetUserFollowersRequest(long userId, String maxId) {
        this.userId = userId;
        this.maxId = maxId;
    }

    @Override
    public InstagramGetUserFollowersResult execute(InstagramAccounts accounts, long loggedInPk) throws IOException {
        // Throws for an unknown userId; followers() alone would give an empty list.
        accounts.get(userId);
        return InstagramGetUserFollowersResult.page(accounts.followers(userId), maxId);
    }
}
