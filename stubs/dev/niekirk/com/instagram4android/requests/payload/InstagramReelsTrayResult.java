/*
 * Part of the Instagram4Android replacement (see Instagram4Android): the story tray.
 */
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramReelsTrayResult {

    private final List<InstagramStoryTray> tray;

    public InstagramReelsTrayResult(List<InstagramStoryTray> tray) {
        this.tray = tray;
    }

    public List<InstagramStoryTray> getTray() {
        return tray;
    }
}
