/*
 * Writes two three-byte videos under external storage, one in "Movies" and one in the dot-prefixed
 * "Private/.secret". It installs MediaStoreStandIn over that root and opens the storage screen
 * through drawer row 7. Each storage row is tapped and its started intent checked. The last of
 * these, for hidden videos, is used to build HiddenFileActivity, whose list must hold only the
 * file from the dot folder. Tapping that row must start the player, with POS pointing at the
 * file's path in ExoPlayerDataHolder's shared list.
 */
package com.ixrovel.music.storage;

import static com.ixrovel.music.fragments.VideoScreens.rows;
import static com.ixrovel.music.fragments.VideoScreens.video;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.devicehost.media.MediaStoreStandIn;
import com.ixrovel.music.distinct.DitinctVideoActivity;
import com.ixrovel.music.hamburger.BaseActivity;
import com.ixrovel.music.videoplayer.HiddenFileActivity;
import com.ixrovel.music.videoplayer.R;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The storage overview (drawer "Filter Duplicate"): its rows open duplicates and hidden files by type; hidden videos play. */
@RunWith(RobolectricTestRunner.class)
public class StorageFragmentTest {

    @Test
    public void rowsOpenTheirScreensAndAHiddenVideoPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        video(new File(root, "Movies"), "shown.mp4", 3);
        File hidden = video(new File(root, "Private/.secret"), "hidden.mp4", 3);
        // Installed after both files exist and before the activity is built.
        MediaStoreStandIn.install(app, root);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.drawerLV);
        // Row 7 of the full drawer is the storage section, the same row drawerRowsOpenTheirScreens
        // maps to StorageFragment.
        drawer.performItemClick(drawer.getAdapter().getView(7, null, drawer), 7, 7);
        // 400 ms of looper time lets the fragment switch complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(StorageFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());

        activity.findViewById(R.id.relativelayoutduplicatevideo).performClick();
        Intent duplicates = shadowOf(activity).getNextStartedActivity();
        assertEquals(DitinctVideoActivity.class.getName(), duplicates.getComponent().getClassName());
        assertEquals(0, duplicates.getIntExtra("FILTER", -1));
        assertEquals("Duplicate Video(s)", duplicates.getStringExtra("Title"));
        int[] rows = {R.id.relative_hidden_image, R.id.relative_hidden_audio, R.id.relative_hidden_video};
        String[] titles = {"Hidden photos", "Hidden audio", "Hidden videos"};
        // TYPE codes do not follow row order: photos 0, audio 2, videos 1.
        int[] types = {0, 2, 1};
        // After the loop this holds the intent of the last row, hidden videos, which is reused
        // below.
        Intent hiddenVideos = null;
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            hiddenVideos = shadowOf(activity).getNextStartedActivity();
            assertEquals(HiddenFileActivity.class.getName(), hiddenVideos.getComponent().getClassName());
            assertEquals(titles[i], hiddenVideos.getStringExtra("TITLE_NAME"));
            assertEquals(types[i], hiddenVideos.getIntExtra("TYPE", -1));
        }

        HiddenFileActivity hiddenScreen = Robolectric.buildActivity(HiddenFileActivity.class, hiddenVideos).setup().get();
        assertEquals("Hidden videos", hiddenScreen.getSupportActionBar().getTitle());
        // Waits until the list shows exactly one row; shown.mp4 in "Movies" must not appear.
        RecyclerView list = rows(hiddenScreen.findViewById(R.id.content), R.id.list, 1);
        list.getChildAt(0).performClick();
        Intent play = shadowOf(hiddenScreen).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // POS is an index into the shared player list, and the entry it selects must be the hidden
        // file's path.
        assertEquals(hidden.getPath(), ExoPlayerDataHolder.getVideoList().get(play.getIntExtra("POS", -1)).file_path);
    }
}
