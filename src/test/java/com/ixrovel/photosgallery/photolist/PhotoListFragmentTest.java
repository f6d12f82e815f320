/*
 * Checks the all-photos timeline through Host and the duplicate finder through
 * DitinctVideoActivity. Host records when a support ActionMode starts and finishes, so
 * selectionBar shows whether selection is active. One test checks that leaving the screen ends
 * selection. Another builds two groups of byte-identical copies plus a unique photo and counts the
 * rows. The last selects a photo, scrolls it out of view, ends selection, then deletes a different
 * selection and checks that the first photo survives.
 */
package com.ixrovel.photosgallery.photolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixrovel.music.distinct.DitinctVideoActivity;
import com.ixrovel.photosgallery.Photos;
import com.ixrovel.photosgallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * All-photos timeline: photos of every folder under their date section. Duplicate finder: copies of one photo
 * are grouped under the first one's name; unique photos are left out.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoListFragmentTest {

    /** Hosts the timeline the way BaseActivity's Photos row does. */
    public static class Host extends AppCompatActivity implements PhotoListFragment.OnPhotoListInteractionListener {
        /**
         * Non-null only while a support ActionMode is running.
         */
        ActionMode selectionBar;

        @Override
        public void onSupportActionModeStarted(ActionMode mode) {
            selectionBar = mode;
        }

        @Override
        public void onSupportActionModeFinished(ActionMode mode) {
            selectionBar = null;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PhotoListFragment.newInstance(3, null, false)).commit();
        }
    }

    @Test
    public void timelineListsPhotosOfAllFoldersUnderTheirDateAndLeavingEndsSelection() throws Exception {
        long now = System.currentTimeMillis();
        Photos.jpeg("DCIM/Camera/a.jpg", 40, 30, Color.RED, now);
        Photos.jpeg("Pictures/Trips/b.jpg", 40, 30, Color.BLUE, now - 1000);
        Photos.scan();

        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
        final Host host = screen.get();
        final RecyclerView list = host.findViewById(R.id.list);
        // Three rows: one Today header over both photos, though they sit in different folders.
        Photos.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && list.findViewHolderForAdapterPosition(2) != null);

        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sectionTextView);
        assertEquals("Today ", title.getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertNotNull(host.selectionBar);
        // Pausing and resuming ends the action mode, which clears selectionBar through
        // onSupportActionModeFinished.
        screen.pause().resume();
        assertNull(host.selectionBar);
    }

    @Test
    public void groupsCopiesOfAPhoto() throws Exception {
        long now = System.currentTimeMillis();
        File original = Photos.jpeg("DCIM/Camera/a.jpg", 40, 30, Color.RED, now);
        File copy = new File(Photos.root(), "Download/a-copy.jpg");
        copy.getParentFile().mkdirs();
        // The copy has the same bytes under another name and folder, and is a second older.
        Files.copy(original.toPath(), copy.toPath());
        copy.setLastModified(now - 1000);
        Photos.jpeg("DCIM/Camera/other.jpg", 60, 30, Color.BLUE, now - 2000);
        // Another photo named a.jpg, in another folder, with a copy of its own.
        File second = Photos.jpeg("Pictures/Trips/a.jpg", 50, 30, Color.GREEN, now - 3000);
        File secondCopy = new File(Photos.root(), "Download/a-2.jpg");
        // Pictures/Trips/a.jpg is a different image (50 x 30, another colour) and gets its own
        // copy, a second group.
        Files.copy(second.toPath(), secondCopy.toPath());
        secondCopy.setLastModified(now - 4000);
        Photos.scan();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DitinctVideoActivity.class).putExtra("Title", "Photos").putExtra("FILTER", 1);
        final DitinctVideoActivity host = Robolectric.buildActivity(DitinctVideoActivity.class, intent).setup().get();
        final RecyclerView list = host.findViewById(R.id.list);
        // Only the first bound row is awaited; the count is checked once it appears.
        Photos.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);

        // Two groups, each a header plus two photos, make 6; other.jpg has no copy and is left
        // out.
        assertEquals(6, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sectionTextView);
        // The first group is headed by the first photo's file name, a.jpg.
        assertEquals("a.jpg", title.getText().toString());
    }

    @Test
    public void endingSelectionAlsoClearsPhotosScrolledOutOfView() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 24; i++) {
            // Twenty-four photos one second apart share the Today section.
            Photos.jpeg("DCIM/Camera/p" + i + ".jpg", 40, 30, Color.RED, now - i * 1000);
        }
        // 1000L * 86400 * 400 is 34,560,000,000 ms, about 400 days back, giving a second section.
        File old = Photos.jpeg("DCIM/Camera/old.jpg", 40, 30, Color.BLUE, now - 1000L * 86400 * 400);
        Photos.scan();

        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        final RecyclerView list = host.findViewById(R.id.list);
        // 27 rows: Today header, 24 photos, the older header, and old.jpg at position 26.
        Photos.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 27);
        list.scrollToPosition(26);
        Photos.waitFor(() -> list.findViewHolderForAdapterPosition(26) != null);
        // Selects old.jpg, then scrolls back so its row is no longer bound when selection ends.
        list.findViewHolderForAdapterPosition(26).itemView.performLongClick();
        list.scrollToPosition(0);
        Photos.waitFor(() -> list.findViewHolderForAdapterPosition(26) == null && list.findViewHolderForAdapterPosition(1) != null);
        // Ending the action mode must clear old.jpg's selection even though its row is off screen.
        host.selectionBar.finish();

        Photos.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // A new selection holding only p0.jpg at position 1 is deleted; old.jpg must survive,
        // since its earlier selection was cleared.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        PhotoListFragment fragment = (PhotoListFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        Photos.waitFor(() -> "File(s) have been deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(old.exists());
    }
}
