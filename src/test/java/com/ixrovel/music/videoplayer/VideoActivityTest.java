/*
 * Opens VideoActivity on the Movies folder found by VideoFolderLoader and exercises
 * VideoListFragment's rows through the VideoScreens helpers. setUp writes three videos with rising
 * modification times, indexes them with MediaStoreStandIn.install, builds the open intent from the
 * first folder's path, name and bucket_id, and waits for three rows. Each test then drives the row
 * popup, the search callback or the list toggle, and reads the effect back from the rows, the disk
 * and PreferenceUtils. Preferences written in one step are read again later in the same test, so
 * the order of steps within a test matters.
 */
package com.ixrovel.music.videoplayer;

import static com.ixrovel.music.fragments.VideoScreens.clickPopupItem;
import static com.ixrovel.music.fragments.VideoScreens.rows;
import static com.ixrovel.music.fragments.VideoScreens.texts;
import static com.ixrovel.music.fragments.VideoScreens.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.devicehost.media.MediaStoreStandIn;
import com.ixrovel.music.fragments.VideoListFragment;
import com.ixrovel.music.video.VideoFolderLoader;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.velvodor.fenster.model.VideoFolderinfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** A folder opened in VideoActivity: the row popup (delete, details, share), search and the list/grid toggle. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private final File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
    private VideoActivity activity;
    private VideoListFragment fragment;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Modification times rise from alpha to gamma, in the same order the rows are expected to
        // show.
        video(movies, "alpha.mp4", 10).setLastModified(1_000_000_000_000L);
        video(movies, "beta.mp4", 20).setLastModified(1_000_000_100_000L);
        video(movies, "gamma.mp4", 30).setLastModified(1_000_000_200_000L);
        MediaStoreStandIn.install(app, Environment.getExternalStorageDirectory());
        // Only Movies holds videos, so the first folder returned is Movies.
        VideoFolderinfo folder = new VideoFolderLoader(app).loadFolders().get(0);
        Intent open = new Intent(app, VideoActivity.class).putExtra("Path", folder.folderPath)
                .putExtra("Title", folder.folderName).putExtra("bucket_id", folder.bucket_id);
        activity = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment = (VideoListFragment) shown;
        rows(fragment.getView(), R.id.list, 3);
    }

    private RecyclerView list(int count) throws InterruptedException {
        return rows(fragment.getView(), R.id.list, count);
    }

    private void popup(int row, int itemId) {
        ((RecyclerView) fragment.getView().findViewById(R.id.list)).getChildAt(row).findViewById(R.id.menu_button).performClick();
        clickPopupItem(itemId);
    }

    @Test
    public void popupDeleteAsksUntilDontShowAgainIsTicked() throws Exception {
        assertEquals(Arrays.asList("alpha.mp4", "beta.mp4", "gamma.mp4"), texts(list(3), R.id.title));
        popup(0, R.id.action_delete);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Ticking the prompt box before confirming is what stores DELETE_DIALOG_NOT_SHOW as false.
        confirm.setPromptCheckBoxChecked(true);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(movies, "alpha.mp4").exists());
        assertEquals(Arrays.asList("beta.mp4", "gamma.mp4"), texts(list(2), R.id.title));
        // Read with a default of true, so false can only come from a stored value.
        assertFalse(PreferenceUtils.getBooleanWithDefault(activity, "DELETE_DIALOG_NOT_SHOW", true));

        popup(0, R.id.action_delete);
        // The latest dialog is still the first one, so no new confirm appeared and beta.mp4 was
        // deleted at once.
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertFalse(new File(movies, "beta.mp4").exists());
        assertEquals(Arrays.asList("gamma.mp4"), texts(list(1), R.id.title));
    }

    @Test
    public void popupDetailsAndShareThroughTheFileProvider() throws Exception {
        popup(1, R.id.action_detail);
        RecyclerView info = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's list is measured and laid out by hand so that its child rows exist.
        info.measure(1000, 1000);
        info.layout(0, 0, 1000, 1000);
        assertEquals("beta.mp4", ((TextView) info.getChildAt(0).findViewById(R.id.value_text)).getText().toString());
        // Child 0 holds the file name and child 3 the full path.
        assertEquals(new File(movies, "beta.mp4").getPath(), ((TextView) info.getChildAt(3).findViewById(R.id.value_text)).getText().toString());
        ((Dialog) ShadowDialog.getLatestDialog()).dismiss();

        popup(1, R.id.action_share);
        // The share intent arrives wrapped in the EXTRA_INTENT of the started chooser.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content URI under the app's provider authority rather than a file URI,
        // and the read grant flag lets the receiving app open it.
        assertEquals("com.ixrovel.music.videoplayer.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Movies/beta.mp4"));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void searchFiltersByNameAndTheGridToggleIsSaved() throws Exception {
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        // BET matches beta.mp4, so filtering ignores case.
        fragment.onQueryTextChange("BET");
        assertEquals(Arrays.asList("beta.mp4"), texts(list(1), R.id.title));
        // An empty query brings back all three rows.
        fragment.onQueryTextChange("");
        assertEquals(3, list(3).getChildCount());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_list));
        // The first toggle switches to a 2-column grid and saves 2; the second goes back to a
        // non-grid layout and saves 1.
        assertEquals(2, ((GridLayoutManager) list(3).getLayoutManager()).getSpanCount());
        assertEquals(2, PreferenceUtils.getInt(activity, "LIST_COLUMN_COUNT"));
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_list));
        assertFalse(list(3).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, PreferenceUtils.getInt(activity, "LIST_COLUMN_COUNT"));
    }
}
