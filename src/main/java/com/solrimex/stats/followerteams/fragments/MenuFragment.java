/*
 * Shows a slide-up panel of six menu entries. Tapping one asks MainActivity to open the matching
 * screen by key, then slides the panel down. The add order in fillItemArray gives the positions
 * the click switch reads, so the two have to change together. An "IsFragmentOpen" flag in the
 * "FragmentOpenele" preferences is written false when the panel is shown at creation, and true
 * when it is closed by an entry or the close icon.
 */
package com.solrimex.stats.followerteams.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrimex.stats.followerteams.MainActivity;
import com.solrimex.stats.followerteams.R;
import com.solrimex.stats.followerteams.adapters.DrawerAdapterBottomIcon;
import com.solrimex.stats.followerteams.adapters.pojo.DrawerItemBottomSlideUp;

import java.util.ArrayList;
import java.util.Objects;

public class MenuFragment extends Fragment {

    private FrameLayout hiddenPanel;
    /**
     * Starts false, so the panel slides up on creation; each close sets it back to false.
     */
    private boolean isPanelShown = false;
    private ArrayList<DrawerItemBottomSlideUp> mArrayListItem;
    DrawerAdapterBottomIcon.DrawerItemAdapterBottomSlideUp drawerAdapter;

    /**
     * Builds the six entries, each with empty text and a false flag, stores them in the field and
     * returns the same list. Positions 0 to 5 follow this add order.
     */
    private ArrayList<DrawerItemBottomSlideUp> fillItemArray() {
        mArrayListItem = new ArrayList<>();
        mArrayListItem.add(new DrawerItemBottomSlideUp(getString(R.string.menu_unfollowers), R.drawable.ic_unfollow, "",
                false));
        mArrayListItem.add(new DrawerItemBottomSlideUp(getString(R.string.menu_fans), R.drawable.ic_fans, "", false));
        mArrayListItem.add(new DrawerItemBottomSlideUp(getString(R.string.menu_recently_unfollowers),
                R.drawable.ic_recentlyunf, "", false));
        mArrayListItem.add(new DrawerItemBottomSlideUp(getString(R.string.menu_mutual), R.drawable.ic_mutual, "",
                false));
        mArrayListItem.add(new DrawerItemBottomSlideUp(getString(R.string.menu_stories), R.drawable.ic_visitor, "",
                false));
        mArrayListItem.add(new DrawerItemBottomSlideUp(getString(R.string.menu_downloader), R.drawable.ic_downloader,
                "", false));
        return mArrayListItem;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View root;
        root = inflater.inflate(R.layout.fragment_drawer_list_slideup, container, false);
        hiddenPanel = root.findViewById(R.id.hidden_panel);
        ImageView imageClose = root.findViewById(R.id.imageClose);
        ListView listView = root.findViewById(R.id.listView);
        final SharedPreferences sf = Objects.requireNonNull(getActivity()).getSharedPreferences("FragmentOpenele",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sf.edit();
        mArrayListItem = fillItemArray();
        drawerAdapter =
                new DrawerAdapterBottomIcon.DrawerItemAdapterBottomSlideUp(getActivity(), R.layout
                        .raw_item_bottom_slide_up, mArrayListItem);
        listView.setAdapter(drawerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keys by position: 0 "solrimex", 1 "fans", 2 "recently", 3 "mutual", 4 "stories",
                // 5 "downloader". Each call runs only when the host is a MainActivity; otherwise
                // nothing opens, but the panel still closes.
                switch (position) {
                    case 0:
                        if (getActivity() instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.openFragment("solrimex");
                        }
                        break;
                    case 1:
                        if (getActivity() instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.openFragment("fans");
                        }
                        break;
                    case 2:
                        if (getActivity() instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.openFragment("recently");
                        }
                        break;
                    case 3:
                        if (getActivity() instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.openFragment("mutual");
                        }
                        break;
                    case 4:
                        if (getActivity() instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.openFragment("stories");
                        }
                        break;
                    case 5:
                        if (getActivity() instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.openFragment("downloader");
                        }
                        break;
                }
                // Runs for any position, including one with no case, so the panel hides after
                // every tap.
                Animation animDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down_drawer_slideup);
                hiddenPanel.startAnimation(animDown);
                // The slide-down animation plays on the view while it is set invisible.
                hiddenPanel.setVisibility(View.INVISIBLE);
                isPanelShown = false;
                // apply writes in the background; the close icon writes the same value.
                editor.putBoolean("IsFragmentOpen", true);
                editor.apply();
            }
        });

        // Only a false flag shows the panel; if the view is rebuilt while the flag is still true,
        // this step is skipped.
        if (!isPanelShown) {
            // Show the panel
            Animation animUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up_drawer_slideup);

            hiddenPanel.startAnimation(animUp);
            hiddenPanel.setVisibility(View.VISIBLE);
            isPanelShown = true;
        }
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down_drawer_slideup);
                hiddenPanel.startAnimation(animDown);
                hiddenPanel.setVisibility(View.INVISIBLE);
                isPanelShown = false;
                editor.putBoolean("IsFragmentOpen", true);
                editor.apply();
            }
        });
        // After the show step the panel is visible, so opening records false; commit writes it
        // synchronously before the view is returned.
        if (hiddenPanel.getVisibility() == View.VISIBLE) {
            editor.putBoolean("IsFragmentOpen", false);
            editor.commit();
        }
        return root;
    }
}
