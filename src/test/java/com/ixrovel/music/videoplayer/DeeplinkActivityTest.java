/*
 * Tests DeeplinkActivity with ACTION_VIEW intents for a file URI, checking which activity it
 * starts and the list it hands over. For a file that exists, the list comes through the static
 * ExoPlayerDataHolder and the start index through the POS extra. For a missing file, the single
 * entry comes through the IDLIST extra and the activity finishes. Both tests grant the two storage
 * permissions before building the activity.
 */
package com.ixrovel.music.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A video opened from another app plays with its folder as the list, starting at that file; a file missing on disk plays alone. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkActivityTest {

    @Test
    public void playsTheFolderFromTheOpenedFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        File opened = null;
        // opened ends as c.mp4, the last of three files written, so the opened file is not simply
        // the first one in the folder.
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            opened = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(opened)) {
                out.write(1);
            }
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(opened), "video/mp4");
        ActivityController<DeeplinkActivity> controller = Robolectric.buildActivity(DeeplinkActivity.class, view).setup();

        Intent started = null;
        // Polls up to 200 times at 20 ms, about four seconds, idling the main looper each round;
        // if nothing starts, started stays null and the next assertion fails.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(controller.get()).getNextStartedActivity();
        }

        assertEquals(ExoVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        List<?> list = ExoPlayerDataHolder.getVideoList();
        assertEquals(3, list.size());
        // Looks the opened file up at the POS index instead of assuming its place in the folder
        // list.
        int pos = started.getIntExtra("POS", -1);
        assertEquals(opened.getAbsolutePath(), ((com.velvodor.fenster.model.VideoFileInfo) list.get(pos)).file_path);
    }

    @Test
    public void aFileMissingOnDiskPlaysAloneAndTheSpinnerGoes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File missing = new File(Environment.getExternalStorageDirectory(), "Download/gone.mp4");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(missing), "video/mp4");
        DeeplinkActivity activity = Robolectric.buildActivity(DeeplinkActivity.class, view).setup().get();

        // No polling here: for a missing file the start is expected to be in place as soon as
        // setup returns.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The unchecked cast reads IDLIST as a list of VideoFileInfo; its first entry must be the
        // missing path.
        assertEquals(missing.getPath(), ((List<com.velvodor.fenster.model.VideoFileInfo>) started.getSerializableExtra("IDLIST")).get(0).file_path);
        assertTrue(activity.isFinishing());
        // The latest dialog, the spinner, must no longer be showing once the activity finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
