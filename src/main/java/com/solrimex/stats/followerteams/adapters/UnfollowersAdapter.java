/*
 * Shows Instagram user summaries as cards in a RecyclerView, capped at 600 rows. Tapping a card
 * opens that user's profile. Tapping its button passes the user's pk to the subclass's unfollow
 * and then removes the row. setBlocked lets the owner make those button taps do nothing.
 * getUnfollowList hands out the pks of the first rows, up to 30 or 15 depending on a stored
 * preference. removeItem keeps the user list, a second list and the RecyclerView's animations in
 * step.
 */
package com.solrimex.stats.followerteams.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.stats.followerteams.R;
import com.squareup.picasso.Picasso;

import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import java.util.ArrayList;
import java.util.Objects;

public abstract class UnfollowersAdapter extends RecyclerView.Adapter<UnfollowersAdapter.UserViewHolder> {

    /**
     * Set through setBlocked. While true, every row's button ignores taps, but tapping a card
     * still opens the profile.
     */
    private boolean isBlocked = false;
    /**
     * Held by reference, not copied, so removeItem also shrinks the list the caller passed in.
     */
    private ArrayList<InstagramUserSummary> users;
    /**
     * Starts empty. removeItem drops the entry whose pk matches the removed user, when there is
     * one.
     */
    private ArrayList<InstagramUserSummary> fullList = new ArrayList<>();

    protected UnfollowersAdapter(ArrayList<InstagramUserSummary> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    private void openProfile(String username, Context context) {
        // Builds a profile web address from the username. Any installed activity that handles this
        // view intent may receive it, whether an app or a browser.
        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
        Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);

        // startActivity throws when no activity can handle the intent, so that is checked first,
        // and a toast is shown instead.
        if (profileIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(profileIntent);
        } else {
            Toast.makeText(context, context.getString(R.string.no_activity_found_adapter), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // Rows past the first 600 are never shown: 750 users give 600 rows, and 40 users give 40.
        if (600 > users.size())
            return users.size();
        else
            return 600;
    }

    /**
     * Returns the pks of the first rows. With a non-empty premium preference it returns up to 30,
     * otherwise up to 15. With 20 users that is 20 for premium and 15 otherwise. With no users the
     * result is a one-element array holding 0, not an empty array, so callers must read 0 as "no
     * user".
     */
    public long[] getUnfollowList(Context context) {

        long arr[];

        // Any non-empty stored value counts as premium. A missing key falls back to the empty
        // default and so means the 15 limit.
        if (!Objects.requireNonNull(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("premium_member_is_active", "")).isEmpty()) {

            int size;
            if (getItemCount() < 30)
                size = getItemCount();
            else
                size = 30;

            if (size > users.size())
                size = users.size();

            if (size == 0) {
                arr = new long[1];
                arr[0] = 0;
                return arr;
            }

            arr = new long[size];
            for (int i = 0; i < size; i++)
                arr[i] = users.get(i).getPk();
            return arr;

        } else {

            int size;
            if (getItemCount() < 15)
                size = getItemCount();
            else
                size = 15;

            if (size > users.size())
                size = users.size();

            if (size == 0) {
                arr = new long[1];
                arr[0] = 0;
                return arr;
            }

            arr = new long[size];
            for (int i = 0; i < size; i++)
                arr[i] = users.get(i).getPk();
            return arr;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {

        // Falls back to the username when the full name is null or empty, so the name line is not
        // left blank.
        if (users.get(position).getFull_name() == null || users.get(position).getFull_name().isEmpty()) {
            holder.fullname.setText(users.get(position).getUsername());
        } else {
            holder.fullname.setText(users.get(position).getFull_name());
        }

        holder.username.setText(String.format("@%s", users.get(position).getUsername()));

        // Load profile picture
        Picasso.with(holder.photo.getContext()).load(users.get(position).getProfile_pic_url()).into(holder.photo);

        /* Button onClick*/
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isBlocked)
                    return;
                int position = holder.getAdapterPosition();
                // A row that is being removed has no position left: a second tap does nothing.
                if (position == RecyclerView.NO_POSITION)
                    return;
                // unfollow must run before removeItem. Removing first would shift the list, and
                // the pk read at this position would belong to the next user.
                unfollow(users.get(position).getPk());
                removeItem(position);
            }
        });

        /* Open Profile intent */
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Context context = holder.layout.getContext();
                // Reads the position at click time, because rows above may have been removed since
                // binding. A row that is being removed has none left.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    openProfile(users.get(holder.getAdapterPosition()).getUsername(), context);
            }
        });
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_person, parent, false);
        return new UserViewHolder(v);
    }

    public void removeItem(int position) {

        int fullPosition = -1;

        // Linear search by pk over the second list. Only the first match is removed.
        for (int x = 0; x < fullList.size(); x++) {
            if (fullList.get(x).getPk() == users.get(position).getPk()) {
                fullPosition = x;
                break;
            }
        }

        if (fullPosition != -1)
            fullList.remove(fullPosition);

        users.remove(position);

        this.notifyItemRemoved(position);
        // Rebinds the rows from the removed index to the end, so their holders pick up their
        // shifted positions.
        this.notifyItemRangeChanged(position, users.size(), null);
    }

    public abstract void unfollow(long pk);

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    /**
     * Holds the card's views, looked up once per inflated card and reused each time the card is
     * rebound.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView photo;
        TextView username, fullname;
        Button button;

        UserViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.layout);
            photo = v.findViewById(R.id.person_photo);
            username = v.findViewById(R.id.cvUsername);
            fullname = v.findViewById(R.id.cvFullname);
            button = v.findViewById(R.id.button);
        }
    }
}
