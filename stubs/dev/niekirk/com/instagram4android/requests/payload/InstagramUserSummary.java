/*
 * Part of the Instagram4Android replacement (see Instagram4Android): an account as lists show it.
 * Two summaries of one account (one pk) are equal.
 */
package dev.niekirk.com.instagram4android.requests.payload;

import java.io.Serializable;

public class InstagramUserSummary implements Serializable {

    private final long pk;
    private final String username;
    private final String full_name;
    private final String profile_pic_url;

    public InstagramUserSummary(long pk, String username, String full_name, String profile_pic_url) {
        this.pk = pk;
        this.username = username;
        this.full_name = full_name;
        this.profile_pic_url = profile_pic_url;
    }

    public long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof InstagramUserSummary && ((InstagramUserSummary) other).pk == pk;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(pk).hashCode();
    }
}
