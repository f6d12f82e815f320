/*
 * Robolectric tests for the playlists tab, with three seeded songs. The first test adds a "Mix"
 * playlist straight to the media store, then checks the built-in rows and that opening a playlist
 * lists its songs. The second test drives the whole flow through the screens the host starts:
 * create, rename, add a track from the tracks tab, then delete. answer() checks and builds the
 * last screen started for a result, and deliver() hands that screen's result back to the host and
 * idles so the list can reload. playlistId() reads the store directly to confirm each change.
 */
package com.ixrovel.music.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.ixrovel.music.CreatePlaylist;
import com.ixrovel.music.MusicHost;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.RenamePlaylist;
import com.ixrovel.music.TestAudioStore;
import com.ixrovel.music.playlist.AddToPlayListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The playlists tab: built-ins and user playlists open their songs; create, rename, fill, delete. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {
    private Application app;
    /**
     * Song ids in seeding order, so ids[1] is Beta.
     */
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ids = TestAudioStore.songs(app, "Alpha", "Beta", "Gamma");
    }

    /**
     * Opens the row's overflow menu and calls the popup's listener with the item, bypassing the
     * popup's own views.
     */
    private static void menu(RecyclerView list, int row, int item) {
        list.getChildAt(row).findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Runs the activity the host started last and hands its result back. */
    private static Activity answer(MusicHost host, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Fails at once if the host started a different screen than the one expected.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void deliver(MusicHost host, Activity done) {
        // The finished screen's result code and intent go back to the host under the original
        // request.
        shadowOf(host).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        MusicHost.idle();
    }

    @Test
    public void builtInsAndUserPlaylistsOpenTheirSongs() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Mix");
        // The new playlist's id is the last path segment of the returned URI.
        Uri mix = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // Mix holds only Gamma.
        MusicUtils.addToPlaylist(app, new long[]{ids[2]}, Long.parseLong(mix.getLastPathSegment()));

        PlaylistFragment playlists = MusicHost.libraryTab(4, PlaylistFragment.class);
        MusicHost host = (MusicHost) playlists.getActivity();
        // Three built-in rows at positions 0 to 2, with the user playlist Mix after them at 3.
        RecyclerView list = MusicHost.list(playlists, R.id.play_listView, 4);
        assertEquals("Last added", MusicHost.text(list, 0, R.id.line1));
        assertEquals("Top tracks", MusicHost.text(list, 2, R.id.line1));
        assertEquals("Mix", MusicHost.text(list, 3, R.id.line1));

        list.getChildAt(3).performClick();
        MusicHost.idle();
        // Opening Mix lists its single song.
        RecyclerView songs = MusicHost.list(host.current(), R.id.songList, 1);
        assertEquals("Gamma", MusicHost.text(songs, 0, R.id.line1));

        // "Last added" is opened with id -1 and should list all three seeded songs.
        host.openPlaylist("Last added", -1);
        MusicHost.idle();
        MusicHost.list(host.current(), R.id.songList, 3);
    }

    @Test
    public void playlistIsCreatedRenamedFilledAndDeleted() {
        PlaylistFragment playlists = MusicHost.libraryTab(4, PlaylistFragment.class);
        MusicHost host = (MusicHost) playlists.getActivity();
        // Three built-in rows before any user playlist exists.
        MusicHost.list(playlists, R.id.play_listView, 3);

        shadowOf(host).clickMenuItem(R.id.action_createplaylist);
        Activity create = answer(host, CreatePlaylist.class);
        ((EditText) create.findViewById(R.id.playlist_name)).setText("Road");
        create.findViewById(R.id.create).performClick();
        deliver(host, create);
        RecyclerView list = MusicHost.list(playlists, R.id.play_listView, 4);
        assertEquals("Road", MusicHost.text(list, 3, R.id.line1));

        menu(list, 3, R.id.action_rname);
        Activity rename = answer(host, RenamePlaylist.class);
        EditText name = rename.findViewById(R.id.playlist_name);
        // The rename screen starts with the playlist's current name filled in.
        assertEquals("Road", name.getText().toString());
        name.setText("Trip");
        rename.findViewById(R.id.create).performClick();
        deliver(host, rename);
        // Waited on, because the row's text can still show the old name right after the result is
        // delivered.
        MusicHost.waitFor(() -> "Trip".equals(MusicHost.text(list, 3, R.id.line1)));

        // add a track from the tracks tab's menu through the playlist picker
        ((ViewPager) host.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        MusicHost.idle();
        SongsFragment tracks = null;
        // The tracks tab is found by type among the child fragments, not by index.
        for (android.support.v4.app.Fragment f : host.current().getChildFragmentManager().getFragments()) {
            if (f instanceof SongsFragment) tracks = (SongsFragment) f;
        }
        // Row 1 of the tracks list is Beta.
        menu(MusicHost.list(tracks, R.id.songList, 3), 1, R.id.action_addtolist);
        Activity picker = answer(host, AddToPlayListActivity.class);
        RecyclerView choices = picker.findViewById(R.id.recyclerViewplaylist);
        // The picker should list exactly one playlist, Trip, once its adapter is set.
        MusicHost.waitFor(() -> choices.getAdapter() != null && choices.getChildCount() == 1);
        choices.getChildAt(0).performClick();
        deliver(host, picker);
        // Trip now holds only Beta's id.
        assertArrayEquals(new long[]{ids[1]}, MusicUtils.getPlaylistTrackIds(app, playlistId("Trip")));

        ((ViewPager) host.findViewById(R.id.viewpager)).setCurrentItem(4, false);
        MusicHost.idle();
        // The playlists fragment is looked up again from the current child fragments instead of
        // reusing the earlier reference.
        for (android.support.v4.app.Fragment f : host.current().getChildFragmentManager().getFragments()) {
            if (f instanceof PlaylistFragment) playlists = (PlaylistFragment) f;
        }
        menu(MusicHost.list(playlists, R.id.play_listView, 4), 3, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.delete).performClick();
        // Back to the three built-in rows once the delete is confirmed.
        MusicHost.list(playlists, R.id.play_listView, 3);
        // -1 is the value playlistId() gives when no playlist has that name.
        assertEquals(-1, playlistId("Trip"));
    }

    private long playlistId(String name) {
        android.database.Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?", new String[]{name}, null);
        // Takes the first match's id, or -1 when the query finds no row.
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return id;
    }
}
