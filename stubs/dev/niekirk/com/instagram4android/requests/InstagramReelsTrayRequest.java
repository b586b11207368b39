/*
 * Part of the Instagram4Android replacement (see Instagram4Android): the story tray, one entry for
 * each account that the logged-in account follows and that has stories.
 */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramAccounts;
import dev.niekirk.com.instagram4android.requests.payload.InstagramReelsTrayResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramStoryTray;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import org.json.JSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstagramReelsTrayRequest extends InstagramRequest<InstagramReelsTrayResult> {

    @Override
    public InstagramReelsTrayResult execute(InstagramAccounts accounts, long loggedInPk) throws IOException {
        List<InstagramStoryTray> tray = new ArrayList<>();
        for (InstagramUserSummary user : accounts.following(loggedInPk)) {
            JSONArray stories = accounts.get(user.getPk()).optJSONArray("stories");
            if (stories != null && stories.length() > 0) {
                tray.add(new InstagramStoryTray(user));
            }
        }
        return new InstagramReelsTrayResult(tray);
    }
}
