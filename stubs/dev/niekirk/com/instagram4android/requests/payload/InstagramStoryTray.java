/*
 * Part of the Instagram4Android replacement (see Instagram4Android): a tray entry, the account
 * whose stories it holds.
 */
package dev.niekirk.com.instagram4android.requests.payload;

public class InstagramStoryTray {

    private final InstagramUserSummary user;

    public InstagramStoryTray(InstagramUserSummary user) {
        this.user = user;
    }

    public InstagramUserSummary getUser() {
        return user;
    }
}
