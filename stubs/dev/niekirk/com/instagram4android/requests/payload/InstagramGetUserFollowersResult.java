/*
 * Part of the Instagram4Android replacement (see Instagram4Android): one page of a follower or
 * following list; getNext_max_id() is where the next page starts, null on the last page.
 */
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.ArrayList;
import java.util.List;

public class InstagramGetUserFollowersResult {

    static final int PAGE_SIZE = 200;

    private final List<InstagramUserSummary> users;
    private final String next_max_id;

    private InstagramGetUserFollowersResult(List<InstagramUserSummary> users, String next_max_id) {
        this.users = users;
        this.next_max_id = next_max_id;
    }

    public static InstagramGetUserFollowersResult page(List<InstagramUserSummary> all, String maxId) {
        int from = maxId == null ? 0 : Integer.parseInt(maxId);
        int to = Math.min(from + PAGE_SIZE, all.size());
        return new InstagramGetUserFollowersResult(new ArrayList<>(all.subList(from, to)),
                to < all.size() ? String.valueOf(to) : null);
    }

    public List<InstagramUserSummary> getUsers() {
        return users;
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
