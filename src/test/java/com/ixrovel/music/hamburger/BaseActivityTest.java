/*
 * Builds BaseActivity with storage permissions granted and a MediaStoreStandIn installed. Time is
 * advanced through idle, which moves the Robolectric looper clock so delayed posts within that
 * span run. Tests tap drawer rows or bottom tabs, then check either the fragment in R.id.container
 * (shown) or the next started activity (nextStarted). One test rebuilds the activity with the
 * remote-config default "trending_max_result" set to -1 and restores the old default afterwards.
 * tearDown clears the static MusicUtils.playbackService.
 */
package com.ixrovel.music.hamburger;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.devicehost.media.MediaStoreStandIn;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixrovel.music.hamburger.adapter.DrawerAdapter;
import com.ixrovel.music.LanguageSettingsScreen;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.TestAudioStore;
import com.ixrovel.music.folder.FolderListFragment;
import com.ixrovel.music.fragments.VideoFolderFragment;
import com.ixrovel.music.fragments.VideoListFragment;
import com.ixrovel.music.fragments.LibraryTabFragment;
import com.ixrovel.music.legalpolicy.LegalPolicyActivity;
import com.ixrovel.music.storage.StorageFragment;
import com.ixrovel.music.videoplayer.R;
import com.ixrovel.music.ytube.YTubeDataActivity;
import com.ixrovel.photosgallery.photolist.AlbumFragment;
import com.ixrovel.photosgallery.photolist.PhotoListFragment;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.themelibrary.ThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private BaseActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Installed before the activity is built, so it is in place from the first lifecycle call.
        MediaStoreStandIn.install(app, null);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // 400 ms of looper time lets delayed startup work run before any test looks at the screen.
        idle(400);
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        assertEquals(VideoFolderFragment.class, shown());
        // Indexed by row - 1. Row 2 holds null because it starts an activity rather than showing a
        // fragment.
        Class<?>[] sections = {VideoListFragment.class, null, LibraryTabFragment.class, FolderListFragment.class,
                AlbumFragment.class, PhotoListFragment.class, StorageFragment.class};
        for (int row = 1; row <= 7; row++) {
            tapRow(row);
            if (row == 2) {
                assertEquals(YTubeDataActivity.class.getName(), nextStarted().getComponent().getClassName());
            } else {
                assertEquals("row " + row, sections[row - 1], shown());
            }
        }
        tapRow(0);
        assertEquals(VideoFolderFragment.class, shown());

        // Row 8 is not tapped. Rows 9 to 12 start other activities, so the container is not
        // checked after them.
        tapRow(9);
        assertEquals(ThemeActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapRow(10);
        // Sharing goes through a chooser; the ACTION_SEND intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent chooser = nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        tapRow(11);
        assertEquals(LegalPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapRow(12);
        assertEquals(LanguageSettingsScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withTrendingHiddenRowsTabsAndChecksFollowTheirSections() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Stored as a string and restored in finally, so later tests see the old default even if
        // building the activity throws.
        String before = config.getString("trending_max_result");
        config.setDefaults(Collections.<String, Object>singletonMap("trending_max_result", -1));
        try {
            // Rebuilt after the default changed so the new activity reads -1 at startup. The
            // activity from setUp is simply replaced.
            activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
            idle(400);
        } finally {
            config.setDefaults(Collections.<String, Object>singletonMap("trending_max_result", before));
        }
        ListView list = activity.findViewById(R.id.drawerLV);
        DrawerAdapter drawer = (DrawerAdapter) list.getAdapter();
        // One row fewer than the 13 of the full drawer, so every section moves up by one; Library,
        // for example, is row 2 here and row 3 in drawerRowsOpenTheirScreens.
        assertEquals(12, drawer.getCount());
        for (int row = 0; row < 12; row++) {
            assertFalse(drawer.getDrawerItem(row).title.toLowerCase().contains("trending"));
            // Renders each row to check that binding still works after the row was removed.
            drawer.getView(row, null, list);
        }
        Class<?>[] sections = {LibraryTabFragment.class, FolderListFragment.class, AlbumFragment.class,
                PhotoListFragment.class, StorageFragment.class};
        for (int row = 2; row <= 6; row++) {
            tapRow(row);
            assertEquals("row " + row, sections[row - 2], shown());
            // Exactly one row is checked, the tapped one; all eleven others must be unchecked.
            for (int other = 0; other < 12; other++) {
                assertEquals("row " + row + " check on " + other, other == row, drawer.getDrawerItem(other).isChecked);
            }
            ImageView icon = drawer.getView(row, null, list).findViewById(android.support.v4.R.id.icon);
            // The checked row's icon must be built from a drawable whose entry name is the row's
            // normal icon name plus "_selected".
            assertEquals(entryName(drawer.getDrawerItem(row).iconRes) + "_selected", entryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        assertEquals(null, tabs.getMenu().findItem(R.id.action_trending));
        // Bottom tabs also move the drawer check: music checks row 2, and photos checks row 4
        // while unchecking row 2.
        tabs.setSelectedItemId(R.id.action_music);
        idle(400);
        assertEquals(LibraryTabFragment.class, shown());
        assertTrue(drawer.getDrawerItem(2).isChecked);
        tabs.setSelectedItemId(R.id.action_photos);
        idle(400);
        assertEquals(AlbumFragment.class, shown());
        assertTrue(drawer.getDrawerItem(4).isChecked);
        assertFalse(drawer.getDrawerItem(2).isChecked);
    }

    @Test
    public void bottomTabsOpenTheirSections() {
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.action_music);
        idle(400);
        assertEquals(LibraryTabFragment.class, shown());
        tabs.setSelectedItemId(R.id.action_photos);
        idle(400);
        assertEquals(AlbumFragment.class, shown());
        tabs.setSelectedItemId(R.id.action_video);
        idle(400);
        assertEquals(VideoFolderFragment.class, shown());
        // Trending starts YTubeDataActivity instead of showing a fragment, and the tab selection
        // must stay on video.
        tabs.setSelectedItemId(R.id.action_trending);
        idle(400);
        assertEquals(YTubeDataActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(R.id.action_video, tabs.getSelectedItemId());
    }

    @Test
    public void nightModeRowStoresTheModeAndRestarts() {
        // The night mode row must save NIGHT_MODE as true, start BaseActivity again and finish the
        // current one.
        activity.findViewById(R.id.nightModeLayout).performClick();
        idle(300);
        assertTrue(PreferenceUtils.getBoolean(activity, "NIGHT_MODE"));
        assertEquals(BaseActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerShowsTheUpdateDialogUntilItIsTurnedOff() {
        activity.findViewById(R.id.settings_layout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Checking the prompt box before confirming is the "turn off" step. After it, the second
        // tap must also lead to the store page; only the started intent is checked, not whether a
        // dialog appeared.
        dialog.setPromptCheckBoxChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());

        activity.findViewById(R.id.settings_layout).performClick();
        idle(400);
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void bindingThePlayerKeepsTheSongThatPlays() throws Exception {
        long[] ids = TestAudioStore.songs(activity, "One", "Two", "Three");
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Opens the queue at index 1 ("Two") and seeks to 60 000 ms before the activity binds.
        service.open(ids, 1);
        service.seek(60000);

        // Feeds the activity the service's own binder, as a real bind would.
        activity.onServiceConnected(null, service.onBind(null));
        idle(100);

        // Binding must not restart or move playback: same track, index 1, at least 60 000 ms in.
        assertTrue(service.isPlaying());
        assertEquals("Two", service.getTrackName());
        assertEquals(1, service.getQueuePosition());
        assertTrue(service.position() >= 60000);
        // The queue text uses a 1-based position: index 1 of 3 reads "Queue- 2/3".
        assertEquals("Queue- 2/3", ((TextView) activity.findViewById(R.id.queueText)).getText().toString());
    }

    @After
    public void tearDown() {
        MusicUtils.playbackService = null;
    }

    private void tapRow(int row) {
        ListView list = activity.findViewById(R.id.drawerLV);
        // Clicks with a freshly built row view, passing row as both position and id, then gives
        // the switch 400 ms.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(400);
    }

    private Class<?> shown() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Null when the container holds no fragment.
        return fragment == null ? null : fragment.getClass();
    }

    private String entryName(int resId) {
        return activity.getResources().getResourceEntryName(resId);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle(long millis) {
        // Advances the main looper clock by millis and runs everything due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
