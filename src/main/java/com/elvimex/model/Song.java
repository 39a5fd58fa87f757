/*
 * Public, mutable holder for one song. The constructor copies its eight arguments in order, so
 * callers must pass id, artist, album, title, url, albumId, duration and art in that sequence.
 */
package com.elvimex.model;

/**
Song of the device's media library. Numbers are kept as text.
*/
public final class Song {
    public String id;
    public String artist;
    public String album;
    public String title;
    public String url;
    public String albumId;
    public String duration;
    public String albumArt;

    public Song(String id, String artist, String album, String title, String url, String albumId, String duration, String albumArt) {
        this.id = id;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.url = url;
        this.albumId = albumId;
        this.duration = duration;
        this.albumArt = albumArt;
    }
}
