package query;

import android.provider.MediaStore;

public class QueryFields {
    /** Columns that playlist and genre member tables both have; audio_id is the song id. */
    public static final String[] TRACK_PROJECTION = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Playlists.Members.AUDIO_ID};
    public static final String[] GENRE_PROJECTION = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
}
