/*
 * Runs the full-screen player's subtitle search from end to end, with search results served from a
 * local cache folder named through OpenSubtitlesService.FOLDER_PROPERTY. The test types a query,
 * lets runService execute the SubtitleIntentService intent the click started, and then picks a row
 * in the SubtitleListFragment. A second runService performs the download, and the test checks the
 * saved .srt beside the video and the player's current media item. It ends by showing that
 * recreating the activity drops the list fragment. The property and ExoPlayerDataHolder are
 * process-wide static state, so tearDown clears the property after each test.
 */
package com.velvodor.fenster.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.masterwok.opensubtitlesandroid.services.OpenSubtitlesService;
import com.velvodor.fenster.R;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.subtitle.SubtitleIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

/** The player's online subtitle search, answered by the stand-in's local folder. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleSearchTest {

    @After
    public void tearDown() {
        // Without this, a later test in the same JVM would still search this test's folder.
        System.clearProperty(OpenSubtitlesService.FOLDER_PROPERTY);
    }

    private static void write(File file, String text) throws IOException {
        // Creates nested folders such as eng/ and videos/ as needed; if that fails, the
        // FileOutputStream below throws instead.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs the intent the presenter started through the service's own handler, on this thread:
     * Robolectric's ResultReceiver answers on the sender's thread, where a device posts the
     * answer to the receiver's (main) handler.
     */
    private static void runService(Application app) {
        // Drains work the click posted to the main looper, so the started-service record exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call consumes one started intent, so the two calls in the test handle the search
        // and then the download in that order.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SubtitleIntentService.class.getName(), intent.getComponent().getClassName());
        SubtitleIntentService service = Robolectric.buildService(SubtitleIntentService.class, intent).create().get();
        // onHandleIntent is protected, so reflection is needed; calling it directly skips
        // IntentService's worker thread.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        // Lets results the service posted back (for example, showing a dialog) run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result list is the dialog's only RecyclerView (its layout gives it no id). */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // Depth-first search; a non-ViewGroup leaf ends the loop at once, and the first
        // RecyclerView found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void searchListsTheFolderMatchesAndTheChosenOneIsDownloadedBesideTheVideoAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File online = new File(app.getCacheDir(), "opensubtitles");
        // Three files contain the query in their names, but the list is expected to hold two rows.
        // The query "Holiday" also differs in case from these lowercase names.
        write(new File(online, "eng/holiday.trip.srt"), "1\n00:00:00,000 --> 00:00:01,000\nHello\n");
        write(new File(online, "eng/holiday.srt"), "1\n00:00:00,000 --> 00:00:01,000\nHi\n");
        write(new File(online, "fre/holiday.srt"), "1\n00:00:00,000 --> 00:00:01,000\nSalut\n");
        System.setProperty(OpenSubtitlesService.FOLDER_PROPERTY, online.getPath());
        VideoFileInfo video = new VideoFileInfo();
        // The video lives in videos/, and the download is expected at videos/holiday.srt: the
        // video's base name plus .srt, not the chosen file's name holiday.trip.srt.
        video.file_name = "holiday.mp4";
        video.file_path = new File(app.getCacheDir(), "videos/holiday.mp4").getPath();
        write(new File(video.file_path), "");
        // POS 0 in the activity intent selects this single entry of the shared static list.
        ExoPlayerDataHolder.setVideoList(Collections.singletonList(video));

        ActivityController<ExoVideoPlayerActivity> controller = Robolectric.buildActivity(ExoVideoPlayerActivity.class,
                new Intent(app, ExoVideoPlayerActivity.class).putExtra("POS", 0).putExtra("DURATION", 0)).setup();
        ExoVideoPlayerActivity activity = controller.get();
        // The player is captured now so the later media-item check is made on this same instance.
        SimpleExoPlayer player = ((CustomExoPlayerController) activity.findViewById(R.id.player_controller)).getMediaPlayer();
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_subtitle_search));
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_search_subtitle)).setText("Holiday");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runService(app);

        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SubtitleListFragment");
        AlertDialog listDialog = (AlertDialog) list.getDialog();
        RecyclerView rows = findList(listDialog.getWindow().getDecorView());
        // Only two of the three files become rows; adapter position 1, the second row, is expected
        // to be the eng file holiday.trip.srt.
        assertEquals(2, rows.getAdapter().getItemCount());
        RadioButton second = (RadioButton) rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("holiday.trip.srt", second.getText().toString());
        second.performClick();
        // Confirming the selection starts the download intent that the next runService executes.
        listDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runService(app);

        File downloaded = new File(app.getCacheDir(), "videos/holiday.srt");
        try (Scanner scanner = new Scanner(downloaded, "UTF-8")) {
            // The "\A" delimiter reads the whole file as one token. "Hello" exists only in
            // eng/holiday.trip.srt ("Hi" is in eng/holiday.srt), so this proves the chosen row was
            // the one downloaded.
            assertTrue(scanner.useDelimiter("\\A").next().contains("Hello"));
        }
        MediaItem item = player.getCurrentMediaItem();
        // The first subtitle configuration of the current item must point at the downloaded file's
        // path.
        assertEquals(downloaded.getPath(), item.playbackProperties.subtitles.get(0).uri.getPath());

        // a result list the system recreates has lost its results and listener: it closes
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_subtitle_search));
        search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_search_subtitle)).setText("Holiday");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Repeats the search only so that a result list is showing before the recreate.
        runService(app);
        controller.recreate();
        // Runs any dismissal the recreated fragment posts before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Queries the new activity instance, because recreate replaces the one the test held.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("SubtitleListFragment"));
        controller.pause().stop().destroy();
    }
}
