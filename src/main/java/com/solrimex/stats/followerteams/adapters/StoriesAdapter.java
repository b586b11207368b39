/*
 * Shows one thumbnail for each user story feed and opens it full screen when tapped. Each row
 * loads the first image candidate of the feed's first reel item. Tapping the row passes that same
 * URL to FullScreenActivity as the stream_url extra.
 */
package com.solrimex.stats.followerteams.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrimex.stats.followerteams.FullScreenActivity;
import com.solrimex.stats.followerteams.R;
import com.squareup.picasso.Picasso;

import dev.niekirk.com.instagram4android.requests.payload.InstagramUserStoryFeedResult;

import java.util.ArrayList;

public abstract class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.UserViewHolder> {

    private ArrayList<InstagramUserStoryFeedResult> stories;

    protected StoriesAdapter(ArrayList<InstagramUserStoryFeedResult> userStoryFeeds) {

        stories = userStoryFeeds;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_stories, viewGroup, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final UserViewHolder userViewHolder, @SuppressLint("RecyclerView") final int position) {

        // Each user's first story item and its first image candidate. The click listener repeats
        // this URL expression, so both must change together.
        Picasso.with(userViewHolder.storyPhoto.getContext()).load(stories.get(position).getReel().getItems().get(0).getImage_versions2().getCandidates().get(0).getUrl()).into(userViewHolder.storyPhoto);


        // The listener uses the position captured at bind time, which the SuppressLint on that
        // parameter permits, instead of getAdapterPosition.
        userViewHolder.storyPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(userViewHolder.storyPhoto.getContext(), FullScreenActivity.class);
                intent.putExtra("stream_url", stories.get(position).getReel().getItems().get(0).getImage_versions2().getCandidates().get(0).getUrl());
                // NEW_TASK lets the activity start even when the view's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                userViewHolder.storyPhoto.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row for each story feed in the list.
        return stories.size();
    }


    /**
     * Holds the thumbnail view that is loaded and clicked, plus the layout around it.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView storyPhoto;
        LinearLayout layoutStory;

        UserViewHolder(View itemView) {
            super(itemView);
            layoutStory = itemView.findViewById(R.id.layoutstory);
            storyPhoto = itemView.findViewById(R.id.story_photo);
        }
    }

}
