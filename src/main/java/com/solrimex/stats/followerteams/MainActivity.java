/*
 * Logs in to Instagram through the instagram4android library, using either a saved username and
 * password or a Facebook access token, then analyses the account's follower and following lists in
 * a background task. From those lists it derives unfollowers (followed but not following back),
 * mutuals, fans (following but not followed back), recently unfollowed (found by comparing with a
 * local follower database) and story feeds, and places each in its own fragment inside a
 * FrameLayout; openFragment shows one frame at a time, hiding the previous one through checkView.
 * Two preference stores are shared by the methods: the default preferences hold flags read by
 * checkPref (login type, premium, ads) and the analysis counts, while "UserInformationLocal" holds
 * the saved credentials. A billing subscription is confirmed by a server call before the premium
 * flag is set, and that flag gates ads, the stories frame and the downloader.
 */
package com.solrimex.stats.followerteams;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.bottomappbar.BottomAppBar;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.solrimex.stats.followerteams.databases.FollowersListHelper;
import com.solrimex.stats.followerteams.databases.RecentlyUnfollowersHelper;
import com.solrimex.stats.followerteams.fragments.FansFragment;
import com.solrimex.stats.followerteams.fragments.MenuFragment;
import com.solrimex.stats.followerteams.fragments.MutualsFragment;
import com.solrimex.stats.followerteams.fragments.RecentlyUnFragment;
import com.solrimex.stats.followerteams.fragments.StoriesFragment;
import com.solrimex.stats.followerteams.fragments.UnfollowersFragment;
import com.solrimex.stats.followerteams.models.DatabaseModel;

import dev.niekirk.com.instagram4android.Instagram4Android;
import dev.niekirk.com.instagram4android.requests.InstagramGetUserFollowersRequest;
import dev.niekirk.com.instagram4android.requests.InstagramGetUserFollowingRequest;
import dev.niekirk.com.instagram4android.requests.InstagramReelsTrayRequest;
import dev.niekirk.com.instagram4android.requests.InstagramUserStoryFeedRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetUserFollowersResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramStoryTray;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserStoryFeedResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the BillingProcessor handler, so purchase results come back to
 * onProductPurchased on this activity.
 */
public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler{

    BottomAppBar bottomAppBar;
    FloatingActionButton bottomFab;
    ImageView bottomMenu;
    ImageView bottomShare;
    ImageView bottomLogout;
    ProgressDialog progressDialog;
    /**
     * Replaced with a new instance on each showAdmobInterstitial call.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Created in onCreate before anything else, because onActivityResult and startPremiumPurchase
     * both use it.
     */
    BillingProcessor bp;
    /**
     * Replaced on every connectToInsta call; loadAnalyze and onSaveInstanceState read it and
     * expect it to be logged in.
     */
    private Instagram4Android instaLibrary;
    /**
     * Points at the "UserInformationLocal" file with the keys "saved", "username" and "password",
     * not at the default preferences that checkPref reads; goLoginActivity and loadAnalyze
     * reassign it.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;
    /**
     * True only for the 2000 ms after a first back press; onBackPressed exits if a second press
     * lands in that window.
     */
    boolean doubleBackToExitPressedOnce = false;


    /**
     * Chooses the login path from LOGIN_VIA_PREF in the default preferences, then runs
     * connectToInsta on the UI thread because it shows a dialog and starts an AsyncTask.
     */
    private void connectWithSavedLogin(){
        if(checkPref(Constant.LOGIN_VIA_PREF)){
            final AccessToken token = AccessToken.getCurrentAccessToken();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a Facebook session the login fails and goes back to LoginActivity.
                    connectToInsta("", token != null ? token.getToken() : "");
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With nothing saved both values are empty strings, so the login fails and
                    // onPostExecute sends the user to LoginActivity.
                    connectToInsta(sharedPreferences.getString("username",""),sharedPreferences.getString("password",""));
                }
            });
        }
    }
    /**
     * Sends the product id and purchase token as a JSON POST to the server's verify endpoint. Only
     * a response whose "status" contains "Success" sets the premium flag; any other status, or a
     * response without "status", leaves it unset without a message, and a network error shows a
     * toast.
     */
    private void checkPurchase(String purchase , String purchaseToken){
        // Writes to the default preferences because checkPref reads the premium flag from there.
        final SharedPreferences.Editor sharedEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Reuses the shared progressDialog field, so this dialog replaces the reference to any
        // analysis dialog.
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getString(R.string.purchase_confirming));
        progressDialog.show();

        RequestQueue queue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<>();
        params.put("product", purchase);
        params.put("token", purchaseToken);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Constant.API_HTTP + "verify/Verify", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(progressDialog != null ){
                    progressDialog.dismiss();
                }
                try {
                    if(response.getString("status").contains("Success")){
                        sharedEditor.putString(Constant.PREMIUM_MEMBER_PREF, "true");
                        sharedEditor.apply();
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.app_name));
                        builder.setMessage(getString(R.string.billing_success));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Restarting MainActivity runs onCreate again, so login and
                                // analysis repeat with the premium flag now set, which turns off
                                // ads and unlocks stories and the downloader.
                                Intent ii = new Intent(MainActivity.this,MainActivity.class);
                                startActivity(ii);
                                finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog != null ){
                    progressDialog.dismiss();
                }

                Toast.makeText(MainActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Declares the body as UTF-8 JSON for the verify endpoint.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        queue.add(jsonRequest);
    }

    @SuppressLint("StaticFieldLeak")
    private void connectToInsta(final String username , final String password){
        showProgressDialog();

        instaLibrary = Instagram4Android.builder().username(username).password(password).build();
        // Runs before the login calls in doInBackground.
        instaLibrary.setup();
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // For the Facebook path, connectWithSavedLogin passes the Facebook token in
                    // the password slot and an empty username.
                    if(checkPref(Constant.LOGIN_VIA_PREF)){
                        instaLibrary.loginFb();
                    }else{
                        instaLibrary.login();
                    }
                } catch (IOException e) {
                    // The exception is only logged; onPostExecute judges success by isLoggedIn, so
                    // a thrown login and a rejected login end the same way.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!instaLibrary.isLoggedIn()) {
                    if(checkPref(Constant.LOGIN_VIA_PREF)){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_error_fb), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                    }
                    goLoginActivity();
                }else{
                    loadAnalyze();
                    // Once "saved" is "true" later logins don't rewrite the stored username and
                    // password.
                    if(!Objects.requireNonNull(sharedPreferences.getString("saved", "")).equals("true")){
                        sharedPreferencesEditor.putString("saved","true");
                        sharedPreferencesEditor.putString("username",username);
                        sharedPreferencesEditor.putString("password", password);
                        // commit writes synchronously, so the credentials are on disk before this
                        // callback returns.
                        sharedPreferencesEditor.commit();
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads the username before any clearing, because both database helpers delete rows by that
     * username.
     */
    private void goLoginActivity(){
        String username = sharedPreferences.getString("username","");
        FollowersListHelper followersListHelper = new FollowersListHelper(getApplicationContext());
        followersListHelper.FollowersDELALL(username);
        RecentlyUnfollowersHelper recentlyUnfollowersHelper = new RecentlyUnfollowersHelper(getApplicationContext());
        recentlyUnfollowersHelper.RecentlyDEL(username);
        // Clears every key of the default preferences, including the premium flag, login type and
        // stored counts.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.clear();
        editor.apply();
        // Reassigns the field so later reads in this activity see the cleared file.
        sharedPreferences = getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.clear();
        sharedPreferencesEditor.apply();
        if(AccessToken.getCurrentAccessToken() != null){
            // Ends the Facebook session too, so onCreate's token check won't log in again on the
            // next start.
            LoginManager.getInstance().logOut();
        }
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Runs only when "admob_enabled" is "true" and the premium flag is not; each call builds and
     * loads a new interstitial, so opening a frame repeatedly requests an ad each time.
     */
    private void showAdmobInterstitial(){
        if(checkPref("admob_enabled")){
            if(!checkPref(Constant.PREMIUM_MEMBER_PREF)) {
                MobileAds.initialize(this, getString(R.string.ads_app_id));
                AdRequest adRequestInt = new AdRequest.Builder().build();

                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.ads_int_id));
                mInterstitialAd.loadAd(adRequestInt);

                mInterstitialAd.setAdListener(new AdListener() {
                    // Only the first load is shown: the one that follows a close waits, so the
                    // ads don't repeat.
                    boolean shown = false;

                    @Override
                    public void onAdClosed() {
                        // Preloads the next ad after a close; the listener's flag keeps that load
                        // from being shown.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.d("ADS","Admob Failed");
                    }

                    @Override
                    public void onAdLoaded() {
                        if (mInterstitialAd.isLoaded() && !shown) {
                            shown = true;
                            mInterstitialAd.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true only when the stored string is exactly "true"; a missing key, an empty string
     * or any other value gives false.
     */
    public boolean checkPref(String pref){
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
        if(Objects.requireNonNull(pre.getString(pref, "")).equals("true")){
            return true;
        }else if(Objects.requireNonNull(pre.getString(pref, "")).isEmpty())
            return false;
        else
            return false;
    }

    /**
     * Hides the first visible frame in the order unfollowers, mutuals, fans, recently unfollowed,
     * stories. Only one is hidden per call, which is enough while openFragment keeps at most one
     * frame visible.
     */
    public void checkView(){
        FrameLayout layout1 = findViewById(R.id.frameUnfollowers);
        FrameLayout layout2 = findViewById(R.id.frameMutuals);
        FrameLayout layout3 = findViewById(R.id.frameFans);
        FrameLayout layout4 = findViewById(R.id.frameRecentlyUnfollowed);
        FrameLayout layout5 = findViewById(R.id.frameStories);
        if(layout1.getVisibility() == View.VISIBLE){
            layout1.setVisibility(View.GONE);
        }else if(layout2.getVisibility() == View.VISIBLE){
            layout2.setVisibility(View.GONE);
        }else if(layout3.getVisibility() == View.VISIBLE){
            layout3.setVisibility(View.GONE);
        }else if(layout4.getVisibility() == View.VISIBLE){
            layout4.setVisibility(View.GONE);
        }else if(layout5.getVisibility() == View.VISIBLE){
            layout5.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the rating prompt only when a dialog was actually on screen, so a second call after
     * the first dismissal does nothing.
     */
    public void hideProgressDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                    showRateDialog();
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    void loadAnalyze(){
        new AsyncTask<Void, Void, Void>() {
            // These lists are filled in doInBackground and read in onPostExecute, which AsyncTask
            // runs after the background work ends.
            ArrayList<InstagramUserSummary> followers = new ArrayList<>();
            ArrayList<InstagramUserSummary> following = new ArrayList<>();
            ArrayList<InstagramUserStoryFeedResult> userArrayList = new ArrayList<>();
            // Set only when both lists were paged to the end without an IOException.
            boolean listsFetched = false;

            @Override
            protected Void doInBackground(Void... voids) {
                // The id of the logged-in account, used for both list requests.
                long userId = instaLibrary.getUserId();
                try {
                    InstagramGetUserFollowersResult followersResult = instaLibrary.sendRequest(new InstagramGetUserFollowersRequest(userId));
                    followers.addAll(followersResult.getUsers());
                    // Pages until next_max_id is null; a list of three pages takes the first
                    // request plus two in this loop.
                    while (followersResult.getNext_max_id() != null) {
                        followersResult = instaLibrary.sendRequest(new InstagramGetUserFollowersRequest(userId, followersResult.getNext_max_id()));
                        followers.addAll(followersResult.getUsers());
                    }
                    // If the followers paging threw, this code is skipped and following stays
                    // empty.
                    InstagramGetUserFollowersResult followingResult = instaLibrary.sendRequest(new InstagramGetUserFollowingRequest(userId));
                    following.addAll(followingResult.getUsers());
                    while (followingResult.getNext_max_id() != null) {
                        followingResult = instaLibrary.sendRequest(new InstagramGetUserFollowingRequest(userId, followingResult.getNext_max_id()));
                        following.addAll(followingResult.getUsers());
                    }
                    listsFetched = true;
                }catch (IOException e) {
                    e.printStackTrace();
                }
                // Followers are only stored locally below this size
                if(followers.size() < 6000){
                    // Reassigns the field from the background thread; onPostExecute later reads
                    // the username through this same reference.
                    sharedPreferences = getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE);
                    String username = sharedPreferences.getString("username","");
                    FollowersListHelper followersListHelper = new FollowersListHelper(getApplicationContext());
                    RecentlyUnfollowersHelper recentlyUnfollowersHelper = new RecentlyUnfollowersHelper(getApplicationContext());
                    for (int i = 0;i < followers.size(); i++){
                        // Stores each current follower with its pk as a string id, under the
                        // logged-in account's username, so onPostExecute can compare later runs
                        // against this table.
                        followersListHelper.FollowersADD(Long.toString(followers.get(i).getPk()),followers.get(i).getFull_name(),followers.get(i).getUsername(),followers.get(i).getProfile_pic_url(),username);
                        // A follower found in the recently-unfollowed table has followed again, so
                        // their entry is removed there by pk.
                        List data = recentlyUnfollowersHelper.Recently_ListSING(username,followers.get(i).getUsername());
                        if(!data.isEmpty()) {
                            recentlyUnfollowersHelper.RecentlyDELSING(Long.toString(followers.get(i).getPk()));
                        }
                    }
                }
                try {
                    // Fetches the story tray, then one story feed per non-null tray entry; an
                    // IOException ends the loop and keeps the feeds fetched so far.
                    InstagramReelsTrayRequest story = new InstagramReelsTrayRequest();
                    for (InstagramStoryTray instagramStoryTray : instaLibrary.sendRequest(story).getTray()) {
                        if (instagramStoryTray != null) {
                            userArrayList.add(instaLibrary.sendRequest(new InstagramUserStoryFeedRequest(instagramStoryTray.getUser().getPk() + "")));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Starts from every followed account and removes those also found among followers.
                ArrayList<InstagramUserSummary> unfollowersArrayList = new ArrayList<>(following);
                // The size is only a starting capacity; the list begins empty.
                ArrayList<InstagramUserSummary> mutualsArrayList = new ArrayList<>(followers.size());
                ArrayList<InstagramUserSummary> fansArrayList = new ArrayList<>(followers);
                ArrayList<InstagramUserStoryFeedResult> storiesArrayList = new ArrayList<>(userArrayList);
                // Compares every followed account with every follower using equals, so 1,000
                // following and 2,000 followers mean up to 2,000,000 comparisons on the UI thread.
                // Example: following {A, B, C} and followers {B, C, D} give unfollowers {A},
                // mutuals {B, C} and fans {D}.
                for (InstagramUserSummary followed : following)
                    for (InstagramUserSummary follower : followers)
                        if (followed.equals(follower)) {
                            unfollowersArrayList.remove(followed);
                            break;
                        }

                UnfollowersFragment frag1;
                // An empty result gets a fragment built with the "No Data" string instead of a
                // list.
                if(unfollowersArrayList.size() != 0)
                    frag1 = UnfollowersFragment.newInstance(unfollowersArrayList);
                else
                    frag1 = UnfollowersFragment.newString("No Data");
                FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
                ft1.add(R.id.frameUnfollowers, frag1);
                // commitAllowingStateLoss lets the commit go through even if the activity state
                // was already saved when the task ends.
                ft1.commitAllowingStateLoss();

                // A follower is added once for each equal entry in following, with no break.
                for (InstagramUserSummary follower : followers)
                    for (InstagramUserSummary followed : following)
                        if (follower.equals(followed))
                            mutualsArrayList.add(follower);

                // Mutuals always get a fragment, with "No Data" when the list is empty.
                MutualsFragment frag2;
                if(mutualsArrayList.size() != 0)
                frag2 = MutualsFragment.newInstance(mutualsArrayList);
                else
                    frag2 = MutualsFragment.newString("No Data");
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.add(R.id.frameMutuals, frag2);
                ft2.commitAllowingStateLoss();

                // Removes from the copy of followers each one also found in following, leaving
                // followers not followed back.
                for (InstagramUserSummary follower : followers) {
                    for (InstagramUserSummary followed : following) {
                        if (follower.equals(followed))
                        {
                            fansArrayList.remove(follower);
                            break;
                        }
                    }
                }

                FansFragment frag3;
                if(fansArrayList.size() != 0)
                    frag3 = FansFragment.newInstance(fansArrayList);
                else
                    frag3 = FansFragment.newString("No Data");
                FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
                ft3.add(R.id.frameFans, frag3);
                ft3.commitAllowingStateLoss();


                // Stories are shown as fetched, with no filtering.
                StoriesFragment frag5;
                if(storiesArrayList.size() != 0)
                    frag5 = StoriesFragment.newInstance(storiesArrayList);
                else
                    frag5 = StoriesFragment.newString("No Data");
                FragmentTransaction ft5 = getSupportFragmentManager().beginTransaction();
                ft5.add(R.id.frameStories, frag5);
                ft5.commitAllowingStateLoss();

                // The recently-unfollowed comparison runs under the same follower-count limit as
                // the database writes in doInBackground.
                if(followers.size() < 6000){

                    String username = sharedPreferences.getString("username","");
                    RecentlyUnfollowersHelper recentlyUnfollowersHelper = new RecentlyUnfollowersHelper(getApplicationContext());
                    FollowersListHelper followersListHelper = new FollowersListHelper(getApplicationContext());
                    // The stored rows already include the current followers written in
                    // doInBackground, so after removing those only earlier followers who are now
                    // missing stay in the list.
                    ArrayList<DatabaseModel> followerList = new ArrayList<>(followersListHelper.Followers_List(username));
                    // After a failed fetch the lists are partial: no stored follower is then taken
                    // for an unfollower.
                    if (!listsFetched) {
                        followerList.clear();
                    }
                    // Stored followers that are no longer following remain in followerList
                    for (InstagramUserSummary follower : followers) {
                        for (DatabaseModel stored : followerList) {
                            // Matches by comparing the stored id string with the follower's pk
                            // converted to a string.
                            if (stored.getUserid().equals(Long.toString(follower.getPk())))
                            {
                                followerList.remove(stored);
                                break;
                            }
                        }
                    }
                    // Each remaining row is copied to the recently-unfollowed table and deleted
                    // from the followers table. Example: stored ids {1, 2, 3} and current pks {1,
                    // 3} leave {2}, so row 2 moves.
                    for (DatabaseModel unfollower : followerList) {
                        for (DatabaseModel stored : followerList) {
                            if (unfollower.Userid.equals(stored.Userid))
                            {
                                recentlyUnfollowersHelper.RecentlyADD(stored.Userid,stored.getFull_name(),stored.getUsername(),stored.getProfilePicture(),username);
                                recentlyUnfollowersHelper.close();
                                followersListHelper.FollowersDEL(stored.getUserid(),username);
                                followersListHelper.close();
                                break;
                            }
                        }
                    }
                    // Read after the moves above, so it includes accounts moved on this run.
                    ArrayList<DatabaseModel> recentlyList = new ArrayList<>(recentlyUnfollowersHelper.Recently_List(username));
                    // This branch dismisses the dialog and returns early, so the call at the end
                    // of onPostExecute is not reached from here.
                    if(recentlyList.size() == 0) {
                        RecentlyUnFragment frag4;
                        frag4 = RecentlyUnFragment.newString("No Data");
                        FragmentTransaction ft4 = getSupportFragmentManager().beginTransaction();
                        ft4.add(R.id.frameRecentlyUnfollowed, frag4);
                        ft4.commitAllowingStateLoss();
                        hideProgressDialog();
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        // The counts are stored as strings in the default preferences, which
                        // goLoginActivity clears on logout.
                        editor.putString("unfollowers_count",String.valueOf(unfollowersArrayList.size()));
                        editor.putString("fans_count",String.valueOf(fansArrayList.size()));
                        editor.putString("recently_count",String.valueOf(recentlyList.size()));
                        editor.putString("visitors_count",String.valueOf(storiesArrayList.size()));
                        editor.putString("mutuals_count",String.valueOf(mutualsArrayList.size()));
                        editor.apply();
                        return;
                    }else {
                        RecentlyUnFragment frag4;
                        frag4 = RecentlyUnFragment.newInstance(recentlyList);
                        FragmentTransaction ft4 = getSupportFragmentManager().beginTransaction();
                        ft4.add(R.id.frameRecentlyUnfollowed, frag4);
                        ft4.commitAllowingStateLoss();
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putString("unfollowers_count",String.valueOf(unfollowersArrayList.size()));
                        editor.putString("fans_count",String.valueOf(fansArrayList.size()));
                        editor.putString("recently_count",String.valueOf(recentlyList.size()));
                        editor.putString("visitors_count",String.valueOf(storiesArrayList.size()));
                        editor.putString("mutuals_count",String.valueOf(mutualsArrayList.size()));
                        editor.apply();
                    }
                }else {
                    // At or over the limit no database comparison is made, so this frame shows
                    // "Limit Reached" and the recently count is stored as "0".
                    RecentlyUnFragment frag;
                    frag = RecentlyUnFragment.newString("Limit Reached");
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frameRecentlyUnfollowed, frag);
                    ft.commitAllowingStateLoss();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putString("unfollowers_count",String.valueOf(unfollowersArrayList.size()));
                    editor.putString("fans_count",String.valueOf(fansArrayList.size()));
                    editor.putString("recently_count","0");
                    editor.putString("visitors_count",String.valueOf(storiesArrayList.size()));
                    editor.putString("mutuals_count",String.valueOf(mutualsArrayList.size()));
                    editor.apply();
                }
                hideProgressDialog();
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results go to the BillingProcessor first; only results it does not handle reach
        // the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // A second press within the 2000 ms window ends the whole process, not only this
            // activity.
            System.exit(0);
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
        // Clears the flag after 2000 ms, so a later single press shows the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bp = new BillingProcessor(this, getString(R.string.base64_key), this);
        bp.initialize();

        bottomMenu = findViewById(R.id.bottomMenu);
        bottomShare = findViewById(R.id.bottomShare);
        bottomLogout = findViewById(R.id.bottomLogout);
        bottomAppBar = findViewById(R.id.bottomAppBar);
        bottomFab = findViewById(R.id.bottomFab);
        setSupportActionBar(bottomAppBar);
        sharedPreferences = getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();
        // A saved password login or a live Facebook token counts as a saved login.
        if (Objects.requireNonNull(sharedPreferences.getString("saved", "")).equals("true") || AccessToken.getCurrentAccessToken() != null) {
            connectWithSavedLogin();
        }else{
            // With neither present, the stored data is cleared and LoginActivity opens.
            goLoginActivity();
        }

        bottomLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out clears the local databases and both preference stores before opening
                // LoginActivity.
                goLoginActivity();
            }
        });
        bottomShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the share message followed by the store page URL built from
                // this app's package name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg)+"http://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.setType("text/plain");
                try {
                    startActivity(sharingIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, getString(R.string.no_activity_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
        bottomFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button opens the premium offer, or a toast for members who already
                // have it.
                startVipDialog();
            }
        });
        bottomMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                MenuFragment menuFragment = new MenuFragment();
                // replace keeps only one MenuFragment in frameMenu, however often the menu button
                // is tapped.
                fragmentTransaction.replace(R.id.frameMenu, menuFragment);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProductPurchased(@NonNull String s, TransactionDetails transactionDetails) {
        // The purchase token is handed to checkPurchase; the premium flag is only set after the
        // server confirms it.
        checkPurchase(s, transactionDetails.purchaseInfo.purchaseData.purchaseToken);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstance) {
        // Writes the credentials only when a logged-in library instance exists.
        if (instaLibrary != null && instaLibrary.isLoggedIn()) {
            savedInstance.putString("username", instaLibrary.getUsername());
            savedInstance.putString("password", instaLibrary.getPassword());
        }
        super.onSaveInstanceState(savedInstance);
        // clear runs after the superclass has saved its state and removes every entry, including
        // the credentials just added, so the bundle ends up empty.
        savedInstance.clear();
    }

    /**
     * Maps the menu key to an index, then shows the matching frame after hiding the visible one;
     * an unknown key maps to -1 and changes nothing. The "solrimex" key opens the unfollowers
     * frame.
     */
    public void openFragment(String menuString) {
        int i;
        switch (menuString){
            case "solrimex":
                i = 0;
                break;
            case "fans":
                i = 1;
                break;
            case "mutual":
                i = 2;
                break;
            case "recently":
                i = 3;
                break;
            case "stories":
                i = 4;
                break;
            case "downloader":
                i = 5;
                break;
            default:
                i = -1;
        }
        switch (i) {
            case 0:
                checkView();
                // Unfollowers, fans and recently unfollowed show an interstitial to non-premium
                // users first; mutuals never do.
                if(!checkPref(Constant.PREMIUM_MEMBER_PREF)){
                    showAdmobInterstitial();
                }
                FrameLayout f1 = findViewById(R.id.frameUnfollowers);
                f1.setVisibility(View.VISIBLE);
                break;
            case 1:
                checkView();
                if(!checkPref(Constant.PREMIUM_MEMBER_PREF)){
                    showAdmobInterstitial();
                }
                FrameLayout f2 = findViewById(R.id.frameFans);
                f2.setVisibility(View.VISIBLE);
                break;
            case 2:
                checkView();
                FrameLayout f3 = findViewById(R.id.frameMutuals);
                f3.setVisibility(View.VISIBLE);
                break;
            case 3:
                checkView();
                if(!checkPref(Constant.PREMIUM_MEMBER_PREF)){
                    showAdmobInterstitial();
                }
                FrameLayout f4 = findViewById(R.id.frameRecentlyUnfollowed);
                f4.setVisibility(View.VISIBLE);
                break;
            case 4:
                // Stories are premium-only: other users get the offer dialog and the visible frame
                // stays as it was.
                if(!checkPref(Constant.PREMIUM_MEMBER_PREF)){
                    startVipDialog();
                }else{
                    checkView();
                    FrameLayout f5 = findViewById(R.id.frameStories);
                    f5.setVisibility(View.VISIBLE);
                }
                break;
            case 5:

                // The downloader opens only for premium users; others get the offer dialog.
                if(!checkPref(Constant.PREMIUM_MEMBER_PREF)){
                    startVipDialog();
                }else{
                    Intent ii = new Intent(MainActivity.this, DownloaderActivity.class);
                    startActivity(ii);
                }
                break;
        }
    }

    /**
     * Builds a new dialog each time and stores it in the shared field; it can't be cancelled, so
     * it stays until hideProgressDialog dismisses it.
     */
    public void showProgressDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(MainActivity.this,R.style.CustomDialog);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.analyzing));
                progressDialog.show();
            }
        });
    }

    /**
     * Called from hideProgressDialog after an analysis finishes; the feedback form sends its text
     * by email instead of posting it anywhere.
     */
    public void showRateDialog(){
        new RatingDialog.Builder(this)
                .icon(getResources().getDrawable(R.mipmap.ic_launcher))
                .session(3)
                .threshold(4)
                .title(getString(R.string.rate_message))
                .titleTextColor(R.color.black)
                .positiveButtonText(getString(R.string.rate_not_now))
                .negativeButtonText(getString(R.string.rate_never))
                .positiveButtonTextColor(R.color.colorPrimary)
                .negativeButtonTextColor(R.color.colorPrimaryDark)
                .formTitle(getString(R.string.rate_feedtitle))
                .formHint(getString(R.string.rate_feedmessage))
                .formSubmitText(getString(R.string.rate_submit))
                .formCancelText(getString(R.string.rate_cancel))
                .ratingBarColor(R.color.colorYellow)
                .playstoreUrl("http://play.google.com/store/apps/details?id=" + getPackageName())
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        // A mailto URI limits the chooser to email apps; the subject starts with
                        // the saved username.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+getString(R.string.author_email)));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.author_email)});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,sharedPreferences.getString("username","")+getString(R.string.rate_feedtitle));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);
                        try {
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.rate_submit)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(MainActivity.this, getString(R.string.no_activity_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).build().show();
    }

    /**
     * Starts a subscription whose product id is the package name plus ".mouthly"; the result
     * arrives through onActivityResult and onProductPurchased.
     */
    public void startPremiumPurchase(){
        bp.subscribe(this,getPackageName()+".mouthly");
    }

    /**
     * Non-premium users get a custom dialog with a purchase button and a close icon; premium users
     * only see a toast.
     */
    public void startVipDialog(){
        if(!checkPref(Constant.PREMIUM_MEMBER_PREF)) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
            View mView = getLayoutInflater().inflate(R.layout.dialog_vip, null);
            TextView vipButton = mView.findViewById(R.id.vipButton);
            ImageView dialogClose = mView.findViewById(R.id.dialogClose);
            mBuilder.setView(mView);
            final AlertDialog dialog = mBuilder.create();

            dialog.show();

            vipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPremiumPurchase();
                    // The dialog closes right after the purchase flow is started, so it does not
                    // stay behind the billing screen.
                    dialog.dismiss();
                }
            });

            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }else{
            Toast.makeText(this, getString(R.string.vip_page_active), Toast.LENGTH_SHORT).show();
        }
    }
}
