/*
 * Part of the Instagram4Android replacement: the server's data, kept in a JSON account file.
 * The file is an array of accounts, each {"pk", "username", "full_name", "profile_pic_url",
 * "password", "fb_token", "following": [pks], "stories": [image URLs]}. Followers are not stored:
 * an account's followers are the accounts whose "following" holds its pk.
 */
package dev.niekirk.com.instagram4android;

import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class InstagramAccounts {

    private final File file;
    private final JSONArray array;
    private final List<JSONObject> accounts = new ArrayList<>();

    private InstagramAccounts(File file) throws IOException {
        this.file = file;
        try {
            array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                accounts.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("Bad account file " + file, e);
        }
    }

    /**
     * Each call rereads and parses the whole file; callers lock on this class, so a read never
     * overlaps setFollowing's write.
     */
    static InstagramAccounts read(String path) throws IOException {
        return new InstagramAccounts(new File(path));
    }

    public List<JSONObject> all() {
        return accounts;
    }

    public JSONObject get(long pk) throws IOException {
        for (JSONObject account : accounts) {
            if (account.optLong("pk") == pk) {
                return account;
            }
        }
        throw new IOException("No account " + pk);
    }

    public List<InstagramUserSummary> following(long pk) throws IOException {
        List<InstagramUserSummary> users = new ArrayList<>();
        JSONArray following = get(pk).optJSONArray("following");
        for (int i = 0; i < following.length(); i++) {
            users.add(summary(get(following.optLong(i))));
        }
        return users;
    }

    public List<InstagramUserSummary> followers(long pk) {
        List<InstagramUserSummary> users = new ArrayList<>();
        for (JSONObject account : accounts) {
            if (indexOf(account.optJSONArray("following"), pk) >= 0) {
                users.add(summary(account));
            }
        }
        return users;
    }

    /**
     * Makes owner follow or stop following target, and writes the file back.
     */
    public void setFollowing(long owner, long target, boolean follows) throws IOException {
        get(target);
        // get(target) above throws for an unknown target before anything is changed or written.
        JSONArray following = get(owner).optJSONArray("following");
        int index = indexOf(following, target);
        if (follows && index < 0) {
            following.put(target);
        } else if (!follows && index >= 0) {
            following.remove(index);
        }
        // The whole array, with every account, is written back, so later reads see the change.
        Files.write(file.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static InstagramUserSummary summary(JSONObject account) {
        return new InstagramUserSummary(account.optLong("pk"), account.optString("username"),
                account.optString("full_name"), account.optString("profile_pic_url"));
    }

    private static int indexOf(JSONArray pks, long pk) {
        for (int i = 0; i < pks.length(); i++) {
            if (pks.optLong(i) == pk) {
                return i;
            }
        }
        return -1;
    }
}
