package com.sdk.ralrinor.myservices;

import java.util.ArrayList;
import java.util.List;

/**
 * The venue's channels as playable items, one per channel name.
 */
public class MusicRetriever {
    private final ArrayList<String> channels;
    private final List<Item> mItems = new ArrayList<Item>();

    public MusicRetriever(ArrayList<String> channels) {
        this.channels = channels;
    }

    /** Builds one item per channel, the channel name as its title; runs off the main thread. */
    public void prepare() {
        mItems.clear();
        if (channels == null)
            return;
        for (int i = 0; i < channels.size(); i++) {
            mItems.add(new Item(i, null, channels.get(i), null, 0));
        }
    }

    public static class Item {
        long id;
        String artist;
        String title;
        String album;
        long duration;

        public Item(long id, String artist, String title, String album, long duration) {
            this.id = id;
            this.artist = artist;
            this.title = title;
            this.album = album;
            this.duration = duration;
        }

        public String getArtist() {
            return artist;
        }

        public String getTitle() {
            return title;
        }

        public String getAlbum() {
            return album;
        }

        public long getDuration() {
            return duration;
        }
    }
}
