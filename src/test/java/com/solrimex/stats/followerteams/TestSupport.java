package com.solrimex.stats.followerteams;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Account files for the Instagram4Android replacement, and waits for the app's background work.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** One account: its password is "pw-" + username, its Facebook token "fb-" + username. */
    public static String account(long pk, String username, String following, String stories) {
        return "{\"pk\":" + pk + ",\"username\":\"" + username + "\",\"full_name\":\"\",\"profile_pic_url\":\"http://localhost/"
                + username + ".png\",\"password\":\"pw-" + username + "\",\"fb_token\":\"fb-" + username
                + "\",\"following\":[" + following + "],\"stories\":[" + stories + "]}";
    }

    /** Writes the accounts into a temporary account file and points Instagram4Android at it. */
    public static File accounts(String... accounts) throws Exception {
        File file = File.createTempFile("instagram", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("[" + String.join(",", accounts) + "]").getBytes(StandardCharsets.UTF_8));
        System.setProperty("instagram4android.data", file.getPath());
        return file;
    }

    /**
     * me (1) follows ann (2) and ben (3); ben and cat (4) follow me. ann and ben have stories.
     */
    public static File standardAccounts() throws Exception {
        return accounts(account(1, "me", "2,3", ""), account(2, "ann", "", "\"http://localhost/s/ann1.jpg\",\"http://localhost/s/ann2.jpg\""),
                account(3, "ben", "1", "\"http://localhost/s/ben1.jpg\""), account(4, "cat", "1", ""));
    }

    /** The pks that an account follows, read back from the account file. */
    public static List<Long> following(File file, long pk) throws Exception {
        JSONArray accounts = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        List<Long> pks = new ArrayList<>();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getLong("pk") == pk) {
                for (int j = 0; j < account.getJSONArray("following").length(); j++) {
                    pks.add(account.getJSONArray("following").getLong(j));
                }
            }
        }
        return pks;
    }

    /** Holds back the app's AsyncTasks, which run one after another, until the latch is counted down. */
    public static CountDownLatch holdBackgroundWork() {
        CountDownLatch release = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return release;
    }

    public static void setDefaultPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    public static void saveLogin(String username) {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("password", "pw-" + username).putString("saved", "true").commit();
    }

    /** Runs the main looper, with the clock, until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    public static Fragment fragment(MainActivity activity, int frameId) {
        return activity.getSupportFragmentManager().findFragmentById(frameId);
    }

    /** Starts MainActivity with the saved login of username and waits for its analysis. */
    public static MainActivity analysed(String username) throws Exception {
        return analysedController(username).get();
    }

    public static ActivityController<MainActivity> analysedController(String username) throws Exception {
        saveLogin(username);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> fragment(activity, R.id.frameRecentlyUnfollowed) != null
                && fragment(activity, R.id.frameRecentlyUnfollowed).getView() != null && !activity.progressDialog.isShowing());
        return controller;
    }

    /** Opens the bottom menu and taps its item at position. */
    public static void openMenuItem(MainActivity activity, int position) throws Exception {
        activity.findViewById(R.id.bottomMenu).performClick();
        waitFor(() -> fragment(activity, R.id.frameMenu) != null);
        ListView list = fragment(activity, R.id.frameMenu).getView().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Lets a browser handle the profile link of username. */
    public static void browserFor(String username) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "test.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + username)), browser);
    }

    /** Lays out a screen's list as a tall screen would, so that its rows are bound. */
    public static RecyclerView laidOut(View screen, int recyclerId) {
        RecyclerView recycler = screen.findViewById(recyclerId);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        return recycler;
    }

    /** The "@username" texts of the rows that a screen's list shows. */
    public static List<String> rows(View screen, int recyclerId) {
        RecyclerView recycler = laidOut(screen, recyclerId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.cvUsername)).getText().toString());
        }
        return names;
    }
}
