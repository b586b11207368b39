/*
 * Robolectric tests of the list adapters on their own, with no activity analysis. The
 * follower-action adapters are built from generated user summaries. They are checked for the
 * 600-row cap and for the batch of pks their list method returns, whose size depends on the
 * premium preference. The drawer adapters are checked for how a row binds its item, badge and
 * dividers. Anonymous subclasses give unfollow and follow empty bodies, so only list contents are
 * exercised.
 */
package com.solrimex.stats.followerteams.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.stats.followerteams.Constant;
import com.solrimex.stats.followerteams.R;
import com.solrimex.stats.followerteams.TestSupport;
import com.solrimex.stats.followerteams.adapters.pojo.DrawerItemBottomIcon;
import com.solrimex.stats.followerteams.adapters.pojo.DrawerItemBottomSlideUp;

import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Summaries with pks 1 to count in order and usernames "u1", "u2" and so on; a count of 0
     * gives an empty list.
     */
    private static ArrayList<InstagramUserSummary> users(int count) {
        ArrayList<InstagramUserSummary> users = new ArrayList<>();
        for (int pk = 1; pk <= count; pk++) {
            users.add(new InstagramUserSummary(pk, "u" + pk, "", "http://localhost/u.png"));
        }
        return users;
    }

    /**
     * The expected batch {1, ..., count}; for example, count 3 gives {1, 2, 3}, matching the first
     * pks that users produces.
     */
    private static long[] firstPks(int count) {
        long[] pks = new long[count];
        for (int i = 0; i < count; i++) {
            pks[i] = i + 1;
        }
        return pks;
    }

    @Test
    public void unfollowersListCapsAt600AndBatchesTakeTheFirst15Or30() {
        UnfollowersAdapter adapter = new UnfollowersAdapter(users(700)) {
            @Override
            public void unfollow(long pk) {
            }
        };
        // 700 users are given but only 600 rows are counted.
        assertEquals(600, adapter.getItemCount());
        // Without the premium preference a batch is the first 15 pks.
        assertArrayEquals(firstPks(15), adapter.getUnfollowList(RuntimeEnvironment.getApplication()));
        // The preference written here stays set for the rest of the test, which is what makes the
        // next batch 30 long.
        TestSupport.setDefaultPref(Constant.PREMIUM_MEMBER_PREF, "true");
        assertArrayEquals(firstPks(30), adapter.getUnfollowList(RuntimeEnvironment.getApplication()));
        // An empty adapter yields the one-element array {0}, not an empty array.
        assertArrayEquals(new long[]{0}, new UnfollowersAdapter(users(0)) {
            @Override
            public void unfollow(long pk) {
            }
        }.getUnfollowList(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void fansListCapsAt600AndBatchesTakeTheFirst15Or30() {
        FansAdapter adapter = new FansAdapter(users(700)) {
            @Override
            public void follow(long id) {
            }
        };
        assertEquals(600, adapter.getItemCount());
        assertArrayEquals(firstPks(15), adapter.getFollowList(RuntimeEnvironment.getApplication()));
        TestSupport.setDefaultPref(Constant.PREMIUM_MEMBER_PREF, "true");
        assertArrayEquals(firstPks(30), adapter.getFollowList(RuntimeEnvironment.getApplication()));
        FansAdapter few = new FansAdapter(users(3)) {
            @Override
            public void follow(long id) {
            }
        };
        // The premium preference is still set, yet with only 3 rows the batch holds just those 3
        // rather than 30.
        assertArrayEquals(firstPks(3), few.getFollowList(RuntimeEnvironment.getApplication()));
        // Removing position 0 three times empties the adapter, after which the batch falls back to
        // {0}, as it does for an empty list.
        few.removeItem(0);
        few.removeItem(0);
        few.removeItem(0);
        assertArrayEquals(new long[]{0}, few.getFollowList(RuntimeEnvironment.getApplication()));
        // MutualsAdapter applies the same 600-row cap.
        assertEquals(600, new MutualsAdapter(users(700)) {
        }.getItemCount());
    }

    /**
     * Row 0 has no badge, and its view is then handed back as convertView for row 1. A recycled
     * row must therefore switch the badge back on and set its text when rebound.
     */
    @Test
    public void slideUpListShowsTheBadgeOfARecycledRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<DrawerItemBottomSlideUp> items = new ArrayList<>();
        items.add(new DrawerItemBottomSlideUp("plain", R.drawable.ic_fans, "", false));
        items.add(new DrawerItemBottomSlideUp("counted", R.drawable.ic_fans, "7", true));
        DrawerAdapterBottomIcon.DrawerItemAdapterBottomSlideUp adapter =
                new DrawerAdapterBottomIcon.DrawerItemAdapterBottomSlideUp(activity, R.layout.raw_item_bottom_slide_up, items);
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.tv_badge).getVisibility());
        row = adapter.getView(1, row, parent);
        TextView badge = row.findViewById(R.id.tv_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
    }

    /**
     * Six items, each bound into a fresh holder. The expected dividers treat the items as rows of
     * three: the vertical divider is hidden at positions 2 and 5, the last of each row, and the
     * horizontal divider is hidden from position 3 on, the last row.
     */
    @Test
    public void drawerGridBindsItemsAndHidesTheListedDividers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<DrawerItemBottomIcon> items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            items.add(new DrawerItemBottomIcon("item" + i, R.drawable.ic_fans));
        }
        DrawerAdapterBottomIcon adapter = new DrawerAdapterBottomIcon(activity, items);
        FrameLayout parent = new FrameLayout(activity);
        for (int position = 0; position < 6; position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder((DrawerAdapterBottomIcon.ViewHolder) holder, position);
            assertEquals("item" + position, ((TextView) holder.itemView.findViewById(R.id.tvItemName)).getText().toString());
            // The icon is checked by the resource id its drawable was created from, read through
            // Robolectric's shadow.
            assertEquals(R.drawable.ic_fans,
                    shadowOf(((ImageView) holder.itemView.findViewById(R.id.imageViewItem)).getDrawable()).getCreatedFromResId());
            assertEquals(position == 2 || position == 5 ? View.GONE : View.VISIBLE,
                    holder.itemView.findViewById(R.id.viewVertical).getVisibility());
            assertEquals(position >= 3 ? View.GONE : View.VISIBLE, holder.itemView.findViewById(R.id.viewHorizontal).getVisibility());
        }
    }
}
