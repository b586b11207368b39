/*
 * Robolectric tests of the follow and unfollow actions on the unfollowers, fans and mutuals
 * screens, after a full analysis of owner "me". Each test writes an account file and taps rows or
 * the toolbar batch button. It then reads the file back through following to see whom pk 1 now
 * follows. The helpers gate AsyncTask.SERIAL_EXECUTOR with latches, so that a second tap, or the
 * activity's destruction, lands at a chosen point between a batch's login and the batch itself.
 */
package com.solrimex.stats.followerteams.fragments;

import static com.solrimex.stats.followerteams.TestSupport.account;
import static com.solrimex.stats.followerteams.TestSupport.accounts;
import static com.solrimex.stats.followerteams.TestSupport.analysed;
import static com.solrimex.stats.followerteams.TestSupport.analysedController;
import static com.solrimex.stats.followerteams.TestSupport.browserFor;
import static com.solrimex.stats.followerteams.TestSupport.following;
import static com.solrimex.stats.followerteams.TestSupport.fragment;
import static com.solrimex.stats.followerteams.TestSupport.laidOut;
import static com.solrimex.stats.followerteams.TestSupport.rows;
import static com.solrimex.stats.followerteams.TestSupport.setDefaultPref;
import static com.solrimex.stats.followerteams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrimex.stats.followerteams.Constant;
import com.solrimex.stats.followerteams.MainActivity;
import com.solrimex.stats.followerteams.R;
import com.solrimex.stats.followerteams.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /** Taps the row's card: a toast while nothing handles the link, the profile link once a browser does. */
    private static void rowOpensProfile(MainActivity activity, View row, String username) {
        // The first tap comes before any browser is registered, so nothing resolves the link and
        // the toast must appear; the second tap, after browserFor, must start the view intent.
        row.findViewById(R.id.layout).performClick();
        assertEquals(activity.getString(R.string.no_activity_found_adapter), ShadowToast.getTextOfLatestToast());
        browserFor(username);
        row.findViewById(R.id.layout).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://instagram.com/_u/" + username, view.getDataString());
    }

    /**
     * Taps the button and confirms through the dialog's negative button, which these tests treat
     * as the one that starts the batch. It then idles the main looper so the work the click posted
     * runs.
     */
    private static void confirmBatch(TextView toolbarButton) {
        toolbarButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms a batch and taps the button again before its login has run. */
    private static void confirmAndStopAtOnce(TextView toolbarButton) {
        // The latch is queued first, so the login that the confirmation queues waits behind it.
        // The second tap therefore arrives before any account has been touched, and the callers
        // expect the file and rows to be unchanged.
        CountDownLatch login = TestSupport.holdBackgroundWork();
        confirmBatch(toolbarButton);
        toolbarButton.performClick();
        login.countDown();
    }

    /** Confirms a batch and, once its login has run, holds the batch back until the latch is counted down. */
    private static CountDownLatch confirmAndHoldBatch(TextView toolbarButton) {
        CountDownLatch login = TestSupport.holdBackgroundWork();
        confirmBatch(toolbarButton);
        // This second latch is queued before the login is released, so any task the login then
        // queues on the serial executor lands behind it.
        CountDownLatch batch = TestSupport.holdBackgroundWork();
        login.countDown();
        return batch;
    }

    /** Taps a row's button twice and its card once, as a row that is being removed gets them. */
    private static void tapTwice(View row) {
        // Two button taps and one card tap on the same row; the callers expect a single change in
        // the file and the row gone.
        row.findViewById(R.id.button).performClick();
        row.findViewById(R.id.button).performClick();
        row.findViewById(R.id.layout).performClick();
    }

    private static void wrongSavedPassword(MainActivity activity) {
        // The account file's password is "pw-" plus the username, so any login after this fails.
        activity.getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
    }

    @Test
    public void unfollowOneAccountFromItsRow() throws Exception {
        // In the standard accounts me follows ann and ben and only ben follows back, so ann is the
        // one unfollower row.
        File file = TestSupport.standardAccounts();
        MainActivity activity = analysed("me");
        View screen = fragment(activity, R.id.frameUnfollowers).getView();
        rowOpensProfile(activity, laidOut(screen, R.id.recyclerUnfollowers).getChildAt(0), "ann");

        tapTwice(laidOut(screen, R.id.recyclerUnfollowers).getChildAt(0));
        // Runs the main looper until pk 1 follows only ben (3).
        waitFor(() -> following(file, 1).equals(Collections.singletonList(3L)));
        assertEquals(Collections.emptyList(), rows(screen, R.id.recyclerUnfollowers));
    }

    @Test
    public void premiumBatchUnfollowsRowByRowAndRestoresItsLabel() throws Exception {
        // Neither ann nor ben follows me, so both are unfollowers and fit in one premium batch of
        // 30.
        File file = accounts(account(1, "me", "2,3", ""), account(2, "ann", "", ""), account(3, "ben", "", ""));
        setDefaultPref(Constant.PREMIUM_MEMBER_PREF, "true");
        MainActivity activity = analysed("me");
        UnfollowersFragment fragment = (UnfollowersFragment) fragment(activity, R.id.frameUnfollowers);
        TextView button = fragment.getView().findViewById(R.id.toolbar_button);
        assertEquals(activity.getString(R.string.unfollow_30), button.getText().toString());

        confirmBatch(button);
        waitFor(() -> !fragment.batchRunning);
        // The batch empties me's following list and the adapter, then puts the 30 label back.
        assertEquals(Collections.emptyList(), following(file, 1));
        assertEquals(0, fragment.adapter.getItemCount());
        assertEquals(activity.getString(R.string.unfollow_30), button.getText().toString());

        // A second batch on the now empty list must still end, with no rows.
        confirmBatch(button);
        waitFor(() -> !fragment.batchRunning);
        assertEquals(0, fragment.adapter.getItemCount());
    }

    @Test
    public void secondTapStopsTheUnfollowBatch() throws Exception {
        // Five unfollowers, pks 2 to 6, all inside one non-premium batch of 15.
        File file = accounts(account(1, "me", "2,3,4,5,6", ""), account(2, "ann", "", ""), account(3, "ben", "", ""),
                account(4, "cat", "", ""), account(5, "dan", "", ""), account(6, "eve", "", ""));
        MainActivity activity = analysed("me");
        UnfollowersFragment fragment = (UnfollowersFragment) fragment(activity, R.id.frameUnfollowers);
        TextView button = fragment.getView().findViewById(R.id.toolbar_button);
        confirmBatch(button);
        // The stop tap waits until the batch task exists, so it stops a running batch rather than
        // the login.
        waitFor(() -> fragment.batchTask != null);
        button.performClick();
        waitFor(() -> !fragment.batchRunning);
        // The stopped batch has not reached eve (6), so she is still followed, rows remain, and
        // the label is back to the 15 form.
        assertTrue(following(file, 1).contains(6L));
        assertTrue(fragment.adapter.getItemCount() > 0);
        assertEquals(activity.getString(R.string.unfollow_15), button.getText().toString());

        // Snapshot of the file and the row count before a batch that is stopped before its login
        // runs.
        List<Long> left = following(file, 1);
        int rows = fragment.adapter.getItemCount();
        confirmAndStopAtOnce(button);
        // batchRunning may never have been set here, so the wait is for the progress dialog to
        // close.
        waitFor(() -> !fragment.progressDialog.isShowing());
        assertFalse(fragment.batchRunning);
        assertEquals(left, following(file, 1));
        assertEquals(rows, fragment.adapter.getItemCount());
    }

    @Test
    public void followOneFanFromItsRow() throws Exception {
        // cat (4) follows me but is not followed back, so cat is the only fan row.
        File file = TestSupport.standardAccounts();
        MainActivity activity = analysed("me");
        View screen = fragment(activity, R.id.frameFans).getView();
        rowOpensProfile(activity, laidOut(screen, R.id.recyclerFragment).getChildAt(0), "cat");

        tapTwice(laidOut(screen, R.id.recyclerFragment).getChildAt(0));
        // Following cat adds 4 after 2 and 3 in the file.
        waitFor(() -> following(file, 1).equals(Arrays.asList(2L, 3L, 4L)));
        assertEquals(Collections.emptyList(), rows(screen, R.id.recyclerFragment));
    }

    @Test
    public void premiumBatchFollowsFansAndRestoresItsLabel() throws Exception {
        // ann and ben follow me and neither is followed back, so both are fans.
        File file = accounts(account(1, "me", "", ""), account(2, "ann", "1", ""), account(3, "ben", "1", ""));
        setDefaultPref(Constant.PREMIUM_MEMBER_PREF, "true");
        MainActivity activity = analysed("me");
        FansFragment fragment = (FansFragment) fragment(activity, R.id.frameFans);
        TextView button = fragment.getView().findViewById(R.id.toolbar_button);
        assertEquals(activity.getString(R.string.follow_30), button.getText().toString());

        confirmBatch(button);
        // While the batch runs, the button reads stop.
        assertEquals(activity.getString(R.string.stop), button.getText().toString());
        waitFor(() -> !fragment.batchRunning);
        assertEquals(Arrays.asList(2L, 3L), following(file, 1));
        assertEquals(0, fragment.adapter.getItemCount());
        assertEquals(activity.getString(R.string.follow_30), button.getText().toString());

        confirmBatch(button);
        waitFor(() -> !fragment.batchRunning);
        assertEquals(0, fragment.adapter.getItemCount());
    }

    @Test
    public void secondTapStopsTheFollowBatch() throws Exception {
        // Five fans, pks 2 to 6, all inside one non-premium batch of 15.
        File file = accounts(account(1, "me", "", ""), account(2, "ann", "1", ""), account(3, "ben", "1", ""),
                account(4, "cat", "1", ""), account(5, "dan", "1", ""), account(6, "eve", "1", ""));
        MainActivity activity = analysed("me");
        FansFragment fragment = (FansFragment) fragment(activity, R.id.frameFans);
        TextView button = fragment.getView().findViewById(R.id.toolbar_button);
        confirmBatch(button);
        waitFor(() -> fragment.followTask != null);
        button.performClick();
        waitFor(() -> !fragment.batchRunning);
        // The batch stopped before eve (6), so she is not followed.
        assertFalse(following(file, 1).contains(6L));
        assertTrue(fragment.adapter.getItemCount() > 0);
        assertEquals(activity.getString(R.string.follow_15), button.getText().toString());

        List<Long> followed = following(file, 1);
        int rows = fragment.adapter.getItemCount();
        // As with unfollowing, a stop before the login must leave the file, the rows and the label
        // as they were.
        confirmAndStopAtOnce(button);
        waitFor(() -> !fragment.progressDialog.isShowing());
        assertFalse(fragment.batchRunning);
        assertEquals(followed, following(file, 1));
        assertEquals(rows, fragment.adapter.getItemCount());
        assertEquals(activity.getString(R.string.follow_15), button.getText().toString());
    }

    /**
     * With the saved password made wrong, a single-row tap and a confirmed batch on each screen
     * must each close the progress dialog and leave no batch running.
     */
    @Test
    public void aFailedLoginClosesTheDialogAndEndsTheBatch() throws Exception {
        TestSupport.standardAccounts();
        MainActivity activity = analysed("me");
        wrongSavedPassword(activity);
        UnfollowersFragment unfollowers = (UnfollowersFragment) fragment(activity, R.id.frameUnfollowers);
        laidOut(unfollowers.getView(), R.id.recyclerUnfollowers).getChildAt(0).findViewById(R.id.button).performClick();
        waitFor(() -> !unfollowers.progressDialog.isShowing());
        TextView unfollowButton = unfollowers.getView().findViewById(R.id.toolbar_button);
        confirmBatch(unfollowButton);
        waitFor(() -> !unfollowers.batchRunning && !unfollowers.progressDialog.isShowing());

        FansFragment fans = (FansFragment) fragment(activity, R.id.frameFans);
        laidOut(fans.getView(), R.id.recyclerFragment).getChildAt(0).findViewById(R.id.button).performClick();
        waitFor(() -> !fans.progressDialog.isShowing());
        TextView followButton = fans.getView().findViewById(R.id.toolbar_button);
        confirmBatch(followButton);
        waitFor(() -> !fans.batchRunning && !fans.progressDialog.isShowing());
        // The failed follow batch also restores the button's 15 label.
        assertEquals(activity.getString(R.string.follow_15), followButton.getText().toString());
    }

    @Test
    public void aBatchEndsQuietlyAfterItsScreenIsGone() throws Exception {
        // me follows ann, who does not follow back, and cat follows me, so each screen has one row
        // to act on.
        accounts(account(1, "me", "2", ""), account(2, "ann", "", ""), account(4, "cat", "1", ""));
        ActivityController<MainActivity> controller = analysedController("me");
        UnfollowersFragment unfollowers = (UnfollowersFragment) fragment(controller.get(), R.id.frameUnfollowers);
        // The batch is held after its login, so the screen can be destroyed while the batch task
        // exists but has not yet run.
        CountDownLatch unfollowBatch = confirmAndHoldBatch(unfollowers.getView().findViewById(R.id.toolbar_button));
        waitFor(() -> unfollowers.batchTask != null);
        AsyncTask<long[], Void, Void> unfollowTask = unfollowers.batchTask;
        // The activity is destroyed first and the batch released afterwards, so the task must
        // still reach FINISHED with its screen gone.
        controller.pause().stop().destroy();
        unfollowBatch.countDown();
        waitFor(() -> unfollowTask.getStatus() == AsyncTask.Status.FINISHED);

        // A fresh activity and analysis for the follow half of the test.
        controller = analysedController("me");
        FansFragment fans = (FansFragment) fragment(controller.get(), R.id.frameFans);
        CountDownLatch followBatch = confirmAndHoldBatch(fans.getView().findViewById(R.id.toolbar_button));
        waitFor(() -> fans.followTask != null);
        AsyncTask<long[], Void, Void> followTask = fans.followTask;
        controller.pause().stop().destroy();
        followBatch.countDown();
        waitFor(() -> followTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void mutualsVisitButtonAndRowOpenTheProfile() throws Exception {
        TestSupport.standardAccounts();
        MainActivity activity = analysed("me");
        View screen = fragment(activity, R.id.frameMutuals).getView();
        // ben is the only account that both follows me and is followed by me.
        assertEquals(Collections.singletonList("@ben"), rows(screen, R.id.recyclerMutuals));
        View row = laidOut(screen, R.id.recyclerMutuals).getChildAt(0);
        rowOpensProfile(activity, row, "ben");
        // The visit button needs no new registration, since browserFor already ran inside
        // rowOpensProfile.
        row.findViewById(R.id.button).performClick();
        assertEquals("http://instagram.com/_u/ben", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
