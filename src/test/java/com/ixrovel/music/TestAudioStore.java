/*
 * Builds a small audio library for tests: for each title it writes an empty .mp3 in a new
 * temporary Music folder, registers metadata for the shadow retriever and a length for the shadow
 * MediaPlayer, then has MediaStoreStandIn index the folder's parent and looks each title up in the
 * audio content provider.
 */
package com.ixrovel.music;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.devicehost.media.MediaStoreStandIn;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Makes songs in a Music folder, lets the shadow MediaPlayer open them, and has the MediaStore
 * stand-in scan them (all in the genre Pop); answers their media store ids in the order given.
 */
public class TestAudioStore {

    public static long[] songs(Context context, String... titles) throws IOException {
        // Each call gets a new temporary directory, so files from one call never collide with
        // those of another.
        File dir = new File(Files.createTempDirectory("music").toFile(), "Music");
        dir.mkdirs();
        for (String title : titles) {
            File file = new File(dir, title + ".mp3");
            // The file stays empty; title, artist, duration and genre come only from retriever
            // entries keyed by its path, e.g. title Two gets artist Artist Two and 180000 ms,
            // three minutes.
            new FileOutputStream(file).close();
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist " + title);
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_GENRE, "Pop");
            // MediaInfo gives the shadow MediaPlayer a 180000 ms duration and no preparation delay
            // for this path, so the service can set it as its data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // The parent of Music is passed, so the scanned root holds a folder named Music.
        MediaStoreStandIn.install(context, dir.getParentFile());
        long[] ids = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // Looking each title up on its own keeps the returned ids in the order the titles were
            // given, e.g. One, Two, Three puts Two's id at index 1.
            Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.TITLE + "=?", new String[]{titles[i]}, null);
            c.moveToFirst();
            ids[i] = c.getLong(0);
            c.close();
        }
        return ids;
    }
}
