/*
 * Robolectric tests of the recently-unfollowed feature. Each test writes an account file, may seed
 * the follower or recently-unfollowed store for owner "me", runs MainActivity's analysis, and then
 * checks four things: the stored followers, the recently-unfollowed store, the screen in
 * frameRecentlyUnfollowed and the count preference. A seeded follower who is missing from the file
 * is expected to show up as an unfollower. A seeded unfollower who is present again is expected to
 * leave that list. Where a step must land between background tasks, the test gates
 * AsyncTask.SERIAL_EXECUTOR with a latch.
 */
package com.solrimex.stats.followerteams;

import static com.solrimex.stats.followerteams.TestSupport.account;
import static com.solrimex.stats.followerteams.TestSupport.accounts;
import static com.solrimex.stats.followerteams.TestSupport.analysed;
import static com.solrimex.stats.followerteams.TestSupport.fragment;
import static com.solrimex.stats.followerteams.TestSupport.rows;
import static com.solrimex.stats.followerteams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.solrimex.stats.followerteams.databases.FollowersListHelper;
import com.solrimex.stats.followerteams.databases.RecentlyUnfollowersHelper;
import com.solrimex.stats.followerteams.models.DatabaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RecentlyUnfollowedTest {

    /**
     * Userids stored for owner "me", in the order Followers_List returns them; empty when nothing
     * is stored.
     */
    private static List<String> storedFollowers() {
        List<String> pks = new ArrayList<>();
        for (DatabaseModel row : new FollowersListHelper(RuntimeEnvironment.getApplication()).Followers_List("me")) {
            pks.add(row.getUserid());
        }
        return pks;
    }

    @Test
    public void theAnalysisThatFindsAnUnfollowerListsItAndClearEmptiesTheList() throws Exception {
        // Only ben (3) has "1" in his following list, so ann (2), seeded below as a stored
        // follower, no longer follows me.
        accounts(account(1, "me", "", ""), account(2, "ann", "", ""), account(3, "ben", "1", ""));
        new FollowersListHelper(RuntimeEnvironment.getApplication()).FollowersADD("2", "Ann", "ann", "http://localhost/ann.png", "me");
        MainActivity activity = analysed("me");
        View screen = fragment(activity, R.id.frameRecentlyUnfollowed).getView();
        assertEquals(Collections.singletonList("@ann"), rows(screen, R.id.recyclerRecentlyUnfollowers));
        // The store now holds the fetched followers: ann is dropped and ben added, and the count
        // preference records the one unfollower as the string "1".
        assertEquals(Collections.singletonList("3"), storedFollowers());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("recently_count", ""));

        // The toolbar button clears the list: a success toast, an empty store for "me", and the
        // list view hidden.
        screen.findViewById(R.id.toolbar_button).performClick();
        assertEquals(activity.getString(R.string.clear_unfollowed_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new RecentlyUnfollowersHelper(activity).Recently_List("me").isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerRecentlyUnfollowers).getVisibility());
    }

    @Test
    public void aReturningFollowerLeavesTheListAndTheFollowersAfterItAreStored() throws Exception {
        // Both ann and ben follow me, so ann, seeded as recently unfollowed, has come back; she
        // must leave that list and both must be stored as followers.
        accounts(account(1, "me", "", ""), account(2, "ann", "1", ""), account(3, "ben", "1", ""));
        RecentlyUnfollowersHelper recently = new RecentlyUnfollowersHelper(RuntimeEnvironment.getApplication());
        recently.RecentlyADD("2", "Ann", "ann", "", "me");
        analysed("me");
        assertTrue(recently.Recently_List("me").isEmpty());
        assertEquals(Arrays.asList("2", "3"), storedFollowers());
    }

    @Test
    public void aFailedFetchTakesNoStoredFollowerForAnUnfollower() throws Exception {
        File file = accounts(account(1, "me", "", ""), account(2, "ann", "1", ""));
        new FollowersListHelper(RuntimeEnvironment.getApplication()).FollowersADD("2", "Ann", "ann", "http://localhost/ann.png", "me");
        TestSupport.saveLogin("me");
        // The login runs first, then the account file goes, so the follower lists can't be fetched.
        CountDownLatch start = TestSupport.holdBackgroundWork();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The serial executor runs one task at a time in submission order, and the hold queued
        // above keeps all of them waiting until the countdown, so this delete is queued after
        // whatever the setup queued.
        AsyncTask.SERIAL_EXECUTOR.execute(file::delete);
        start.countDown();
        // The wait ends once the recently-unfollowed screen exists and the progress dialog has
        // closed, that is, once the analysis has ended despite the failure.
        waitFor(() -> fragment(activity, R.id.frameRecentlyUnfollowed) != null && !activity.progressDialog.isShowing());
        // A failed fetch must not empty the store: ann stays stored and is not recorded as an
        // unfollower.
        assertEquals(Collections.singletonList("2"), storedFollowers());
        assertTrue(new RecentlyUnfollowersHelper(activity).Recently_List("me").isEmpty());
    }

    @Test
    public void sixThousandFollowersShowTheLimitText() throws Exception {
        // Index 0 is me and indices 1 to 6000 hold pks 2 to 6001, so exactly 6000 accounts follow
        // me.
        String[] accounts = new String[6001];
        accounts[0] = account(1, "me", "", "");
        for (int pk = 2; pk <= 6001; pk++) {
            accounts[pk - 1] = account(pk, "u" + pk, "1", "");
        }
        accounts(accounts);
        MainActivity activity = analysed("me");
        TextView empty = fragment(activity, R.id.frameRecentlyUnfollowed).getView().findViewById(R.id.recently_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.recently_unfollowers_reached), empty.getText().toString());
        // At that count the screen shows the limit text instead of a list, and no follower is
        // stored.
        assertTrue(storedFollowers().isEmpty());
    }
}
