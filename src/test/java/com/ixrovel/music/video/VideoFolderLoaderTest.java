/*
 * Tests VideoFolderLoader against files written under external storage and indexed with
 * MediaStoreStandIn.install. The first test calls loadFolders directly and checks the order, the
 * counts and the folders listed after the media store buckets. The second registers a listener,
 * starts the loader and waits on the main looper for a second delivery after a video row is
 * deleted through MediaFileUtils.deleteVideo. The shared video helper writes three bytes and sets
 * the modification time that the folder order depends on.
 */
package com.ixrovel.music.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.Loader;

import com.devicehost.media.MediaStoreStandIn;
import com.ixrovel.photosgallery.utils.MediaFileUtils;
import com.velvodor.fenster.model.VideoFolderinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The video folders home: buckets the media store scanned, then WhatsApp statuses and hidden folders. */
@RunWith(RobolectricTestRunner.class)
public class VideoFolderLoaderTest {

    /**
     * Writes a three-byte file and stamps its modification time in milliseconds since the epoch;
     * the returned File lets a test find its media store row later.
     */
    static File video(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void listsBucketsNewestFirstWithCountsThenStatusesAndHiddenFolders() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        video(new File(root, "Movies"), "a.mp4", 1_000_000_000_000L);
        video(new File(root, "Movies"), "b.mkv", 1_000_000_100_000L);
        video(new File(root, "Camera"), "c.mp4", 1_500_000_000_000L);
        video(new File(root, "WhatsApp/Media/.Statuses"), "s.mp4", 1_000L);
        video(new File(root, "Private/.secret"), "h.mp4", 1_000L);
        MediaStoreStandIn.install(RuntimeEnvironment.getApplication(), root);

        List<VideoFolderinfo> folders = new VideoFolderLoader(RuntimeEnvironment.getApplication()).loadFolders();

        assertEquals(4, folders.size());
        // Camera comes first because its video is dated 1_500_000_000_000 while the newest in
        // Movies is 1_000_000_100_000, so buckets are ordered by their newest video.
        assertEquals("Camera", folders.get(0).folderName);
        // fileCount is a String, so counts are compared as text.
        assertEquals("1", folders.get(0).fileCount);
        assertEquals("Movies", folders.get(1).folderName);
        assertEquals("2", folders.get(1).fileCount);
        // .Statuses and .secret come after the buckets even though their files are the oldest,
        // dated 1_000.
        assertEquals(".Statuses", folders.get(2).folderName);
        assertEquals(".secret", folders.get(3).folderName);
        assertEquals("1", folders.get(3).fileCount);
        // A folder found outside the media store carries no bucket_id.
        assertNull(folders.get(3).bucket_id);
    }

    @Test
    public void reloadsWhenAVideoIsDeletedFromTheMediaStoreAndSkipsNoMediaFolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        video(new File(root, "Movies"), "a.mp4", 1_000_000_000_000L);
        File camera = video(new File(root, "Camera"), "c.mp4", 1_500_000_000_000L);
        // The .nomedia file in Private is expected to keep that folder out, so the first load
        // returns only Movies and Camera.
        video(new File(root, "Private"), ".nomedia", 1_000L);
        video(new File(root, "Private"), "p.mp4", 1_000L);
        MediaStoreStandIn.install(context, root);
        VideoFolderLoader loader = new VideoFolderLoader(context);
        final List<List<VideoFolderinfo>> results = new ArrayList<>();
        // Each delivery is appended, so results.get(n - 1) is the nth load.
        loader.registerListener(0, new Loader.OnLoadCompleteListener<List<VideoFolderinfo>>() {
            @Override
            public void onLoadComplete(Loader<List<VideoFolderinfo>> l, List<VideoFolderinfo> data) {
                results.add(data);
            }
        });
        loader.startLoading();
        assertEquals(2, await(results, 1).size());

        // Finds the Camera video's row by matching its absolute path in the DATA column, to get
        // the _ID that deleteVideo takes.
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{camera.getAbsolutePath()}, null);
        c.moveToFirst();
        MediaFileUtils.deleteVideo(context, c.getLong(0));
        c.close();

        // The second delivery comes without another startLoading call, so the deletion alone
        // triggers the reload.
        List<VideoFolderinfo> reloaded = await(results, 2);
        assertEquals(1, reloaded.size());
        assertEquals("Movies", reloaded.get(0).folderName);
        // The file on disk is gone too, not just the media store row.
        assertFalse(camera.exists());
        loader.reset();
    }

    /** Lets the loader's background load finish and deliver on the main looper. */
    private static List<VideoFolderinfo> await(List<List<VideoFolderinfo>> results, int count) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each round so
        // deliveries posted there are added; if count is never reached, results.get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(count - 1);
    }
}
