/*
 * Robolectric tests for the music library tabs. Before each test, setUp seeds three songs named
 * Alpha, Beta and Gamma into the test audio store, creates a playback service, shows the tab
 * fragment in a host activity and waits until the tracks list has laid out all three rows. Two
 * helpers read a row's title and fire an item from a row's popup menu. The tests then check the
 * pager, search and playback, startup with storage denied, cursor swaps, which row a menu action
 * uses, shuffle, queueing, deletion and setting a ringtone, with assertions read straight from the
 * service or the media store.
 */
package com.ixrovel.music.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.adapter.CursorRecyclerAdapter;
import com.ixrovel.adapter.TrackAdapter;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicHost;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.TestAudioStore;
import com.ixrovel.themelibrary.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import pub.devrel.easypermissions.AppSettingsDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music library tabs and, in the first tab, the tracks list with its actions. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabFragmentTest {
    private Application app;
    /**
     * Song ids from the store. The tests treat ids[i] as the id of the i-th seeded name, so ids[1]
     * is Beta.
     */
    private long[] ids;
    private MusicHost host;
    /**
     * Assertions about the track name, the queue and playing state are read from this instance.
     */
    private MediaPlaybackService service;
    /**
     * The tracks tab's list. title() and trackMenu() index its laid-out child views, not adapter
     * positions.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ids = TestAudioStore.songs(app, "Alpha", "Beta", "Gamma");
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        host = MusicHost.show(LibraryTabFragment.newInstance());
        list = host.findViewById(R.id.songList);
        // Rows load after the fragment is shown. Both counts are checked because the adapter can
        // report three items before three child views exist for the helpers to read.
        MusicHost.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
    }

    @After
    public void tearDown() {
        // Clears the static service reference so a service from one test is not seen by the next.
        MusicUtils.playbackService = null;
    }

    private String title(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.line1)).getText().toString();
    }

    /**
     * Opens the row's overflow menu, then calls the popup's listener directly with the chosen item
     * instead of clicking through the popup's views.
     */
    private void trackMenu(int row, int item) {
        list.getChildAt(row).findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void tabsAreBuiltAndTracksAreSearchedAndPlayed() {
        ViewPager pager = host.findViewById(R.id.viewpager);
        // Six pages, with Folders last at index 5.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Folders", pager.getAdapter().getPageTitle(5));
        assertEquals("Alpha", title(0));
        assertEquals("Gamma", title(2));

        // The first child fragment of the current fragment is taken to be the tracks tab.
        SongsFragment songs = (SongsFragment) host.current().getChildFragmentManager().getFragments().get(0);
        // Of Alpha, Beta and Gamma, only Beta contains "et", so one row should remain.
        songs.onQueryTextChange("et");
        MusicHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Beta", title(0));

        // Tapping the only row left must play Beta, not the first of the unfiltered list.
        list.getChildAt(0).performClick();
        assertEquals("Beta", service.getTrackName());
        assertTrue(service.isPlaying());
    }

    @Test
    public void tabsAreBuiltWhenStorageIsAllowedInTheSettings() {
        // Storage is denied before a fresh host is built, so the tabs start without permission.
        shadowOf(app).denyPermissions(PermissionUtils.storageAllPermissions);
        MusicHost bare = Robolectric.buildActivity(MusicHost.class).setup().get();
        LibraryTabFragment tabs = LibraryTabFragment.newInstance();
        bare.replace(tabs);
        MusicHost.idle();
        ViewPager pager = bare.findViewById(R.id.viewpager);
        // With storage denied, the pager gets no adapter at all.
        assertNull(pager.getAdapter());
        shadowOf(app).grantPermissions(PermissionUtils.storageAllPermissions);
        // The settings screen returns RESULT_CANCELED, yet the tabs are still built because the
        // permission is granted by the time the result comes back.
        tabs.onActivityResult(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(6, pager.getAdapter().getCount());
    }

    @Test
    public void droppedOrClosedCursorRemovesTheRowsShown() {
        CursorRecyclerAdapter adapter = (CursorRecyclerAdapter) list.getAdapter();
        // A one-element array so the anonymous observer can add to the count.
        int[] removed = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed[0] += count;
            }
        });
        Cursor shown = adapter.getCursor();
        // Dropping the cursor must report all three shown rows as removed.
        adapter.swapCursor(null);
        assertEquals(3, removed[0]);
        adapter.swapCursor(shown);
        // Closing the cursor that is shown removes its three rows again, so 3 + 3 = 6 in total.
        shown.close();
        assertEquals(6, removed[0]);
    }

    @Test
    public void menuActionsTakeTheRowWhoseMenuWasOpened() {
        list.getChildAt(0).findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        TrackAdapter adapter = (TrackAdapter) list.getAdapter();
        // This moves the adapter's cursor to another row between opening the menu on row 0 and
        // choosing an item. Both actions below must still use row 0, Alpha.
        adapter.getSectionName(2); // the fast scroller reads another row
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_addtolist));
        // The add-to-playlist screen receives the song id as the string extra "ID".
        assertEquals(String.valueOf(ids[0]), shadowOf(host).getNextStartedActivity().getStringExtra("ID"));
        adapter.getSectionName(2);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
        // The delete screen's description must name Alpha, the row whose menu was opened.
        assertTrue(shadowOf(host).getNextStartedActivity().getStringExtra("description").contains("Alpha"));
    }

    @Test
    public void shuffleAllPlaysEveryTrack() {
        shadowOf(host).clickMenuItem(R.id.action_shuffle);
        // Copied and sorted so that shuffle order does not matter. Sorting ids in place only
        // affects this test, because setUp seeds again for each test.
        long[] queue = service.getQueue().clone();
        Arrays.sort(queue);
        Arrays.sort(ids);
        assertArrayEquals(ids, queue);
        assertTrue(service.isPlaying());
    }

    @Test
    public void addToQueueUsesTheSongId() {
        // The queue holds Alpha alone, so adding row 2 should append Gamma: {ids[0], ids[2]}.
        service.open(new long[]{ids[0]}, 0);
        trackMenu(2, R.id.action_addtoque);
        assertArrayEquals(new long[]{ids[0], ids[2]}, service.getQueue());
    }

    @Test
    public void selectedSongsAreDeleted() {
        // A long click selects row 1, Beta. The delete action then runs through the selection mode
        // with no mode object, and the dialog's positive button confirms it.
        list.getChildAt(1).performLongClick();
        SongsFragment songs = (SongsFragment) host.current().getChildFragmentManager().getFragments().get(0);
        songs.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        MusicHost.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Beta's id must be gone from the media store, not just from the list.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media._ID + "=" + ids[1], null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void songBecomesTheRingtone() {
        // No default ringtone is set beforehand, so the assertion below can only pass through the
        // menu action.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        trackMenu(1, R.id.action_ringtone);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids[1]),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
