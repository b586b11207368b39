/*
 * Covers the routes into and out of MainActivity: no saved login, a password login that succeeds
 * or fails, and Facebook login with and without a current session token. The helpers build
 * LoginActivity, fill it in and click, then start MainActivity from the intent Robolectric
 * recorded. They wait until it either finishes or shows the recently-unfollowed fragment. The
 * current Facebook token is static, so it is reset after each test to keep it out of the next one.
 */
package com.solrimex.stats.followerteams;

import static com.solrimex.stats.followerteams.TestSupport.fragment;
import static com.solrimex.stats.followerteams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void endFacebookSession() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The same private preferences file that LoginActivity writes the password login into.
     */
    private static SharedPreferences userPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing was started; facebookLoginWithoutSessionShowsItsError relies on
     * that.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity that the intent names and waits until it has analysed or given up. */
    private static MainActivity startMain(Intent intent) throws Exception {
        // Fails early if the intent leads anywhere but MainActivity, so the wait below never runs
        // on the wrong screen.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Either outcome ends the wait, so callers must check isFinishing to tell success from
        // failure.
        waitFor(() -> main.isFinishing() || fragment(main, R.id.frameRecentlyUnfollowed) != null);
        return main;
    }

    private static LoginActivity loginWith(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void startWithoutSavedLoginOpensLoginActivity() {
        // Built with no saved login, MainActivity must redirect to LoginActivity and finish
        // itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordLoginAnalysesTheAccount() throws Exception {
        TestSupport.standardAccounts();
        LoginActivity login = loginWith("me", "pw-me");
        // By the time the login activity is finishing, the click has already written the typed
        // username.
        assertEquals("me", userPrefs().getString("username", ""));
        assertTrue(login.isFinishing());

        MainActivity main = startMain(next(login));
        // All four list fragments are attached once the analysis is done, stories included.
        for (int frame : new int[]{R.id.frameUnfollowers, R.id.frameFans, R.id.frameMutuals, R.id.frameStories}) {
            assertNotNull(fragment(main, frame));
        }
        assertTrue(!main.isFinishing());
    }

    @Test
    public void wrongPasswordReturnsToLoginWithTheLoginCleared() throws Exception {
        TestSupport.standardAccounts();
        MainActivity main = startMain(next(loginWith("me", "wrong")));
        assertTrue(main.isFinishing());
        // A wrong password shows the login_error toast and returns to LoginActivity. It also
        // leaves UserInformationLocal empty, so the next start asks for a login again.
        assertEquals(main.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(userPrefs().getAll().isEmpty());
    }

    @Test
    public void facebookLoginUsesTheSessionToken() throws Exception {
        TestSupport.standardAccounts();
        // With a current token set, the click reaches the success callback before performClick
        // returns, so the preference can be read at once.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-me"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fbLoginButton).performClick();
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(login).getString(Constant.LOGIN_VIA_PREF, ""));

        MainActivity main = startMain(next(login));
        assertTrue(!main.isFinishing());
        // MainActivity stores the session token string as the password in UserInformationLocal.
        assertEquals("fb-me", userPrefs().getString("password", ""));
    }

    @Test
    public void aSavedFacebookLoginWithoutSessionReturnsToLogin() throws Exception {
        TestSupport.standardAccounts();
        // A saved login is marked as Facebook but has no current token, so MainActivity must give
        // up with the login_error_fb toast and go back to LoginActivity.
        TestSupport.saveLogin("me");
        TestSupport.setDefaultPref(Constant.LOGIN_VIA_PREF, "true");
        MainActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.login_error_fb), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void facebookLoginWithoutSessionShowsItsError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fbLoginButton).performClick();
        // Without a session the click ends in the cancel or error callback, which show the same
        // toast, and no activity is started.
        assertEquals(login.getString(R.string.login_error_fb), ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(login));
    }
}
