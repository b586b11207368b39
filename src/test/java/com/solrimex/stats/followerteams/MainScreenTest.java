/*
 * Exercises MainActivity after an analysis. It checks that the bottom menu switches which fragment
 * container is visible and that the hidden panel opens and closes. It also covers sharing, logging
 * out, the interstitial ad path when no ad fills, and the back-press handling. Each test starts
 * from TestSupport.standardAccounts and the analysed helper, and the static Facebook token is
 * cleared afterwards.
 */
package com.solrimex.stats.followerteams;

import static com.solrimex.stats.followerteams.TestSupport.analysed;
import static com.solrimex.stats.followerteams.TestSupport.fragment;
import static com.solrimex.stats.followerteams.TestSupport.openMenuItem;
import static com.solrimex.stats.followerteams.TestSupport.setDefaultPref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.facebook.AccessToken;
import com.solrimex.stats.followerteams.databases.FollowersListHelper;
import com.solrimex.stats.followerteams.databases.RecentlyUnfollowersHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Container ids in menu position order: openMenuItem(activity, i) must make FRAMES[i] the only
     * visible one, so position 1 shows frameFans.
     */
    private static final int[] FRAMES = {R.id.frameUnfollowers, R.id.frameFans, R.id.frameRecentlyUnfollowed, R.id.frameMutuals};

    @After
    public void endFacebookSession() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void bottomMenuShowsEachScreenAndCloses() throws Exception {
        TestSupport.standardAccounts();
        MainActivity activity = analysed("me");
        // Walking from the last position down means each step must hide the container the previous
        // step made visible, not just leave the default screen.
        for (int position = FRAMES.length - 1; position >= 0; position--) {
            openMenuItem(activity, position);
            for (int frame : FRAMES) {
                assertEquals(frame == FRAMES[position] ? View.VISIBLE : View.GONE, activity.findViewById(frame).getVisibility());
            }
            // Choosing a menu item also leaves the hidden panel invisible.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.hidden_panel).getVisibility());
        }

        activity.findViewById(R.id.bottomMenu).performClick();
        // The main looper is idled after the click, so any posted UI work has run before the
        // panel's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is found inside the menu fragment's view, not through the activity.
        View panel = fragment(activity, R.id.frameMenu).getView().findViewById(R.id.hidden_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.imageClose).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void shareSendsTheStoreLinkOrToastsWhenNothingHandlesIt() throws Exception {
        TestSupport.standardAccounts();
        MainActivity activity = analysed("me");
        activity.findViewById(R.id.bottomShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the share_msg string followed directly by the store page for the
        // app's package.
        assertEquals(activity.getString(R.string.share_msg) + "http://play.google.com/store/apps/details?id=com.solrimex.stats.followerteams",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, so the
        // second share ends in the no_activity_found toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.bottomShare).performClick();
        assertEquals(activity.getString(R.string.no_activity_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutClearsTheOwnersDataAndOpensLogin() throws Exception {
        TestSupport.standardAccounts();
        MainActivity activity = analysed("me");
        RecentlyUnfollowersHelper recently = new RecentlyUnfollowersHelper(activity);
        // Two rows for different owners show that logout deletes only me's recently-unfollowed
        // rows.
        recently.RecentlyADD("9", "", "gone", "", "me");
        recently.RecentlyADD("8", "", "left", "", "other");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-me"));

        // Logout must empty me's followers and recently-unfollowed rows, both preference files and
        // the Facebook token, then open LoginActivity.
        activity.findViewById(R.id.bottomLogout).performClick();
        assertTrue(new FollowersListHelper(activity).Followers_List("me").isEmpty());
        assertTrue(recently.Recently_List("me").isEmpty());
        assertEquals(1, recently.Recently_List("other").size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().isEmpty());
        assertTrue(activity.getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interstitialWithoutFillShowsNothing() throws Exception {
        TestSupport.standardAccounts();
        // With admob_enabled set, the interstitial path runs. Under test no ad fills, so the first
        // ADS log line must be the failure message, and the fans screen still opens without a
        // dialog.
        setDefaultPref("admob_enabled", "true");
        MainActivity activity = analysed("me");
        // Resets dialog tracking so a dialog shown during the analysis does not count in the final
        // check.
        ShadowDialog.reset();
        openMenuItem(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Admob Failed", ShadowLog.getLogsForTag("ADS").get(0).msg);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameFans).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstBackPressAsksForASecond() throws Exception {
        TestSupport.standardAccounts();
        MainActivity activity = analysed("me");
        // A single back press only shows the press_again_exit toast, and the activity keeps
        // running.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
