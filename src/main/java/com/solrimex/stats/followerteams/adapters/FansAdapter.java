/*
 * Shows a list of user summaries as cards and lets each card follow that user. Tapping a card's
 * button, unless the adapter is blocked, calls the subclass's follow with the user's pk and then
 * removes the card; tapping the card itself opens the profile. At most 600 rows are shown, and
 * getFollowList takes the first 30 or 15 pks depending on a stored preference. The list is the
 * caller's own, so removals change it too.
 */
package com.solrimex.stats.followerteams.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public abstract class FansAdapter extends RecyclerView.Adapter<FansAdapter.UserViewHolder> {

    private ArrayList<InstagramUserSummary> users;
    /**
     * removeItem searches this list for the removed user's pk and drops that entry when it is
     * found.
     */
    private ArrayList<InstagramUserSummary> fullList = new ArrayList<>();

    /**
     * Set through setBlocked; while true, taps on the follow button do nothing.
     */
    private boolean isBlocked = false;

    protected FansAdapter(ArrayList<InstagramUserSummary> userProfiles) {
        users = userProfiles;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_person, viewGroup, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final UserViewHolder userViewHolder, final int position) {

        // A null or empty full name falls back to the username, so the top line shows the username
        // instead.
        if (users.get(position).getFull_name() == null || users.get(position).getFull_name().isEmpty()) {
            userViewHolder.fullNameView.setText(users.get(position).getUsername());
        } else {
            userViewHolder.fullNameView.setText(users.get(position).getFull_name());
        }
        userViewHolder.usernameView.setText("@" + users.get(position).getUsername());

        userViewHolder.actionButton.setText(userViewHolder.actionButton.getContext().getString(R.string.follow));

        Picasso.with(userViewHolder.photoView.getContext()).load(users.get(position).getProfile_pic_url()).into(userViewHolder.photoView);

        userViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isBlocked)
                    return;

                // The position is read at click time rather than taken from the bind parameter,
                // because earlier removals shift the rows.
                int position = userViewHolder.getAdapterPosition();
                // A row that is being removed has no position left: a second tap does nothing.
                if (position == RecyclerView.NO_POSITION)
                    return;
                // follow runs before removeItem, because once the user is removed that index holds
                // a different user or none.
                follow(users.get(position).getPk());
                removeItem(position);

            }
        });

        userViewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = userViewHolder.cardLayout.getContext();
                if (userViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    openProfile(users.get(userViewHolder.getAdapterPosition()).getUsername(), context);
            }
        });
    }

    @Override
    public int getItemCount() {

        // Caps the row count at 600: 750 users give 600 rows, and 42 users give 42.
        int maxNumber = 600;

        if (maxNumber > users.size()) {
            maxNumber = users.size();
        } else {
            maxNumber = 600;
        }

        return maxNumber;
    }

    /**
     * position must be a valid index in users. The matching pk is looked up in fullList before
     * users.remove runs, because after the removal users.get(position) would return a different
     * user.
     */
    public void removeItem(int position) {
        int fullPosition = -1;

        for (int i = 0; i < fullList.size(); i++) {
            if (fullList.get(i).getPk() == users.get(position).getPk()) {
                fullPosition = i;
                break;
            }
        }

        if (fullPosition != -1) {
            fullList.remove(fullPosition);
        }

        users.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from position onward so they show their new contents after the shift.
        notifyItemRangeChanged(position, users.size(), null);
    }


    static class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        TextView usernameView;
        TextView fullNameView;
        Button actionButton;
        RelativeLayout cardLayout;

        UserViewHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.layout);
            photoView = itemView.findViewById(R.id.person_photo);
            usernameView = itemView.findViewById(R.id.cvUsername);
            fullNameView = itemView.findViewById(R.id.cvFullname);
            actionButton = itemView.findViewById(R.id.button);
        }
    }

    /**
     * resolveActivity returns null when no app can view the URL. In that case a toast is shown
     * instead, because starting the intent would throw ActivityNotFoundException.
     */
    private void openProfile(String username, Context context) {

        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
        Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);

        if (profileIntent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, context.getString(R.string.no_activity_found_adapter), Toast.LENGTH_LONG).show();
            return;
        }

        context.startActivity(profileIntent);
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    /**
     * The subclass implements this. It receives the pk of the tapped user just before that row is
     * removed.
     */
    public abstract void follow(long id);

    public long[] getFollowList(Context context) {

        SharedPreferences premiumMemberPref;
        premiumMemberPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // A non-empty stored string marks a premium member. A missing key reads as the empty
        // default, so the 15-pk branch is used.
        if (!Objects.requireNonNull(premiumMemberPref.getString("premium_member_is_active", "")).isEmpty()) {

            // Takes at most the first 30 shown pks: 42 users give an array of 30, and 12 users
            // give an array of 12.
            int limit = getItemCount() < 30 ? getItemCount() : 30;

            if (limit > users.size()) {
                limit = users.size();
            }

            // With no users the result is a one-element array holding 0, not an empty array.
            if (limit == 0) {
                return new long[]{0};
            } else {
                long[] follow_list = new long[limit];

                for (int i = 0; i < limit; i++) {
                    follow_list[i] = users.get(i).getPk();
                }

                return follow_list;
            }

        } else {

            // Same steps with a limit of 15: 42 users give 15 pks, and 9 users give 9.
            int limit = getItemCount() < 15 ? getItemCount() : 15;

            if (limit > users.size()) {
                limit = users.size();
            }

            if (limit == 0) {
                return new long[]{0};
            } else {

                long[] follow_list = new long[limit];

                for (int i = 0; i < limit; i++) {
                    follow_list[i] = users.get(i).getPk();
                }

                return follow_list;

            }
        }
    }

}
