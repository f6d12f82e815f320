package query;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Loads music tracks with a title, narrowed to those whose title, artist or album contains the
 * filter when one is given.
 */
public class QueryLoader extends CursorLoader {

    public QueryLoader(Context context, Uri uri, String[] projection, QueryType type, String filter) {
        super(context, uri, projection, null, null, QuerySortOrder.TRACK_ORDER);
        String selection = MediaStore.Audio.Media.TITLE + " != '' AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
        if (filter != null) {
            String like = "%" + filter + "%";
            selection += " AND (" + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST
                    + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?)";
            setSelectionArgs(new String[]{like, like, like});
        }
        setSelection(selection);
    }
}
