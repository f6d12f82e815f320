package com.ixrovel.music.fragments;

import static com.ixrovel.music.fragments.VideoScreens.await;
import static com.ixrovel.music.fragments.VideoScreens.clickPopupItem;
import static com.ixrovel.music.fragments.VideoScreens.rows;
import static com.ixrovel.music.fragments.VideoScreens.texts;
import static com.ixrovel.music.fragments.VideoScreens.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.devicehost.media.MediaStoreStandIn;
import com.ixrovel.music.hamburger.BaseActivity;
import com.ixrovel.music.videoplayer.DeleteVideoFileProgress;
import com.ixrovel.music.videoplayer.R;
import com.ixrovel.music.videoplayer.VideoActivity;
import com.ixrovel.music.ytube.YTubeDataActivity;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.helper.FensterHelper;
import com.velvodor.fenster.model.RootHelper;
import com.velvodor.fenster.model.VideoFileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The video folders home in BaseActivity: rows, opening a folder, the recently played header, refresh, folder delete and info, leaving. */
@RunWith(RobolectricTestRunner.class)
public class VideoFolderFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Holds a.mp4 and b.mkv after start(). Other tests add or delete files here.
     */
    private final File movies = new File(root, "Movies");

    @Before
    public void setUp() {
        // Storage read and write are granted so the folders can load and the delete test can
        // remove files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.setLastPlayedVideo(null);
    }

    @After
    public void tearDown() {
        MyApplication.setLastPlayedVideo(null);
    }

    private BaseActivity start() throws Exception {
        video(movies, "a.mp4", 3).setLastModified(1_000_000_000_000L);
        video(movies, "b.mkv", 3).setLastModified(1_000_000_100_000L);
        // Camera's video has the latest modified time of the three.
        video(new File(root, "Camera"), "c.mp4", 3).setLastModified(1_500_000_000_000L);
        // Installed after the files are written. The refresh test installs again after adding a
        // file so that the new video is seen.
        MediaStoreStandIn.install(app, root);
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private static View folders(BaseActivity activity) {
        // The fragment in the container holds the folder list.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void foldersShowCountsAndHiddenOnesAndATapOpensTheFolderVideos() throws Exception {
        // Dot-prefixed folders are still listed, which gives four rows with the two from start().
        video(new File(root, "WhatsApp/Media/.Statuses"), "s.mp4", 3);
        video(new File(root, "Private/.secret"), "h.mp4", 3);
        BaseActivity activity = start();
        RecyclerView list = rows(folders(activity), R.id.list, 4);

        assertEquals(Arrays.asList("Camera", "Movies", ".Statuses", ".secret"), texts(list, R.id.video_file_name));
        // Movies counts two videos, a.mp4 and b.mkv. Each other folder has one.
        assertEquals(Arrays.asList("1 Video(s)", "2 Video(s)", "1 Video(s)", "1 Video(s)"), texts(list, R.id.video_file_count));
        // Showing the folders records "FOLDER" under the "HOME" preference.
        assertEquals("FOLDER", PreferenceUtils.getString(activity, "HOME"));

        // Row 1 is Movies. Its bucket id is passed to the folder screen.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(open.getStringExtra("bucket_id"));
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        assertEquals("Movies", videos.getSupportActionBar().getTitle());
        // Both Movies videos must be listed, in any order.
        List<String> names = texts(rows(videos.findViewById(R.id.container), R.id.list, 2), R.id.title);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("a.mp4", "b.mkv")));
    }

    @Test
    public void emptyStateOffersTrendingAndRefreshShowsNewFolders() throws Exception {
        MediaStoreStandIn.install(app, root);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final View view = folders(activity);
        // Loading finishes later, so the test waits for the empty view to appear.
        await(() -> view.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.list).getVisibility());
        view.findViewById(R.id.trending_button).performClick();
        assertEquals(YTubeDataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        video(movies, "a.mp4", 3);
        MediaStoreStandIn.install(app, root);
        activity.getSupportFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Movies"), texts(rows(view, R.id.list, 1), R.id.video_file_name));
        assertEquals(View.GONE, view.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void recentlyPlayedHeaderResumesTheSavedQueueAndFolderRowsSitBelowIt() throws Exception {
        BaseActivity activity = start();
        // Two folder rows while no queue is saved.
        rows(folders(activity), R.id.list, 2);
        List<VideoFileInfo> queue = RootHelper.getVideoFilesListFromFolder(movies.getPath(), 1, true, false, false);
        // Saves the Movies queue with position 1 and 5000 as the value that is later sent as
        // "DURATION".
        FensterHelper.saveLastPlayed(queue, 1, 5000L);

        // Saving the queue adds a header row, so the list grows to three.
        RecyclerView list = rows(folders(activity), R.id.list, 3);
        View header = list.getChildAt(0);
        assertEquals(queue.get(1).file_name, ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("2 video(s) in queue", ((TextView) header.findViewById(R.id.queue_size)).getText().toString());
        // The header takes position 0, so Camera moves down to 1.
        assertEquals("Camera", texts(list, R.id.video_file_name).get(1));

        header.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the saved position and duration.
        assertEquals(1, play.getIntExtra("POS", -1));
        assertEquals(5000L, play.getLongExtra("DURATION", -1));
        // The saved queue is also placed in ExoPlayerDataHolder for the player.
        assertEquals(queue.get(1).file_path, ExoPlayerDataHolder.getVideoList().get(1).file_path);

        final List<Integer> removedRows = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                // Only the start of each removed range is recorded.
                removedRows.add(start);
            }
        });
        // A result for request code 2000 with "POS" 0 must report exactly one removed range,
        // starting at position 1, just below the header.
        activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .onActivityResult(2000, Activity.RESULT_OK, new Intent().putExtra("POS", 0));
        assertEquals(Arrays.asList(1), removedRows);
    }

    @Test
    public void folderInfoAndDeletingABucketRemovesItsVideosAndRow() throws Exception {
        BaseActivity activity = start();
        // Camera and Movies. Row 1 is Movies.
        RecyclerView list = rows(folders(activity), R.id.list, 2);

        list.getChildAt(1).findViewById(R.id.folder_menu_button).performClick();
        clickPopupItem(R.id.action_info);
        RecyclerView info = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's list is measured and laid out by hand so that getChildAt returns its rows.
        info.measure(1000, 1000);
        info.layout(0, 0, 1000, 1000);
        // The first info row gives the folder name, and the third gives its path.
        assertEquals("Movies", ((TextView) info.getChildAt(0).findViewById(R.id.value_text)).getText().toString());
        assertEquals(movies.getPath(), ((TextView) info.getChildAt(2).findViewById(R.id.value_text)).getText().toString());

        list.getChildAt(1).findViewById(R.id.folder_menu_button).performClick();
        clickPopupItem(R.id.action_delete);
        // The folders reload with fewer rows while the dialog is open: the chosen folder is still the one deleted.
        VideoFolderFragment fragment = (VideoFolderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // subList(0, 1) keeps only Camera, so position 1, where Movies was, no longer exists in
        // the list.
        fragment.showFolders(null, fragment.folders.subList(0, 1));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming starts the progress screen with the deleted folder's path and bucket id.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeleteVideoFileProgress.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(movies.getPath(), request.intent.getStringExtra("PATH"));
        assertNotNull(request.intent.getStringExtra("BUCKET_ID"));

        ActivityController<DeleteVideoFileProgress> delete = Robolectric.buildActivity(DeleteVideoFileProgress.class, request.intent).setup();
        // Deletion happens after the progress screen starts, so the test waits for both Movies
        // files to disappear.
        await(() -> !new File(movies, "a.mp4").exists() && !new File(movies, "b.mkv").exists());
        assertFalse(new File(movies, "a.mp4").exists() || new File(movies, "b.mkv").exists());
        // Camera's video is untouched.
        assertTrue(new File(root, "Camera/c.mp4").exists());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button of the progress screen's dialog sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(delete.get()).getResultCode());

        // Returning the result to the home leaves only the Camera row.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(delete.get()).getResultIntent());
        assertEquals(Arrays.asList("Camera"), texts(rows(folders(activity), R.id.list, 1), R.id.video_file_name));
    }

    @Test
    public void leavingWithBackUnregistersTheHeaderReceiver() throws Exception {
        MediaStoreStandIn.install(app, root);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        Intent update = new Intent("com.videoplayer.rox.updateheader");
        // The home registers a receiver for the header update action while it is open.
        assertTrue(shadowOf(app).hasReceiverForIntent(update));
        controller.get().finish();
        // After finish and pause, no receiver for that action remains.
        controller.pause();
        assertFalse(shadowOf(app).hasReceiverForIntent(update));
    }
}
