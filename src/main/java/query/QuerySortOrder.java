/*
 * Sort columns: tracks by title, genres by name, both ascending by default.
 */
package query;

import android.provider.MediaStore;

public class QuerySortOrder {
    public static final String TRACK_ORDER = MediaStore.Audio.Media.TITLE;
    public static final String GENRE_SORT_ORDER = MediaStore.Audio.Genres.NAME;
}
