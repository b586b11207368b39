/*
 * Shows a three-column grid of story feed results handed in through the fragment arguments, under
 * a toolbar with a custom-font title and a hidden button. One factory puts a list under "datapass"
 * and the other a status string under "dataString". onCreateView reads both keys back and, when
 * the string is "No Data", shows the empty-state text instead of building the grid.
 */
package com.solrimex.stats.followerteams.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrimex.stats.followerteams.R;
import com.solrimex.stats.followerteams.adapters.StoriesAdapter;

import dev.niekirk.com.instagram4android.requests.payload.InstagramUserStoryFeedResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StoriesFragment extends Fragment {

    RecyclerView recyclerView;
    StoriesAdapter adapter;
    private ArrayList<InstagramUserStoryFeedResult> fullList;

    private String allString;

    /**
     * The list is cast to Serializable here and back to ArrayList in onCreateView, so the caller
     * must pass an ArrayList for the grid to get its data.
     */
    public static StoriesFragment newInstance(List<InstagramUserStoryFeedResult> fullList) {
        StoriesFragment fragment = new StoriesFragment();
        Bundle args = new Bundle();
        args.putSerializable("datapass", (Serializable) fullList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the status string that onCreateView compares with "No Data" to choose between the
     * empty text and the grid.
     */
    public static StoriesFragment newString(String input) {
        StoriesFragment fragment = new StoriesFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataString", input);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stories, container, false);

        // A failed cast, such as a list that is not an ArrayList, is only logged and leaves
        // fullList null.
        try {
            if (getArguments() != null) {
                fullList = (ArrayList<InstagramUserStoryFeedResult>) getArguments().getSerializable("datapass");
            }
        } catch (Exception e) {
            Log.e("Error", e.getLocalizedMessage());
        }

        TextView toolbar_title = view.findViewById(R.id.toolbar_title);
        // requireNonNull throws here if the fragment has no activity when its view is created.
        toolbar_title.setTypeface(Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/Billabong.ttf"));
        toolbar_title.setText(getString(R.string.menu_stories));

        TextView toolbar_button = view.findViewById(R.id.toolbar_button);
        toolbar_button.setVisibility(View.GONE);

        if (getArguments() != null) {
            // String.valueOf turns a missing entry into the text "null", so only an explicit "No
            // Data" takes the empty branch.
            allString = String.valueOf(getArguments().getSerializable("dataString"));
        }

        if (allString.equals("No Data")) {
            TextView stories_empty = view.findViewById(R.id.stories_empty);
            stories_empty.setVisibility(View.VISIBLE);
        }

        if (!allString.equals("No Data")) {

            adapter = new StoriesAdapter(fullList) {
            };

            recyclerView = view.findViewById(R.id.recyclerStories);

            recyclerView.setHasFixedSize(true);
            // Keeps up to 30 off-screen item views ready before they are recycled.
            recyclerView.setItemViewCacheSize(30);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // Three cells per row.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);
        }
        return view;
    }
}
