package com.obvavik.foranylistfree;

import android.graphics.Bitmap;

/**
 * What the player shows of an audio file: cover picture, length in milliseconds, title and artist.
 * Filled by Support.getAudioFile.
 */
public class AudioFile {

    private Bitmap iCover;
    private int iLenght;
    private String iTitle;
    private String iArtist;
    // true when the file holds its own cover picture
    boolean coverIncluded;

    public AudioFile(Bitmap cover, int lenght, String title, String artist, boolean coverIncluded) {
        this.iCover = cover;
        this.iLenght = lenght;
        this.iTitle = title;
        this.iArtist = artist;
        this.coverIncluded = coverIncluded;
    }

    public Bitmap getCover() {
        return iCover;
    }

    public int getLenght() {
        return iLenght;
    }

    public String getTitle() {
        return iTitle;
    }

    public void setTitle(String title) {
        this.iTitle = title;
    }

    public String getArtist() {
        return iArtist;
    }
}
