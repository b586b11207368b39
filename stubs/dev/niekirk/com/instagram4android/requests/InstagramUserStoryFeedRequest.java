/*
 * Part of the Instagram4Android replacement (see Instagram4Android): the stories of one account.
 */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramAccounts;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserStoryFeedResult;

import org.json.JSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstagramUserStoryFeedRequest extends InstagramRequest<InstagramUserStoryFeedResult> {

    private final String userId;

    public InstagramUserStoryFeedRequest(String userId) {
        this.userId = userId;
    }

    @Override
    public InstagramUserStoryFeedResult execute(InstagramAccounts accounts, long loggedInPk) throws IOException {
        // userId must be a decimal pk, else Long.parseLong throws NumberFormatException; no
        // stories gives an empty list.
        JSONArray stories = accounts.get(Long.parseLong(userId)).optJSONArray("stories");
        List<String> urls = new ArrayList<>();
        for (int i = 0; stories != null && i < stories.length(); i++) {
            urls.add(stories.optString(i));
        }
        return new InstagramUserStoryFeedResult(urls);
    }
}
