/*
 * Shared string keys and MediaStore column lists. audioProjection is the column set that
 * CommonUtils.buildSongCursor requests, so its order is the column order of those cursors.
 */
package com.ixrovel.utils;

import android.provider.MediaStore;

public class Constants {
    public  static String volumeKey="volume";
    public  static String nameKey="name";
    public  static String familyNameKey="family_name";
    public  static String genderKey="gender";
    public  static String pictureKey="picture";
    public  static String linkKey="link";
    public  static String localeKey="locale";
    public static String allKey = "all";
    public static String recentlyAddedKey = "recentlyadded";
    public static String podcastsKey = "podcasts";
    public static String nowPlayingKey = "nowplaying";
    public static String[] idNameProjection = new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.PlaylistsColumns.NAME};
    /**
     * Eight columns in this order: id, title, file path, album, album id, artist, artist id,
     * duration. Cursor column indexes follow that order.
     */
    public static String[] audioProjection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DURATION};
    /**
     * Mixes song columns with the playlist member columns play_order and audio_id, so it belongs
     * with queries whose rows carry both.
     */
    public static String[] audioFullProjection = new String[]{MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ARTIST_ID, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.Playlists.Members.PLAY_ORDER, MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.AudioColumns.IS_MUSIC};
    public static String albumIdColumn = "album_id";
    public static String artistIdColumn = "artist_id";
    public static String artistNameColumn = "artist_name";
    public static String artistNameKey = artistNameColumn;
    public static String albumArtColumn = "album_art";

    /**
     * Keys under which the bass boost and virtualizer strengths are stored.
     */
    public static String bassBoostStrengthKey = "bb_strength";
    public static String virtualizerStrengthKey = "vr_strength";
}
