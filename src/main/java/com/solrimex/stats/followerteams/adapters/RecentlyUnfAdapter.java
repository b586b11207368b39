/*
 * Shows a list of DatabaseModel records as person cards, and each card opens the user's Instagram
 * profile from either its button or the card itself. Unlike the lists built from user summaries,
 * it shows every record with no row cap, and it takes the picture URL from getProfilePicture.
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
import com.solrimex.stats.followerteams.models.DatabaseModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public abstract class RecentlyUnfAdapter extends RecyclerView.Adapter<RecentlyUnfAdapter.UserViewHolder> {

    private ArrayList<DatabaseModel> users;

    protected RecentlyUnfAdapter(ArrayList<DatabaseModel> userProfiles) {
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
    public void onBindViewHolder(@NonNull final UserViewHolder userViewHolder, int position) {

        // A null or empty full name falls back to the username for the top line.
        if(users.get(position).getFull_name()==null || users.get(position).getFull_name().isEmpty()){
            userViewHolder.fullNameView.setText(users.get(position).getUsername());
        }else {
            userViewHolder.fullNameView.setText(users.get(position).getFull_name());
        }
        userViewHolder.usernameView.setText("@" + users.get(position).getUsername());

        userViewHolder.actionButton.setText(userViewHolder.actionButton.getContext().getString(R.string.visit));

        Picasso.with(userViewHolder.photoView.getContext()).load(users.get(position).getProfilePicture()).into(userViewHolder.photoView);

        // Both listeners look up the user at click time through getAdapterPosition, so a row that
        // moved after binding opens the user it shows now.
        userViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = userViewHolder.cardLayout.getContext();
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

    /**
     * Every record becomes a row: 700 records give 700 rows.
     */
    @Override
    public int getItemCount() {
        return users.size();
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
     * When resolveActivity finds no app for the URL, a toast replaces the start, which would
     * otherwise throw ActivityNotFoundException.
     */
    private void openProfile(String username, Context context){
        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
        Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);

        if (profileIntent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, context.getString(R.string.no_activity_found_adapter), Toast.LENGTH_LONG).show();
            return;
        }

        context.startActivity(profileIntent);
    }

}
