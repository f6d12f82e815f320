package query;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Loads the genres (GENERE), or the tracks of one playlist (PLAYLIST_DATA, in play order) or one
 * genre (GENERE_DATA). A filter narrows genres by name and tracks by title.
 */
public class PlaylistQueryLoader extends CursorLoader {

    public PlaylistQueryLoader(Context context, String[] projection, String sortOrder, QueryType type, String filter) {
        this(context, projection, sortOrder, type, filter, 0);
    }

    public PlaylistQueryLoader(Context context, String[] projection, String sortOrder, QueryType type, String filter, long id) {
        super(context);
        setProjection(projection);
        setSortOrder(sortOrder);
        String column = MediaStore.Audio.Media.TITLE;
        if (type == QueryType.GENERE) {
            setUri(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI);
            column = MediaStore.Audio.Genres.NAME;
        } else if (type == QueryType.PLAYLIST_DATA) {
            setUri(MediaStore.Audio.Playlists.Members.getContentUri("external", id));
            setSortOrder(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        } else {
            setUri(MediaStore.Audio.Genres.Members.getContentUri("external", id));
        }
        if (filter != null) {
            setSelection(column + " LIKE ?");
            setSelectionArgs(new String[]{"%" + filter + "%"});
        }
    }
}
