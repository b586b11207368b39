/*
 * Runs a full start as a user would. It types the demo credentials into LoginActivity, clicks
 * login and builds MainActivity from the intent that login started. It then waits until
 * MainActivity finishes or the analysis shows its screens. It prints what each screen lists
 * instead of asserting content; the only assertion is that MainActivity did not finish, meaning
 * the login was accepted.
 */
package com.solrimex.stats.followerteams;

import static com.solrimex.stats.followerteams.TestSupport.fragment;
import static com.solrimex.stats.followerteams.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * Starts the app as a user does: logs in as demo from stubs/instagram.json and prints the screens.
 * Run alone with: mvn -B test -Dtest=LaunchTest
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void logsInWithTheShippedAccountFile() throws Exception {
        // The property is cleared before any activity starts, so a value left by another test in
        // the same JVM does not carry over.
        System.clearProperty("instagram4android.data");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo-password");
        login.findViewById(R.id.loginButton).performClick();
        // Robolectric records started activities instead of launching them, so MainActivity is
        // built here from the intent that LoginActivity recorded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The wait ends on whichever comes first: MainActivity finishing after a failed login, or
        // the recently-unfollowed fragment being attached, which the tests treat as the sign that
        // analysis is done.
        waitFor(() -> main.isFinishing() || fragment(main, R.id.frameRecentlyUnfollowed) != null);
        assertFalse(main.isFinishing());
        System.out.println("Unfollowers: " + TestSupport.rows(fragment(main, R.id.frameUnfollowers).getView(), R.id.recyclerUnfollowers));
        System.out.println("Fans: " + TestSupport.rows(fragment(main, R.id.frameFans).getView(), R.id.recyclerFragment));
        System.out.println("Mutuals: " + TestSupport.rows(fragment(main, R.id.frameMutuals).getView(), R.id.recyclerMutuals));
        // Stories are reported as a count of adapter items, not as names.
        System.out.println("Stories: " + TestSupport.laidOut(fragment(main, R.id.frameStories).getView(), R.id.recyclerStories)
                .getAdapter().getItemCount() + " accounts");
    }
}
