/*
 * Shows stored records of users who recently unfollowed, as DatabaseModel rows in a
 * RecentlyUnfAdapter. A toolbar button deletes the records for the logged-in username. newInstance
 * passes the rows and newString a status text; onCreateView reads both and picks the list, the
 * empty text or a limit message. The clear button hides both itself and the list once the delete
 * call returns.
 */
package com.solrimex.stats.followerteams.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.stats.followerteams.R;
import com.solrimex.stats.followerteams.adapters.RecentlyUnfAdapter;
import com.solrimex.stats.followerteams.databases.RecentlyUnfollowersHelper;
import com.solrimex.stats.followerteams.models.DatabaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RecentlyUnFragment extends Fragment {
    RecentlyUnfAdapter recentlyAdapter;
    RecyclerView recyclerView;
    private ArrayList<DatabaseModel> allList;
    private String allString;
    /**
     * Reassigned on each clean from the "UserInformationLocal" preferences.
     */
    SharedPreferences prefs;

    public static RecentlyUnFragment newInstance(List<DatabaseModel> input) {
        RecentlyUnFragment fragment = new RecentlyUnFragment();
        Bundle args = new Bundle();
        args.putSerializable("datapass", (Serializable) input);
        fragment.setArguments(args);
        return fragment;
    }

    public static RecentlyUnFragment newString(String input) {
        RecentlyUnFragment fragment = new RecentlyUnFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataString", input);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Deletes through RecentlyDEL under the stored username, empty if none is saved, then shows a
     * success toast without checking any result.
     */
    public void onClickClean() {
        RecentlyUnfollowersHelper recentlyUnHelper = new RecentlyUnfollowersHelper(getContext());
        prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE);
        recentlyUnHelper.RecentlyDEL(prefs.getString("username", ""));
        Toast.makeText(getContext(), getString(R.string.clear_unfollowed_success), Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recently_unfollowers, container, false);
        try {
            if (getArguments() != null) {
                // A bad cast is logged and leaves allList null.
                allList = (ArrayList<DatabaseModel>) getArguments().getSerializable("datapass");
            }
        } catch (Exception e) {
            Log.e("Error", e.getLocalizedMessage());
        }
        if (getArguments() != null) {
            // With newInstance the key is missing and String.valueOf gives "null", which falls
            // through to the list branch.
            allString = String.valueOf(getArguments().getSerializable("dataString"));
        }

        TextView toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        Typeface customFont =
                Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/Billabong.ttf");
        toolbarTitle.setTypeface(customFont);
        toolbarTitle.setText(getString(R.string.menu_recently_unfollowers));
        final TextView toolbarButton = rootView.findViewById(R.id.toolbar_button);
        toolbarButton.setText(getString(R.string.clear_unfollowed));
        // The listener is set before the switch, but both status branches hide the button, so it
        // can only be tapped when the list is shown.
        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClean();
                // The list is hidden, not emptied; the adapter keeps its rows while this view
                // lives.
                recyclerView = rootView.findViewById(R.id.recyclerRecentlyUnfollowers);
                recyclerView.setVisibility(View.GONE);
                toolbarButton.setVisibility(View.GONE);
            }
        });

        // "No Data" and "Limit Reached" share the recently_empty text view, and the second only
        // swaps its message. Any other value shows the list.
        switch (allString) {
            case "No Data":
                TextView tvRecentlyEmpty = rootView.findViewById(R.id.recently_empty);
                tvRecentlyEmpty.setVisibility(View.VISIBLE);
                toolbarButton.setVisibility(View.GONE);
                break;
            case "Limit Reached":
                TextView tvRecentlyLimit = rootView.findViewById(R.id.recently_empty);
                tvRecentlyLimit.setVisibility(View.VISIBLE);
                tvRecentlyLimit.setText(getString(R.string.recently_unfollowers_reached));
                toolbarButton.setVisibility(View.GONE);
                break;
            default:
                recentlyAdapter = new RecentlyUnfAdapter(allList) {
                };
                recyclerView = rootView.findViewById(R.id.recyclerRecentlyUnfollowers);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemViewCacheSize(30);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(recentlyAdapter);
        }
        return rootView;
    }
}
