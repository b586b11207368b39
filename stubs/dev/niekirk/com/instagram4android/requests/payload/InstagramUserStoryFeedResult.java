/*
 * Part of the Instagram4Android replacement (see Instagram4Android): one account's stories, each
 * an item with one image candidate: getReel().getItems().get(i).getImage_versions2()
 * .getCandidates().get(0).getUrl().
 */
package dev.niekirk.com.instagram4android.requests.payload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstagramUserStoryFeedResult implements Serializable {

    private final Reel reel = new Reel();

    public InstagramUserStoryFeedResult(List<String> imageUrls) {
        // Items keep the order of imageUrls, one per URL.
        for (String url : imageUrls) {
            reel.items.add(new Item(url));
        }
    }

    public Reel getReel() {
        return reel;
    }

    public static class Reel implements Serializable {
        private final List<Item> items = new ArrayList<>();

        public List<Item> getItems() {
            return items;
        }
    }

    public static class Item implements Serializable {
        private final ImageVersions image_versions2;

        Item(String url) {
            image_versions2 = new ImageVersions(url);
        }

        public ImageVersions getImage_versions2() {
            return image_versions2;
        }
    }

    public static class ImageVersions implements Serializable {
        private final List<Candidate> candidates;

        ImageVersions(String url) {
            // Exactly one candidate, the file's URL, in an unmodifiable list; the service's
            // payload can list several image sizes.
            candidates = Collections.singletonList(new Candidate(url));
        }

        public List<Candidate> getCandidates() {
            return candidates;
        }
    }

    public static class Candidate implements Serializable {
        private final String url;

        Candidate(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
