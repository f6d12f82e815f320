/*
 * MediaStore's external audio table, which is the source for all tracks.
 */
package query;

import android.net.Uri;
import android.provider.MediaStore;

public class QueryUri {
    public static final Uri TRACKS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
}
