/*
 * Checks the cursor loader that CommonUtils.buildSongCursor returns for the all-tracks list, built
 * over files written to external storage and scanned by MediaStoreStandIn. The test writes tracks
 * with and without metadata, plus files that must stay out. It then reads titles through
 * loadInBackground three ways: with no search, with a search word, and with an album filter set
 * through the static CommonUtils.filterAlbumId.
 */
package com.ixrovel.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.devicehost.media.MediaStoreStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The all-tracks cursor of the music library, read from the media store the device scanned. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @After
    public void clearFilters() {
        // The filters are static and outlive the test. Clearing them keeps a later test from
        // getting an album- or artist-narrowed cursor.
        CommonUtils.filterAlbumId = null;
        CommonUtils.filterArtistId = null;
    }

    @Test
    public void songCursorListsMusicByTitleAndNarrowsBySearchAndAlbum() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File morning = write(new File(root, "Music/Road/morning.mp3"));
        ShadowMediaMetadataRetriever.addMetadata(morning.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Morning");
        ShadowMediaMetadataRetriever.addMetadata(morning.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Lee");
        ShadowMediaMetadataRetriever.addMetadata(morning.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Dawn");
        // blue.mp3 has no metadata, so the values checked below come from the scan: title from the
        // file name, album from the folder Road, and artist MediaStore.UNKNOWN_STRING.
        write(new File(root, "Music/Road/blue.mp3"));
        // The ringtone, the file in a dot folder and the file beside .nomedia must all stay out;
        // only blue and Morning are expected.
        write(new File(root, "Ringtones/bell.mp3"));
        write(new File(root, "Music/.cache/hidden.mp3"));
        write(new File(root, "Private/.nomedia"));
        write(new File(root, "Private/secret.mp3"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaStoreStandIn.install(activity, root);

        // blue comes before Morning, which plain code-point order would reverse, since lowercase b
        // sorts after uppercase M.
        assertEquals(list("blue", "Morning"), titles(CommonUtils.buildSongCursor(activity, null)));
        // The search word ann matches only through Morning's artist, Ann Lee.
        assertEquals(list("Morning"), titles(CommonUtils.buildSongCursor(activity, "ann")));

        Cursor blue = CommonUtils.buildSongCursor(activity, "blue").loadInBackground();
        blue.moveToFirst();
        assertEquals("Road", blue.getString(blue.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
        assertEquals(MediaStore.UNKNOWN_STRING, blue.getString(blue.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
        // blue's album id narrows the next cursor to blue alone. morning.mp3 sits in the same
        // folder, but its album tag Dawn gives it another album.
        CommonUtils.filterAlbumId = blue.getString(blue.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        blue.close();
        assertEquals(list("blue"), titles(CommonUtils.buildSongCursor(activity, null)));
    }

    private static List<String> titles(CursorLoader loader) {
        List<String> titles = new ArrayList<>();
        // loadInBackground runs the query on the calling thread, and try-with-resources closes the
        // cursor after the titles are read.
        try (Cursor c = loader.loadInBackground()) {
            while (c.moveToNext()) titles.add(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        }
        return titles;
    }

    private static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) list.add(item);
        return list;
    }

    private static File write(File file) throws IOException {
        // Parent folders are created first, then each file gets three bytes of content.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }
}
