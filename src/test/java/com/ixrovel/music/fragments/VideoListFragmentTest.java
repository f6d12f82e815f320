/*
 * Drives a folder's video list under Robolectric, using real files rather than a fake media store.
 * setUp writes three zero-filled videos of different sizes, opens VideoActivity on that folder,
 * and waits until the list holds three rows. Each test then calls the fragment's menu, selection,
 * action-mode and search callbacks directly, as the framework would. Results are read back three
 * ways: row titles through shownTitles, the stored sort code through PreferenceUtils under
 * "VIDEO_SORT_BY", and the files left on disk.
 */
package com.ixrovel.music.fragments;

import static org.junit.Assert.assertEquals;
import static com.ixrovel.music.fragments.VideoScreens.clickPopupItem;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.music.videoplayer.R;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.music.videoplayer.VideoActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A folder's video list: the sort menu, deleting a selection made after sorting, a row menu outliving its row, refresh. */
@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {

    private File folder;
    private VideoActivity host;
    private VideoListFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Granted before the activity is built, so any storage permission check made during its
        // setup already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        folder.mkdirs();
        // Written out of both name and size order (10, 300, 100 bytes), so each sort visibly moves
        // rows. By name the order is large, medium, small; by size it is small, medium, large.
        write("small.mp4", 10);
        write("large.mp4", 300);
        write("medium.mp4", 100);
        // "Path" carries the folder the activity should list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("Path", folder.getPath());
        host = Robolectric.buildActivity(VideoActivity.class, open).setup().visible().get();
        fragment = (VideoListFragment) host.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = host.findViewById(R.id.list);
        // Loading runs on real threads, so each round sleeps 20 ms and then idles the main looper
        // to deliver posted results. It gives up after 200 rounds, about 4 s, without failing; a
        // short list then shows up in the assertions instead.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 3); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void write(String name, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(new byte[size]);
        }
    }

    /**
     * Reads the titles in adapter order. It flushes pending updates first, then measures and lays
     * out the list so each position has a view holder; a position left unlaid-out would return a
     * null holder here.
     */
    private List<String> shownTitles() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = host.findViewById(R.id.list);
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void sortMenuOrdersRowsAndSavesTheCode() {
        // Size ascending gives 10, 100, 300 bytes, that is small, medium, large, and the test
        // expects sort code 6 to be saved.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_by_file_size_asc));
        assertEquals("[small.mp4, medium.mp4, large.mp4]", shownTitles().toString());
        assertEquals(6, PreferenceUtils.getInt(host, "VIDEO_SORT_BY"));

        // Z to A by name puts small before medium before large, which here matches the size order;
        // A to Z then reverses it and saves code 5.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_name_za));
        assertEquals("[small.mp4, medium.mp4, large.mp4]", shownTitles().toString());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_name_az));
        assertEquals("[large.mp4, medium.mp4, small.mp4]", shownTitles().toString());
        assertEquals(5, PreferenceUtils.getInt(host, "VIDEO_SORT_BY"));
    }

    @Test
    public void deletingASelectionAfterSortingDeletesTheRowsShown() {
        // Size descending shows large (300), medium (100), small (10).
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_by_file_size_desc));
        assertEquals("[large.mp4, medium.mp4, small.mp4]", shownTitles().toString());
        // Opening search keeps the sorted rows as the list that clearing the query brings back.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));

        RecyclerView list = host.findViewById(R.id.list);
        // Selects row 0 of the sorted list, which is large.mp4. With the unsorted load order it
        // could be a different file.
        fragment.onViewAction(list.getChildAt(0), 0);
        // The action mode is passed as null; only the item id is used to pick the delete action.
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        // Delete asks for confirmation first, and only the positive button removes the file.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The file removed must be the one shown at row 0 after sorting, not the one at row 0 of
        // the loaded order.
        assertFalse(new File(folder, "large.mp4").exists());
        assertTrue(new File(folder, "small.mp4").exists() && new File(folder, "medium.mp4").exists());
        assertEquals("[medium.mp4, small.mp4]", shownTitles().toString());

        // Clearing the query brings back the list kept when search opened. That list must also
        // have lost the deleted row and kept the sort.
        fragment.onQueryTextChange("");
        assertEquals("[medium.mp4, small.mp4]", shownTitles().toString());

        // Tapping row 1 (small.mp4) must start the player at POS 1, and the shared player list
        // must follow the displayed order.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, shadowOf(host).getNextStartedActivity().getIntExtra("POS", -1));
        assertEquals("small.mp4", ExoPlayerDataHolder.getVideoList().get(1).file_name);
    }

    @Test
    public void rowMenuActionsAfterTheListShrankDoNothingAndRefreshShowsProgressAgain() {
        // Lays out the rows so that the holder for position 2 exists.
        shownTitles();
        RecyclerView list = host.findViewById(R.id.list);
        // Opens the row menu of the third row, then filters to "small" so the list shrinks to at
        // most one row. The menu stays open for a position that no longer exists, and its share
        // action must start nothing.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.menu_button).performClick();
        fragment.onQueryTextChange("small");
        clickPopupItem(R.id.action_share);
        assertNull(shadowOf(host).getNextStartedActivity());

        // No dialog is showing before refresh; after refresh the latest dialog, the progress
        // dialog, must be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
