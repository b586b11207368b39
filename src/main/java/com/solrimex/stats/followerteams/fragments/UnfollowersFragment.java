/*
 * Lists accounts handed in through the arguments and lets the user unfollow them one at a time
 * from the adapter, or in a batch from the toolbar button. Every unfollow first logs in a newly
 * built client with the credentials stored in the "UserInformationLocal" preferences. The login's
 * onPostExecute then either sends a single unfollow request or starts the batch task. That task
 * walks the adapter's unfollow list on a background thread and removes the top row after each
 * user. When the batch ends or is cancelled, resetBatchUi restores the button, the adapter's
 * blocked flag and the dialog. batchRunning and batchTask are shared by the button, the login and
 * the task, and are read and written only from click listeners and AsyncTask main-thread
 * callbacks.
 */
package com.solrimex.stats.followerteams.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrimex.stats.followerteams.Constant;
import com.solrimex.stats.followerteams.R;
import com.solrimex.stats.followerteams.adapters.UnfollowersAdapter;

import dev.niekirk.com.instagram4android.Instagram4Android;
import dev.niekirk.com.instagram4android.requests.InstagramUnfollowRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class UnfollowersFragment extends Fragment {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    RecyclerView recyclerView;
    Instagram4Android client;
    ProgressDialog progressDialog;
    UnfollowersAdapter adapter;
    /**
     * Non-null only from the batch's start until resetBatchUi; the toolbar button cancels through
     * it.
     */
    AsyncTask<long[], Void, Void> batchTask;
    /**
     * True from confirming the batch dialog until resetBatchUi runs, or until the login fails or
     * finds the batch already stopped.
     */
    boolean batchRunning = false;
    private ArrayList<InstagramUserSummary> fullList;
    /**
     * Chooses the wait before each user in the batch.
     */
    Random random = new Random();

    private String allString;

    /**
     * As with the stories screen, the list must be an ArrayList for the cast back in onCreateView
     * to succeed.
     */
    public static UnfollowersFragment newInstance(List<InstagramUserSummary> fullList) {
        UnfollowersFragment fragment = new UnfollowersFragment();
        Bundle args = new Bundle();
        args.putSerializable("datapass", (Serializable) fullList);
        fragment.setArguments(args);
        return fragment;
    }

    public static UnfollowersFragment newString(String input) {
        UnfollowersFragment fragment = new UnfollowersFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataString", input);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends one unfollow request off the main thread. An IOException is only printed, and neither
     * success nor failure updates the list.
     */
    @SuppressLint("StaticFieldLeak")
    void unfollowUser(final long userId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    client.sendRequest(new InstagramUnfollowRequest(userId));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Builds a new client on each call and replaces the field. batchMode is the string "true" or
     * "false", and userId is only used in single mode; the batch caller passes 0.
     */
    @SuppressLint("StaticFieldLeak")
    private void login(final String username, final String password, final long userId, final String batchMode) {

        showProgressDialog();

        client = Instagram4Android.builder().username(username).password(password).build();
        // setup runs on the new client before either login call.
        client.setup();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Uses the Facebook login when the LOGIN_VIA_PREF entry is exactly "true".
                    // Errors are only printed, and onPostExecute decides by isLoggedIn.
                    if (checkPref(Constant.LOGIN_VIA_PREF)) {
                        client.loginFb();
                    } else {
                        client.login();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Only a logged-in client goes on to unfollow, and a batch only while it has not
                // been stopped. Otherwise the dialog closes and the batch ends here.
                if (client.isLoggedIn() && (batchRunning || !batchMode.equals("true"))) {

                    if (batchMode.equals("true")) {
                        startBatchUnfollow();
                    } else {
                        unfollowUser(userId);
                        // The dialog closes once the request is handed to its task, before its
                        // result is known.
                        hideProgressDialog();
                    }
                } else {
                    hideProgressDialog();
                    if (batchMode.equals("true")) {
                        // Clearing the flag lets the next tap on the button offer a new batch
                        // instead of trying to stop one.
                        batchRunning = false;
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns true only when the stored string is exactly "true". A missing key reads as "" and
     * gives false.
     */
    public boolean checkPref(String key) {

        boolean result;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (Objects.requireNonNull(pref.getString(key, "")).equals("true")) {
            result = true;
        } else {
            Objects.requireNonNull(pref.getString(key, ""));
            result = false;
        }
        return result;
    }

    /**
     * The dialog field is only set by showProgressDialog, so it is null until the first unfollow.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_unfollowers, container, false);

        try {
            if (getArguments() != null) {
                fullList = (ArrayList<InstagramUserSummary>) getArguments().getSerializable("datapass");
            }
        } catch (Exception e) {
            Log.e("Error", e.getLocalizedMessage());
        }

        TextView toolbar_title = view.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/Billabong.ttf"));
        toolbar_title.setText(getString(R.string.menu_unfollowers));

        TextView toolbar_button = view.findViewById(R.id.toolbar_button);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Any non-empty value of this key counts as premium, even "false", and selects the
        // unfollow_30 label over unfollow_15.
        boolean result = !Objects.requireNonNull(defaultPrefs.getString("premium_member_is_active", "")).isEmpty();

        toolbar_button.setText(getString(result ? R.string.unfollow_30 : R.string.unfollow_15));

        if (getArguments() != null) {
            allString = String.valueOf(getArguments().getSerializable("dataString"));
        }

        if (allString.equals("No Data")) {
            TextView unfollowers_empty = view.findViewById(R.id.unfollowers_empty);
            unfollowers_empty.setVisibility(View.VISIBLE);
            // With no data, the batch button is hidden along with the list.
            toolbar_button.setVisibility(View.GONE);
        }

        if (!allString.equals("No Data")) {

            // Each tap on a row re-reads the stored credentials, and missing keys become empty
            // strings before login runs in single mode.
            adapter = new UnfollowersAdapter(fullList) {
                @SuppressLint({"StaticFieldLeak", "CommitPrefEdits"})
                @Override
                public void unfollow(long pk) {
                    prefs = Objects.requireNonNull(getContext()).getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    login(prefs.getString("username", ""), prefs.getString("password", ""), pk, "false");
                }
            };

            recyclerView = view.findViewById(R.id.recyclerUnfollowers);

            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(30);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);

            toolbar_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // While a batch runs, the same button cancels it. cancel(false) lets the
                    // current request finish, and the loop stops before the next user. Before the
                    // login has started the task, the tap ends the batch.
                    if (batchRunning) {
                        if (batchTask != null) {
                            batchTask.cancel(false);
                        } else {
                            batchRunning = false;
                        }
                    } else {

                        // The button labelled with R.string.no only closes the dialog; the one
                        // labelled R.string.yes starts the batch.
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.attention)
                                .setMessage(R.string.sure_batch)
                                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @SuppressLint("CommitPrefEdits")
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        prefs = Objects.requireNonNull(getContext()).getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE);
                                        prefsEditor = prefs.edit();
                                        prefsEditor.apply();

                                        // Set before login so that its onPostExecute sees a
                                        // running batch. A second tap before the login finishes
                                        // finds batchTask null and clears the flag, so the login
                                        // then just closes the dialog.
                                        batchRunning = true;
                                        login(prefs.getString("username", ""), prefs.getString("password", ""), 0, "true");

                                    }
                                }).show();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Each call makes a new dialog and replaces the field, so hideProgressDialog dismisses only
     * the latest one.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext(), R.style.CustomDialog);
        progressDialog.setMessage(getString(R.string.unfollowing_user));
        progressDialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    void startBatchUnfollow() {

        batchTask = new AsyncTask<long[], Void, Void>() {
            @Override
            protected void onPreExecute() {
                // The blocked flag is set on the main thread before any request; resetBatchUi
                // clears it.
                adapter.setBlocked(true);
            }

            @Override
            protected Void doInBackground(long[]... params) {
                // params[0] is the id array passed to execute when the batch starts.
                for (long userPk : params[0]) {
                    // Cancellation is checked once per user, before the wait, so a request already
                    // under way still completes.
                    if (isCancelled()) return null;
                    try {
                        // nextInt(5) gives 0 to 4, so the wait is a whole number of seconds up to
                        // 4; for example, 3 gives 3000 ms.
                        Thread.sleep(random.nextInt(5) * 1000);
                        client.sendRequest(new InstagramUnfollowRequest(userPk));
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Progress is published even when the wait or the request fails, so one
                        // row is removed for each user processed. An interrupted wait skips that
                        // user's request.
                        publishProgress();
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                // Each update drops the first row, so after n users have been processed the first
                // n rows are gone. An empty list still sends the id 0, and has no row to drop.
                if (adapter.getItemCount() > 0) {
                    adapter.removeItem(0);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs when the loop finishes without cancellation.
                resetBatchUi();
            }

            @Override
            protected void onCancelled() {
                // After cancel(false), onCancelled runs instead of onPostExecute, so both paths
                // reset the screen.
                resetBatchUi();
            }

            void resetBatchUi() {

                // Cleared first, so the button's stop branch no longer sees a task, even when the
                // view is gone and the rest is skipped.
                batchTask = null;
                // The screen may be gone by the time the batch ends: there is then no button or
                // dialog left to reset.
                if (getView() == null) {
                    return;
                }
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                TextView toolbar_button = Objects.requireNonNull(getView()).findViewById(R.id.toolbar_button);

                // Restores the button label from the premium flag: non-empty gives unfollow_30,
                // otherwise unfollow_15.
                toolbar_button.setText(getString((!Objects.requireNonNull(pref.getString(Constant.PREMIUM_MEMBER_PREF, "")).isEmpty()) ? R.string.unfollow_30 : R.string.unfollow_15));

                // Clearing the flag returns the button to starting a new batch.
                batchRunning = false;
                adapter.setBlocked(false);
                hideProgressDialog();
            }
        };
        // The id list is read once, when the batch starts.
        batchTask.execute(adapter.getUnfollowList(getContext()));
    }

}
