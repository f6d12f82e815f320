/*
 * Drives DitinctVideoActivity with FILTER 0 over external storage holding three copies of one
 * video and one other file, using the VideoScreens helpers to make files, wait for rows, read row
 * texts and pick popup entries. The first test checks the title, the single group row and its
 * count, playing a row, and deleting from the row menu and from the toolbar with keep one ticked.
 * The second checks that search filters the rows, and that after the query is cleared, delete all
 * with keep one unticked removes the copies but not the file that was never listed.
 */
package com.ixrovel.music.distinct;

import static com.ixrovel.music.fragments.VideoScreens.clickPopupItem;
import static com.ixrovel.music.fragments.VideoScreens.rows;
import static com.ixrovel.music.fragments.VideoScreens.texts;
import static com.ixrovel.music.fragments.VideoScreens.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.music.videoplayer.R;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Duplicate videos over the whole storage (DitinctVideoActivity FILTER 0): one row per group, "keep one" deletes the other copies and never the last one. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateVideoFragmentTest {

    @Test
    public void findsACopyGroupAndKeepOneLeavesASingleFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        // The copies differ in folder, name and extension, one sitting in the hidden .private
        // folder, yet all three form one group; video gets 100 for each copy and 50 for the other
        // file.
        File[] copies = {video(new File(root, "Movies"), "trip.mp4", 100), video(new File(root, "Backup"), "trip (1).mp4", 100),
                video(new File(root, ".private"), "trip.mkv", 100)};
        File single = video(new File(root, "Movies"), "other.mp4", 50);
        Intent open = new Intent(app, DitinctVideoActivity.class).putExtra("Path", root.getPath())
                .putExtra("FILTER", 0).putExtra("Title", "Duplicate Video(s)");
        DitinctVideoActivity activity = Robolectric.buildActivity(DitinctVideoActivity.class, open).setup().get();
        assertEquals("Duplicate Video(s)", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        RecyclerView list = rows(activity.findViewById(R.id.container), R.id.list, 1);
        // A positive height shows the thumbnail was sized for the row.
        assertTrue(list.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().height > 0);
        assertEquals(Arrays.asList("3 File(s)"), texts(list, R.id.textCount));
        // Tapping the group row starts the player and hands it a one-item list through
        // ExoPlayerDataHolder.
        list.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, ExoPlayerDataHolder.getVideoList().size());

        list.getChildAt(0).findViewById(R.id.menu_overflow).performClick();
        // Row menu delete with keep one ticked removes two of the three copies and leaves
        // other.mp4 untouched.
        clickPopupItem(R.id.action_delete);
        confirmKeepingOne();
        assertEquals(1, existing(copies));
        assertTrue(single.exists());
        // The list is rebuilt after deleting, and the group row now counts 1 File(s).
        assertEquals(Arrays.asList("1 File(s)"), texts(rows(activity.findViewById(R.id.container), R.id.list, 1), R.id.textCount));

        // Deleting again from the toolbar with keep one ticked spares the last copy, so one file
        // remains.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        confirmKeepingOne();
        assertEquals(1, existing(copies));
    }

    @Test
    public void aClearedSearchShowsOnlyDuplicatesSoDeleteAllSparesASingleFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        File[] copies = {video(new File(root, "Movies"), "clip.mp4", 100), video(new File(root, "Backup"), "clip.mp4", 100)};
        File single = video(new File(root, "Movies"), "other.mp4", 50);
        Intent open = new Intent(app, DitinctVideoActivity.class).putExtra("Path", root.getPath()).putExtra("FILTER", 0);
        DitinctVideoActivity activity = Robolectric.buildActivity(DitinctVideoActivity.class, open).setup().get();
        RecyclerView list = rows(activity.findViewById(R.id.container), R.id.list, 1);
        DuplicateVideoFragment fragment = (DuplicateVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);

        // Searching other leaves no rows, since that file forms no group; clearing the query
        // brings the one group row back.
        fragment.onQueryTextChange("other");
        assertEquals(0, list.getAdapter().getItemCount());
        fragment.onQueryTextChange("");
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With keep one unticked, the toolbar delete removes every file of the listed group: both
        // copies go, and other.mp4, never listed, stays.
        confirm.setPromptCheckBoxChecked(false);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, existing(copies));
        assertTrue(single.exists());
    }

    /** Accepts the delete dialog showing now, whose "keep one" box starts ticked. */
    private static void confirmKeepingOne() {
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // This checks the box's starting state, so a change to that default fails here.
        assertTrue(confirm.isPromptCheckBoxChecked());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Counts the files still on disk, e.g. 1 after keep one leaves one copy of three.
     */
    private static int existing(File[] files) {
        int count = 0;
        for (File file : files) {
            count += file.exists() ? 1 : 0;
        }
        return count;
    }
}
