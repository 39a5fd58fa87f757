/*
 * Plain holder for one album. Every field is public, mutable text, including the song count. The
 * constructor only copies its five arguments in order.
 */
package com.elvimex.model;

/**
Album details
*/
public final class Album {
    public String id;
    
    public String name;
    
    public String artist;
    
    public String albumArt;
    
    public String songCount;
    
    /**
    Create a new Album
    */
    public Album(String id, String name, String artist, String albumArt, String songCount) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.albumArt = albumArt;
        this.songCount = songCount;
    }
}
