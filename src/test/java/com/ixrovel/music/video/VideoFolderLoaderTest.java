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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The video folder list, from the media store the device scanned plus the hidden folders. */
@RunWith(RobolectricTestRunner.class)
public class VideoFolderLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File root;

    @Before
    public void makeMedia() throws IOException {
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "Movies/a.mp4"), 1000);
        write(new File(root, "Movies/b.mkv"), 2000);
        write(new File(root, "Camera/c.mp4"), 3000);
        write(new File(root, "Music/song.mp3"), 4000);
        write(new File(root, ".Secret/d.mp4"), 5000);
        write(new File(root, "Private/.nomedia"), 5000);
        write(new File(root, "Private/e.mp4"), 5000);
        MediaStoreStandIn.install(context, root);
    }

    @Test
    public void listsOneFolderPerVideoBucketNewestFirstThenHiddenFolders() {
        List<VideoFolderinfo> folders = new VideoFolderLoader(context).loadInBackground();

        assertEquals(3, folders.size());
        assertFolder(folders.get(0), "Camera", "1");
        assertFolder(folders.get(1), "Movies", "2");
        assertEquals(3000, folders.get(0).last_modified);
        assertEquals(2000, folders.get(1).last_modified);
        assertEquals(new File(root, "Movies").getPath(), folders.get(1).folderPath);
        assertEquals(String.valueOf(new File(root, "Movies").getPath().toLowerCase().hashCode()), folders.get(1).bucket_id);
        assertFolder(folders.get(2), ".Secret", "1");
        assertNull(folders.get(2).bucket_id);
    }

    @Test
    public void reloadsWhenAVideoIsDeletedFromTheMediaStore() throws Exception {
        VideoFolderLoader loader = new VideoFolderLoader(context);
        final List<List<VideoFolderinfo>> results = new ArrayList<>();
        loader.registerListener(0, new Loader.OnLoadCompleteListener<List<VideoFolderinfo>>() {
            @Override
            public void onLoadComplete(Loader<List<VideoFolderinfo>> l, List<VideoFolderinfo> data) {
                results.add(data);
            }
        });
        loader.startLoading();
        assertEquals("1", await(results, 1).get(0).fileCount);

        File camera = new File(root, "Camera/c.mp4");
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{camera.getAbsolutePath()}, null);
        c.moveToFirst();
        MediaFileUtils.deleteVideo(context, c.getLong(0));
        c.close();

        List<VideoFolderinfo> reloaded = await(results, 2);
        assertEquals(2, reloaded.size());
        assertFolder(reloaded.get(0), "Movies", "2");
        assertFalse(camera.exists());
        loader.reset();
    }

    private static void assertFolder(VideoFolderinfo folder, String name, String count) {
        assertEquals(name, folder.folderName);
        assertEquals(count, folder.fileCount);
    }

    /** Lets the loader's background load finish and deliver on the main looper. */
    private static List<VideoFolderinfo> await(List<List<VideoFolderinfo>> results, int count) throws InterruptedException {
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(count - 1);
    }

    private static void write(File file, long modified) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(modified);
    }
}
