/*
 * Shows a list of user summaries with a follow action on each row, and a toolbar button that
 * follows all of them in one background batch. onCreateView reads the bundle filled by newInstance
 * or newString, then either shows the empty text or builds the FansAdapter. A row's follow and a
 * confirmed batch both go through login, which builds a fresh client from the stored credentials.
 * Once logged in, it calls followUser or startBatchFollow. The button handler, login and the batch
 * task share batchRunning, followTask and progressDialog, and resetButton puts them back when the
 * batch task ends.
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
import com.solrimex.stats.followerteams.adapters.FansAdapter;

import dev.niekirk.com.instagram4android.Instagram4Android;
import dev.niekirk.com.instagram4android.requests.InstagramFollowRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class FansFragment extends Fragment {
    FansAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Rows handed to the adapter; null when the fragment was made by newString.
     */
    private ArrayList<InstagramUserSummary> fullList;
    /**
     * Text form of the "dataString" argument. newInstance leaves that key absent, so
     * String.valueOf gives "null" and the list branch runs, while newString("No Data") picks the
     * empty view.
     */
    private String fullString;
    Instagram4Android instagramClient;
    SharedPreferences userPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Set true when the batch is confirmed. Set false by resetButton, by a stop tap before the
     * task exists, or by a failed login. It decides whether a toolbar tap starts or stops a batch.
     */
    boolean batchRunning = false;
    /**
     * Holds the running batch task so a stop tap can cancel it; resetButton sets it back to null.
     */
    AsyncTask<long[], Void, Void> followTask;
    ProgressDialog progressDialog;
    /**
     * Source of the random pause before each batch follow request.
     */
    Random random = new Random();

    /**
     * The list is cast to Serializable, so the caller has to pass a serializable list;
     * onCreateView later casts it back to ArrayList.
     */
    public static FansFragment newInstance(List<InstagramUserSummary> input) {
        FansFragment fragment = new FansFragment();
        Bundle args = new Bundle();
        args.putSerializable("datapass", (Serializable) input);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts only the marker string in the bundle, so fullList stays null; the value "No Data" shows
     * the empty text instead of the list.
     */
    public static FansFragment newString(String input) {
        FansFragment fragment = new FansFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataString", input);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new client from the given credentials on each call and logs in off the main thread.
     * isMultiFollow "true" means batch; any other value follows the single userPK, which the batch
     * caller passes as 0.
     */
    @SuppressLint("StaticFieldLeak")
    private void login(String username, String password, long userPK, String isMultiFollow) {
        showProgressDialog();
        instagramClient = Instagram4Android.builder().username(username).password(password).build();
        // setup runs on the calling thread, before the background login starts.
        instagramClient.setup();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Only the stored value "true" picks the Facebook login; see checkPref.
                    if (checkPref(Constant.LOGIN_VIA_PREF)) {
                        instagramClient.loginFb();
                    } else {
                        instagramClient.login();
                    }
                } catch (IOException e) {
                    // A failed login only prints the trace; onPostExecute then sees isLoggedIn
                    // false and takes the failure path.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // On the batch path the progress dialog stays up until resetButton hides it at the
                // end of the batch. The single path hides it here, right after the request is
                // queued. A failed login, or a batch stopped before it began, hides it at once and
                // gives the batch button its label back.
                if (instagramClient.isLoggedIn() && (batchRunning || !isMultiFollow.equals("true"))) {
                    if (isMultiFollow.equals("true")) {
                        startBatchFollow();
                    } else {
                        followUser(userPK);
                        hideProgressDialog();
                    }
                } else {
                    hideProgressDialog();
                    if (isMultiFollow.equals("true")) {
                        batchRunning = false;
                        if (getView() != null) {
                            TextView followButton = getView().findViewById(R.id.toolbar_button);
                            followButton.setText(Objects.requireNonNull(PreferenceManager.getDefaultSharedPreferences(getContext())
                                    .getString(Constant.PREMIUM_MEMBER_PREF, "")).isEmpty() ? R.string.follow_15 : R.string.follow_30);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends one follow request on a background thread and returns at once. An IOException is only
     * printed, and nothing here updates the UI.
     */
    @SuppressLint("StaticFieldLeak")
    void followUser(long userPK) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    instagramClient.sendRequest(new InstagramFollowRequest(userPK));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Runs the batch. onPreExecute blocks the adapter, doInBackground follows each id from
     * adapter.getFollowList in turn, and onProgressUpdate drops the top row after each.
     * onPostExecute or onCancelled then call resetButton. It calls execute and getView, so it is
     * called from the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    void startBatchFollow() {
        followTask = new AsyncTask<long[], Void, Void>() {
            void resetButton() {
                followTask = null;
                // The screen may be gone by the time the task finishes or is cancelled: there is
                // then no button or dialog left to reset.
                if (getView() == null) {
                    return;
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                TextView followButton = Objects.requireNonNull(getView()).findViewById(R.id.toolbar_button);
                // Reads the same premium key as onCreateView. An empty or missing value gives the
                // 15 label.
                if (Objects.requireNonNull(preferences.getString(Constant.PREMIUM_MEMBER_PREF, "")).isEmpty()) {
                    followButton.setText(getString(R.string.follow_15));
                } else {
                    followButton.setText(getString(R.string.follow_30));
                }
                // Clearing the flag and unblocking the adapter lets the next toolbar tap open the
                // confirm dialog again.
                batchRunning = false;
                adapter.setBlocked(false);
                hideProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                // Keeps rows blocked while the batch works through them; resetButton lifts this.
                adapter.setBlocked(true);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                // Always drops index 0, so the ids must arrive in the same top-down order as the
                // rows. An empty list still sends the id 0, and has no row to drop.
                if (adapter.getItemCount() > 0) {
                    adapter.removeItem(0);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                resetButton();
            }

            @Override
            protected void onCancelled() {
                resetButton();
            }

            @Override
            protected Void doInBackground(long[]... params) {
                // params[0] is the array passed to execute; an empty array ends at once and goes
                // straight to resetButton.
                for (long userPk : params[0]) {
                    // cancel(false) does not interrupt the thread, so a stop takes effect only
                    // here, before the next id, after any pause and request already under way.
                    if (isCancelled()) {
                        break;
                    }
                    try {
                        // nextInt(5) yields 0 to 4, so each request waits 0, 1000, 2000, 3000 or
                        // 4000 ms; for 10 ids the pauses add up to at most 40 s.
                        Thread.sleep((random.nextInt(5)) * 1000);
                        instagramClient.sendRequest(new InstagramFollowRequest(userPk));
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // In finally, so one row is dropped per id whether its request worked or
                        // not: 3 ids remove the top 3 rows.
                        publishProgress();
                    }
                }
                return null;
            }
        }.execute(adapter.getFollowList(getContext()));
    }

    /**
     * Returns true only when the stored string equals "true"; a missing, empty or any other value
     * gives false.
     */
    public boolean checkPref(String prefName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (Objects.requireNonNull(preferences.getString(prefName, "")).equals("true")) {
            return true;
        } else {
            if (Objects.requireNonNull(preferences.getString(prefName, "")).isEmpty()) {
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Covers the case where no dialog was ever shown; only the last dialog made by
     * showProgressDialog is dismissed.
     */
    public void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @SuppressLint({"StaticFieldLeak", "CommitPrefEdits"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fans, container, false);
        try {
            // A bad cast of "datapass" is caught and logged, leaving fullList null.
            if (getArguments() != null) {
                fullList = (ArrayList<InstagramUserSummary>) getArguments().getSerializable("datapass");
            }
        } catch (Exception e) {
            Log.e("Error", e.getLocalizedMessage());
        }
        if (getArguments() != null) {
            fullString = String.valueOf(getArguments().getSerializable("dataString"));
        }

        TextView toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        Typeface customFont =
                Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/Billabong.ttf");
        toolbarTitle.setTypeface(customFont);
        toolbarTitle.setText(getString(R.string.menu_fans));

        final TextView toolbarButton = rootView.findViewById(R.id.toolbar_button);
        SharedPreferences followPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A non-empty premium value gives the 30 label, otherwise the 15 label.
        if (Objects.requireNonNull(followPref.getString("premium_member_is_active", "")).isEmpty()) {
            toolbarButton.setText(getString(R.string.follow_15));
        } else {
            toolbarButton.setText(getString(R.string.follow_30));
        }

        // "No Data" shows the empty text and hides the toolbar button, so no batch can start;
        // every other value, "null" included, builds the list.
        switch (fullString) {
            case "No Data":
                TextView tvFansEmpty = rootView.findViewById(R.id.fans_empty);
                tvFansEmpty.setVisibility(View.VISIBLE);
                toolbarButton.setVisibility(View.GONE);
                break;
            default:
                // The follow override reads username and password from the "UserInformationLocal"
                // preferences, empty if missing, and runs the single-follow login path for that
                // row's id.
                adapter = new FansAdapter(fullList) {
                    @SuppressLint({"StaticFieldLeak", "CommitPrefEdits"})
                    @Override
                    public void follow(long userPk) {
                        userPrefs = Objects.requireNonNull(FansFragment.this.getContext())
                                .getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE);
                        prefsEditor = userPrefs.edit();
                        login(userPrefs.getString("username", ""), userPrefs.getString("password", ""),
                                userPk, "false");
                    }
                };

                recyclerView = rootView.findViewById(R.id.recyclerFragment);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemViewCacheSize(30);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
                toolbarButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
                    @Override
                    public void onClick(View v) {
                        // A tap while a batch is running only asks it to stop. resetButton then
                        // restores the label once the task ends. Before the login has started the
                        // task, the tap ends the batch and the login restores the label.
                        if (batchRunning) {
                            if (followTask != null) {
                                followTask.cancel(false);
                            } else {
                                batchRunning = false;
                            }
                        } else {
                            // The "no" label sits on the positive button and "yes" on the negative
                            // one, so the negative listener is the one that starts the batch.
                            new AlertDialog.Builder(getContext()).setTitle(R.string.attention)
                                    .setMessage(R.string.sure_batch)
                                    .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                                        // if the user clicks on NO then we just dismiss the dialog
                                        @SuppressLint("CommitPrefEdits")
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    userPrefs = Objects.requireNonNull(getContext())
                                            .getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE);
                                    prefsEditor = userPrefs.edit();
                                    prefsEditor.apply();
                                    // Set before login so its onPostExecute sees a live batch; a
                                    // stop tap in the meantime clears it, and the login then skips
                                    // the batch.
                                    batchRunning = true;
                                    toolbarButton.setText(R.string.stop);
                                    login(userPrefs.getString("username", ""),
                                            userPrefs.getString("password", ""), 0, "true");
                                    toolbarButton.setText(R.string.stop);
                                }
                            }).show();
                        }
                    }
                });
        }
        return rootView;
    }

    /**
     * Creates a new dialog on every call and keeps only the last one in progressDialog.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext(), R.style.CustomDialog);
        progressDialog.setMessage(getString(R.string.following_user));
        progressDialog.show();
    }
}
