/*
 * Drives VideoFilesLoader on a real folder tree under Robolectric's external storage and checks
 * the video list it reports back. The test class registers itself as the listener, so
 * onVideoFilesLoaded stores the result in a field that each test reads after load returns. load
 * blocks on the task's get() and then idles the main looper, so a callback posted there has run
 * before the assertions. One test lists a single folder; the other scans the whole device and
 * passes the result to RootHelper.getDuplicate.
 */
package com.ixrovel.music.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ixrovel.music.interfaces.VideoFilesListener;
import com.velvodor.fenster.model.RootHelper;
import com.velvodor.fenster.model.VideoFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Folders the media store doesn't index (statuses, hidden) and the device-wide duplicate scan. */
@RunWith(RobolectricTestRunner.class)
public class VideoFilesLoaderTest implements VideoFilesListener {

    /**
     * Set by the listener callback; stays null until a load delivers, and each load replaces it.
     */
    private List<VideoFileInfo> loaded;

    @Override
    public void onVideoFilesLoaded(List<VideoFileInfo> videos) {
        loaded = videos;
    }

    /**
     * Creates the folder if needed, then writes size zero bytes, so two files written with the
     * same size have identical bytes.
     */
    private static void write(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[size]);
        }
    }

    private void load(String path, boolean deviceWide) throws Exception {
        // The same flag goes to both boolean constructor arguments, so a device-wide run sets both
        // and a folder run clears both.
        new VideoFilesLoader(this, path, deviceWide, deviceWide).execute().get();
        // Runs whatever the task posted to the main looper, such as the listener call, before the
        // test reads loaded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void folderListingReadsOnlyThatFolderAndItsVideos() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        write(statuses, "one.mp4", 10);
        write(statuses, "two.3gp", 20);
        write(statuses, "photo.jpg", 30);
        write(new File(statuses, "sub"), "three.mp4", 40);

        // Folder listing is expected to skip sub/three.mp4 and the non-video photo.jpg, leaving
        // the two names checked below.
        load(statuses.getPath(), false);

        List<String> names = new ArrayList<>();
        for (VideoFileInfo info : loaded) {
            names.add(info.file_name);
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("one.mp4") && names.contains("two.3gp"));
    }

    @Test
    public void deviceScanFindsCopiesInHiddenFoldersAndCountsThem() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "Movies"), "clip.mp4", 100);
        write(new File(root, "Backup/.old"), "clip copy.mp4", 100);
        write(new File(root, "Download"), "clip2.mp4", 100);
        write(new File(root, "Download"), "other.mp4", 55);

        // All four videos count, including the one under the dot folder Backup/.old.
        load(root.getPath(), true);
        assertEquals(4, loaded.size());

        List<VideoFileInfo> duplicates = RootHelper.getDuplicate(loaded);
        // clip.mp4, clip copy.mp4 and clip2.mp4 are each 100 zero bytes and are expected to form
        // one group of 3; other.mp4 at 55 bytes has no match.
        assertEquals(1, duplicates.size());
        assertEquals(3, duplicates.get(0).getCount());
    }
}
