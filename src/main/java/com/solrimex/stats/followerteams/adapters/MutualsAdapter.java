/*
 * Shows a read-only list of user summaries as cards. The card's button, labelled visit, and the
 * card itself both open the user's profile. At most 600 rows are shown, taken from the list passed
 * to the constructor, which is kept as the caller's own list.
 */
package com.solrimex.stats.followerteams.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public abstract class MutualsAdapter extends RecyclerView.Adapter<MutualsAdapter.UserViewHolder> {

    private ArrayList<InstagramUserSummary> users;

    protected MutualsAdapter(ArrayList<InstagramUserSummary> userProfiles) {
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

        // A null or empty full name falls back to the username, so that line still shows a name.
        if (users.get(position).getFull_name() == null || users.get(position).getFull_name().isEmpty()) {
            userViewHolder.fullNameView.setText(users.get(position).getUsername());
        } else {
            userViewHolder.fullNameView.setText(users.get(position).getFull_name());
        }

        userViewHolder.usernameView.setText("@" + users.get(position).getUsername());

        userViewHolder.actionButton.setText(userViewHolder.actionButton.getContext().getString(R.string.visit));

        // Picasso loads the profile picture URL into the photo view of this row.
        Picasso.with(userViewHolder.photoView.getContext()).load(users.get(position).getProfile_pic_url()).into(userViewHolder.photoView);

        // The button and the card run the same action. Both look up the user at click time through
        // getAdapterPosition, not the bind-time position.
        userViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = userViewHolder.actionButton.getContext();
                openProfile(users.get(userViewHolder.getAdapterPosition()).getUsername(), context);
            }
        });

        userViewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = userViewHolder.cardLayout.getContext();
                openProfile(users.get(userViewHolder.getAdapterPosition()).getUsername(), context);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Caps the row count at 600: 1,000 users show 600 rows, and 80 users show 80.
        int maxNumber = 600;

        if (maxNumber > users.size()) {
            maxNumber = users.size();
        } else {
            maxNumber = 600;
        }

        return maxNumber;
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
     * resolveActivity is null when no app handles the URL. A toast is shown in that case, because
     * starting the intent would throw ActivityNotFoundException.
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

}
