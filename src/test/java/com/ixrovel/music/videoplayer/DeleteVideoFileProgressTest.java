/*
 * Runs DeleteVideoFileProgress on a dot folder given only by its PATH extra and checks both the
 * files it removes and the result it returns. The test waits for a MaterialDialog to appear, lets
 * two seconds of main-looper time pass so the deletion can finish, then presses the positive
 * button to produce the result intent.
 */
package com.ixrovel.music.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Deleting a folder without a bucket id (statuses, hidden): its videos go, the folder row's position comes back. */
@RunWith(RobolectricTestRunner.class)
public class DeleteVideoFileProgressTest {

    @Test
    public void deletesTheFolderVideosAndReturnsThePosition() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), ".hidden");
        folder.mkdirs();
        // note.txt is not a video and must survive; the two videos account for the expected
        // progress of 2.
        for (String name : new String[]{"a.mp4", "b.mkv", "note.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(1);
            }
        }
        // POS is passed through untouched: the 3 sent here must come back in the result intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteVideoFileProgress.class)
                .putExtra("PATH", folder.getPath()).putExtra("POS", 3);
        ActivityController<DeleteVideoFileProgress> controller = Robolectric.buildActivity(DeleteVideoFileProgress.class, intent).setup();

        MaterialDialog dialog = null;
        // Polls up to 200 times at 20 ms until the latest dialog is a MaterialDialog; dialogs of
        // any other type are ignored.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof MaterialDialog) {
                dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            }
        }
        // Advances the main looper's clock by two seconds so delayed steps of the deletion run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(2, dialog.getCurrentProgress());
        assertFalse(new File(folder, "a.mp4").exists() || new File(folder, "b.mkv").exists());
        assertTrue(new File(folder, "note.txt").exists());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The result is set only when the positive button is pressed, so the click must come
        // first.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(3, shadowOf(controller.get()).getResultIntent().getIntExtra("POS", -1));
    }
}
