/*
 * Robolectric tests of the screens built after an analysis. They compare each list fragment's rows
 * with the account fixture and check the empty-state views and the follower ids that were stored.
 * They also check the rating dialog shown on the third analysed session, whose feedback is sent
 * through an email chooser. TestSupport supplies the fixtures (standardAccounts, accounts,
 * account) and the helpers that give an analysed MainActivity and read its fragments and rows.
 */
package com.solrimex.stats.followerteams;

import static com.solrimex.stats.followerteams.TestSupport.account;
import static com.solrimex.stats.followerteams.TestSupport.accounts;
import static com.solrimex.stats.followerteams.TestSupport.analysed;
import static com.solrimex.stats.followerteams.TestSupport.fragment;
import static com.solrimex.stats.followerteams.TestSupport.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.codemybrainsout.ratingdialog.RatingDialog;

import com.solrimex.stats.followerteams.databases.FollowersListHelper;
import com.solrimex.stats.followerteams.models.DatabaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /**
     * Reads back what FollowersListHelper stored for the owner and keeps only the user ids, in
     * stored order, so they can be compared with a plain list.
     */
    private static List<String> storedFollowers(String owner) {
        List<String> pks = new ArrayList<>();
        for (DatabaseModel row : new FollowersListHelper(RuntimeEnvironment.getApplication()).Followers_List(owner)) {
            pks.add(row.getUserid());
        }
        return pks;
    }

    @Test
    public void screensShowTheirAccounts() throws Exception {
        TestSupport.standardAccounts();
        MainActivity activity = analysed("me");

        // With standardAccounts, me's unfollowers screen shows only @ann, fans only @cat and
        // mutuals only @ben; each row carries an at sign before the name.
        assertEquals(Arrays.asList("@ann"), rows(fragment(activity, R.id.frameUnfollowers).getView(), R.id.recyclerUnfollowers));
        assertEquals(Arrays.asList("@cat"), rows(fragment(activity, R.id.frameFans).getView(), R.id.recyclerFragment));
        assertEquals(Arrays.asList("@ben"), rows(fragment(activity, R.id.frameMutuals).getView(), R.id.recyclerMutuals));
        // Counts adapter items rather than laid-out children, so the result does not depend on the
        // grid having been measured.
        assertEquals(2, ((android.support.v7.widget.RecyclerView) fragment(activity, R.id.frameStories).getView()
                .findViewById(R.id.recyclerStories)).getAdapter().getItemCount());
        // On a first analysis the recently-unfollowed screen shows its empty view.
        assertEquals(View.VISIBLE, fragment(activity, R.id.frameRecentlyUnfollowed).getView().findViewById(R.id.recently_empty).getVisibility());
        // The followers stored for me are ids 3 and 4, in that order.
        assertEquals(Arrays.asList("3", "4"), storedFollowers("me"));
    }

    @Test
    public void emptyListsShowNoData() throws Exception {
        // The fixture holds only me, with both list arguments empty, so every screen has nothing
        // to show.
        accounts(account(1, "me", "", ""));
        MainActivity activity = analysed("me");
        // Each pair holds a fragment container id and the id of the empty-state view inside that
        // fragment.
        int[][] screens = {{R.id.frameUnfollowers, R.id.unfollowers_empty}, {R.id.frameFans, R.id.fans_empty},
                {R.id.frameMutuals, R.id.mutuals_empty}, {R.id.frameStories, R.id.stories_empty},
                {R.id.frameRecentlyUnfollowed, R.id.recently_empty}};
        for (int[] screen : screens) {
            View view = fragment(activity, screen[0]).getView();
            assertEquals(View.VISIBLE, view.findViewById(screen[1]).getVisibility());
            // With no data, every screen also hides its toolbar button.
            assertEquals(View.GONE, view.findViewById(R.id.toolbar_button).getVisibility());
        }
    }

    @Test
    public void rateDialogShowsOnTheThirdSessionAndItsFeedbackOpensAnEmail() throws Exception {
        TestSupport.standardAccounts();
        // The first two sessions must not leave a RatingDialog as the latest dialog; the third
        // call returns the activity that shows it.
        analysed("me");
        analysed("me");
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        MainActivity activity = analysed("me");
        // getLatestDialog reports the most recent dialog of any kind, so the cast relies on the
        // rating dialog being the last one shown.
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // With a rating of 2, the test fills the feedback field and submits, and the submission
        // must start a chooser.
        dialog.getRatingBarView().setRating(2);
        ((EditText) dialog.findViewById(R.id.dialog_rating_feedback)).setText("More lists");
        dialog.getFormSumbitTextView().performClick();
        // The chooser is the next started activity, and it carries the real email intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mailto data and the single EXTRA_EMAIL recipient must name the same address, and the
        // typed feedback becomes the body.
        assertEquals("mailto:author@example.com", email.getDataString());
        assertArrayEquals(new String[]{"author@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("More lists", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
