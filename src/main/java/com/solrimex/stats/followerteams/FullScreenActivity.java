/*
 * Opens without the status bar and lets Picasso load the image whose URL arrives in the
 * "stream_url" intent extra into the single ImageView.
 */
package com.solrimex.stats.followerteams;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows one story image, given as the "stream_url" extra, over the whole screen.
 */
public class FullScreenActivity extends AppCompatActivity {

    ImageView fullImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen);

        fullImage = findViewById(R.id.fullImage);
        // Picasso loads asynchronously and sets the drawable later, which is why PremiumTest waits
        // for it instead of checking at once.
        Picasso.with(this).load(getIntent().getStringExtra("stream_url")).into(fullImage);
    }
}
