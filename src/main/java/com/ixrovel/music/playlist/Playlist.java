package com.ixrovel.music.playlist;

/**
 * A playlist row: a media store playlist, or a built-in list with a negative id.
 */
public class Playlist {
    public long id;
    public String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
