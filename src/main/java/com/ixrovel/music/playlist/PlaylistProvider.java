/*
 * Builds a playlist list: with withBuiltins, one entry per PlaylistUtils type, titled from its
 * string resource, comes first; the media store playlists from PlaylistQuery always follow, in
 * that query's name order.
 */
package com.ixrovel.music.playlist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists, after the built-in ones when those are asked for.
 */
public class PlaylistProvider {

    public static List<Playlist> getPlaylists(Context context, boolean withBuiltins) {
        List<Playlist> playlists = new ArrayList<>();
        if (withBuiltins) {
            for (PlaylistUtils.PlaylistType type : PlaylistUtils.PlaylistType.values()) {
                playlists.add(new Playlist(type.id, context.getString(type.titleRes)));
            }
        }
        playlists.addAll(PlaylistQuery.getPlaylists(context));
        return playlists;
    }
}
