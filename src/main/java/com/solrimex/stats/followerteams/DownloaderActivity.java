/*
 * Takes a link typed by the user and, on the button press, queues it with the system
 * DownloadManager. The file is saved in the public Downloads folder, and a notification shows when
 * it completes. onCreate only wires the button. download builds the request, picks the file name
 * from the link and shows a toast saying whether the download started or the link was refused.
 */
package com.solrimex.stats.followerteams;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Premium downloader: hands a link to Android's DownloadManager, which saves it under Downloads.
 */
public class DownloaderActivity extends AppCompatActivity {

    EditText linkText;
    Button downloadButton;

    /**
     * Any refusal from the Request constructor skips enqueue, so the invalid toast shows and no
     * request is queued. PremiumTest checks this with both an empty link and an ftp link.
     */
    private void download(String link) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // guessFileName takes the name from the last path segment of the link, so a link
            // ending in media/clip.mp4 is saved as clip.mp4.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(link, null, null));
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            Toast.makeText(this, getString(R.string.download_started), Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e) {
            // DownloadManager takes http and https links only
            Toast.makeText(this, getString(R.string.download_invalid), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader);

        linkText = findViewById(R.id.linkText);
        downloadButton = findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read when the button is clicked, not in onCreate, so the text
                // present at that moment is downloaded.
                download(linkText.getText().toString());
            }
        });
    }
}
