/*
 * Displays a passed list of user summaries through MutualsAdapter, or an empty-state text when the
 * fragment was made with the "No Data" string. newInstance and newString each fill one bundle key,
 * and onCreateView reads both to choose. The toolbar button is hidden in every case.
 */
package com.solrimex.stats.followerteams.fragments;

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

import com.solrimex.stats.followerteams.R;
import com.solrimex.stats.followerteams.adapters.MutualsAdapter;

import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MutualsFragment extends Fragment {
    MutualsAdapter adapter;
    RecyclerView recyclerView;

    /**
     * The caller's list has to be serializable; onCreateView casts it back to ArrayList.
     */
    public static MutualsFragment newInstance(List<InstagramUserSummary> input) {
        MutualsFragment fragment = new MutualsFragment();
        Bundle args = new Bundle();
        args.putSerializable("datapass", (Serializable) input);
        fragment.setArguments(args);
        return fragment;
    }

    private ArrayList<InstagramUserSummary> fullList;
    private String fullString;

    /**
     * Only the string key is set, so fullList stays null on this path.
     */
    public static MutualsFragment newString(String input) {
        MutualsFragment fragment = new MutualsFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataString", input);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mutuals, container, false);
        // A failed cast is logged and leaves fullList null.
        try {
            if (getArguments() != null) {
                fullList = (ArrayList<InstagramUserSummary>) getArguments().getSerializable("datapass");
            }
        } catch (Exception e) {
            Log.e("Error", e.getLocalizedMessage());
        }
        if (getArguments() != null) {
            // A missing "dataString", as with newInstance, gives the text "null", which falls to
            // the list branch.
            fullString = String.valueOf(getArguments().getSerializable("dataString"));
        }

        TextView toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        Typeface customFont =
                Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/Billabong.ttf");
        toolbarTitle.setTypeface(customFont);
        TextView toolbarButton = rootView.findViewById(R.id.toolbar_button);
        toolbarTitle.setText(getString(R.string.menu_mutual));
        toolbarButton.setVisibility(View.GONE);
        // Only the exact text "No Data" shows the empty view; any other value builds the adapter
        // from fullList.
        switch (fullString) {
            case "No Data":
                TextView tvMutualsEmpty = rootView.findViewById(R.id.mutuals_empty);
                tvMutualsEmpty.setVisibility(View.VISIBLE);
                break;
            default:
                // The anonymous subclass has an empty body, so it acts as a plain MutualsAdapter.
                adapter = new MutualsAdapter(fullList) {
                };
                recyclerView = rootView.findViewById(R.id.recyclerMutuals);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemViewCacheSize(30);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
        }
        return rootView;
    }
}
