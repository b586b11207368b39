/*
 * Covers the premium features and the purchase flow. Stories and the downloader open only when
 * Constant.PREMIUM_MEMBER_PREF is "true". Without it, menu positions 4 and 5 and the bottom FAB
 * show the VIP dialog instead. The purchase test runs an HttpServer on the port that
 * Constant.API_HTTP names, so onProductPurchased can be tried with one token the server rejects
 * and one it accepts. Story images come from the project's drawable PNGs as file URLs, so Picasso
 * loads them from disk.
 */
package com.solrimex.stats.followerteams;

import static com.solrimex.stats.followerteams.TestSupport.account;
import static com.solrimex.stats.followerteams.TestSupport.accounts;
import static com.solrimex.stats.followerteams.TestSupport.analysed;
import static com.solrimex.stats.followerteams.TestSupport.fragment;
import static com.solrimex.stats.followerteams.TestSupport.openMenuItem;
import static com.solrimex.stats.followerteams.TestSupport.setDefaultPref;
import static com.solrimex.stats.followerteams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Builds a file URL for a drawable PNG, resolved against the working directory, with the
     * double quotes included so it can be joined into a fixture string. For example,
     * image("ic_fans") gives the quoted URL ending in src/main/res/drawable/ic_fans.png.
     */
    private static String image(String name) {
        return "\"file://" + new File("src/main/res/drawable/" + name + ".png").getAbsolutePath() + "\"";
    }

    /**
     * A dialog counts as the VIP dialog only while it is showing and contains vipButton.
     */
    private static boolean vipDialogShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.vipButton) != null;
    }

    @Test
    public void storiesGridShowsEachStoryAndOpensItFullScreen() throws Exception {
        // me's fixture refers to ids 2 and 3. ann has two images and ben has one, yet the grid has
        // two cells, one per account rather than one per image.
        accounts(account(1, "me", "2,3", ""), account(2, "ann", "", image("ic_fans") + "," + image("ic_mutual")),
                account(3, "ben", "", image("ic_unfollow")));
        setDefaultPref(Constant.PREMIUM_MEMBER_PREF, "true");
        MainActivity activity = analysed("me");
        openMenuItem(activity, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameStories).getVisibility());

        RecyclerView grid = TestSupport.laidOut(fragment(activity, R.id.frameStories).getView(), R.id.recyclerStories);
        assertEquals(2, grid.getChildCount());
        // Picasso loads asynchronously, so the test waits until both cells have a drawable.
        waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.story_photo)).getDrawable() != null && ((ImageView) grid.getChildAt(1).findViewById(R.id.story_photo)).getDrawable() != null);

        // Clicking the second cell, ben's, must pass his only image in stream_url; the test adds
        // the quotes back to compare it with image().
        grid.getChildAt(1).findViewById(R.id.story_photo).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(image("ic_unfollow"), "\"" + full.getStringExtra("stream_url") + "\"");
        // FullScreenActivity is built from that intent and must load the same file into fullImage.
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
        waitFor(() -> ((ImageView) screen.findViewById(R.id.fullImage)).getDrawable() != null);
    }

    @Test
    public void downloaderHandsHttpLinksToDownloadManager() throws Exception {
        TestSupport.standardAccounts();
        setDefaultPref(Constant.PREMIUM_MEMBER_PREF, "true");
        MainActivity activity = analysed("me");
        // Position 5 starts an activity; the test builds DownloaderActivity from the intent
        // Robolectric recorded.
        openMenuItem(activity, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DownloaderActivity downloader = Robolectric.buildActivity(DownloaderActivity.class, intent).setup().get();
        EditText link = downloader.findViewById(R.id.linkText);

        link.setText("https://example.com/media/clip.mp4");
        downloader.findViewById(R.id.downloadButton).performClick();
        DownloadManager manager = (DownloadManager) downloader.getSystemService(Context.DOWNLOAD_SERVICE);
        // The https link is queued once, and the started toast shows.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(downloader.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());

        // An empty link and an ftp link are both refused with the invalid toast, so the request
        // count is still 1 afterwards.
        for (String refused : new String[]{"", "ftp://example.com/clip.mp4"}) {
            link.setText(refused);
            downloader.findViewById(R.id.downloadButton).performClick();
            assertEquals(downloader.getString(R.string.download_invalid), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void withoutPremiumStoriesAndDownloaderOpenTheVipDialog() throws Exception {
        TestSupport.standardAccounts();
        MainActivity activity = analysed("me");
        // Without premium, both positions show the VIP dialog, the unfollowers screen stays
        // visible and no activity is started.
        for (int position : new int[]{4, 5}) {
            openMenuItem(activity, position);
            assertTrue(vipDialogShows());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameUnfollowers).getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void vipDialogAsksBillingWhichAnswersUnpaid() throws Exception {
        TestSupport.standardAccounts();
        MainActivity activity = analysed("me");
        activity.findViewById(R.id.bottomFab).performClick();
        assertTrue(vipDialogShows());
        // After vipButton the dialog is closed and the premium preference is still not true.
        ShadowDialog.getLatestDialog().findViewById(R.id.vipButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.checkPref(Constant.PREMIUM_MEMBER_PREF));

        activity.findViewById(R.id.bottomFab).performClick();
        // dialogClose also dismisses the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogClose).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once premium is set, the FAB shows the vip_page_active toast instead of the dialog.
        setDefaultPref(Constant.PREMIUM_MEMBER_PREF, "true");
        activity.findViewById(R.id.bottomFab).performClick();
        assertEquals(activity.getString(R.string.vip_page_active), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseCheckStoresPremiumOnSuccessAndToastsOnFailure() throws Exception {
        List<String> posted = new ArrayList<>();
        // Binds the port that Constant.API_HTTP points at, so the app's purchase check reaches
        // this server; create throws if the port is already in use.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
        // Records each posted body and answers 200 only when the body contains paid-token,
        // otherwise 500. The JSON reply is identical either way, so the server_error toast for the
        // first token shows that the status code decides the outcome.
        server.createContext("/verify/Verify", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            posted.add(body);
            byte[] answer = "{\"status\":\"Success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body.contains("paid-token") ? 200 : 500, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            TestSupport.standardAccounts();
            MainActivity activity = analysed("me");
            // The first token is answered with 500, so the server_error toast shows and premium
            // stays off.
            activity.onProductPurchased("product", new TransactionDetails("unknown-token"));
            waitFor(() -> activity.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.checkPref(Constant.PREMIUM_MEMBER_PREF));

            // The second token is answered with 200, so premium turns on. The second posted body
            // must carry the token as a JSON field, and an alert must show billing_success.
            activity.onProductPurchased("product", new TransactionDetails("paid-token"));
            waitFor(() -> activity.checkPref(Constant.PREMIUM_MEMBER_PREF));
            assertTrue(posted.get(1).contains("\"token\":\"paid-token\""));
            assertEquals(activity.getString(R.string.billing_success),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Copies the stream into a byte array in 4096-byte chunks until read returns 0 or -1.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
