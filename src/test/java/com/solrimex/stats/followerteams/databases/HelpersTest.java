/*
 * Robolectric tests of the two database helpers, which keep rows per owner: each list, delete or
 * clear call for one owner must leave the other owner's rows as they were.
 */
package com.solrimex.stats.followerteams.databases;

import static org.junit.Assert.assertEquals;

import com.solrimex.stats.followerteams.models.DatabaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Each row as "userid:username", for example "2:ann", so order and content are compared at
     * once.
     */
    private static List<String> ids(List<DatabaseModel> rows) {
        List<String> ids = new ArrayList<>();
        for (DatabaseModel row : rows) {
            ids.add(row.getUserid() + ":" + row.getUsername());
        }
        return ids;
    }

    @Test
    public void followersAreKeptPerOwner() {
        FollowersListHelper helper = new FollowersListHelper(RuntimeEnvironment.getApplication());
        helper.FollowersADD("2", "Ann", "ann", "pic", "me");
        helper.FollowersADD("3", "Ben", "ben", "pic", "me");
        // Adding userid 2 for "me" a second time still leaves a single row for it.
        helper.FollowersADD("2", "Ann", "ann", "pic", "me");
        helper.FollowersADD("4", "Cat", "cat", "pic", "you");
        assertEquals(Arrays.asList("2:ann", "3:ben"), ids(helper.Followers_List("me")));

        // Userid 4 belongs to "you", so deleting it under "me" changes nothing.
        helper.FollowersDEL("4", "me");
        helper.FollowersDEL("3", "me");
        assertEquals(Collections.singletonList("2:ann"), ids(helper.Followers_List("me")));
        // Clearing "me" leaves cat under "you" in place.
        helper.FollowersDELALL("me");
        assertEquals(Collections.emptyList(), helper.Followers_List("me"));
        assertEquals(Collections.singletonList("4:cat"), ids(helper.Followers_List("you")));
    }

    @Test
    public void recentlyUnfollowedAreKeptPerOwner() {
        RecentlyUnfollowersHelper helper = new RecentlyUnfollowersHelper(RuntimeEnvironment.getApplication());
        helper.RecentlyADD("2", "Ann", "ann", "pic", "me");
        helper.RecentlyADD("3", "Ben", "ben", "pic", "me");
        helper.RecentlyADD("4", "Cat", "cat", "pic", "you");
        assertEquals(Arrays.asList("2:ann", "3:ben"), ids(helper.Recently_List("me")));
        // Recently_ListSING returns the usernames that match both owner and username, so ann under
        // "you" gives nothing.
        assertEquals(Collections.singletonList("ann"), helper.Recently_ListSING("me", "ann"));
        assertEquals(Collections.emptyList(), helper.Recently_ListSING("you", "ann"));

        // RecentlyDELSING takes only a userid; here that removes ann from "me".
        helper.RecentlyDELSING("2");
        assertEquals(Collections.singletonList("3:ben"), ids(helper.Recently_List("me")));
        helper.RecentlyDEL("me");
        assertEquals(Collections.emptyList(), helper.Recently_List("me"));
        assertEquals(Collections.singletonList("4:cat"), ids(helper.Recently_List("you")));
    }
}
