/*
 * Hosts music fragments in Robolectric tests and gives them helpers to wait for background
 * loading. show grants storage permissions, builds the activity and puts a fragment in its single
 * container; list and waitFor then pump the main looper until a RecyclerView is filled, and text
 * reads one cell. The genre, playlist, folder and equalizer callbacks push the next screen through
 * replace, so after a tap the new screen is what current() returns, and onActivityResult hands
 * results to whatever fragment is in the container.
 */
package com.ixrovel.music;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrovel.music.equalizer.EqualizerListener;
import com.ixrovel.music.folder.FolderListFragment;
import com.ixrovel.music.fragments.EqualizerFragment;
import com.ixrovel.music.fragments.LibraryTabFragment;
import com.ixrovel.music.fragments.PlayerFragment;
import com.ixrovel.music.fragments.PlaylistFragment;
import com.ixrovel.music.fragments.SongListFragment;
import com.ixrovel.sdcard.SdCardDetailFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for BaseActivity as the music screens' host: one
 * container, the same listener routes and the same result forwarding.
 */
public class MusicHost extends AppCompatActivity implements FolderListFragment.FolderOpenListener,
        PlaylistFragment.PlaylistSelectionListener, PlayerFragment.PlayerListener,
        LibraryTabFragment.OnFragmentInteractionListener, EqualizerListener.OnEqualizerRequestListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The AppCompat theme has to be set before super.onCreate, since AppCompatActivity and its
        // widgets need a Theme.AppCompat theme.
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container takes R.id.container so replace and current can find it by that id.
        container.setId(R.id.container);
        setContentView(container);
    }

    /** Grants storage, starts a host and shows the fragment in its container. */
    public static MusicHost show(Fragment fragment) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is built so fragments that check storage
        // access as they start already have it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicHost host = Robolectric.buildActivity(MusicHost.class).setup().get();
        host.replace(fragment);
        // The transaction commit is asynchronous; idling the main looper runs it, so current()
        // returns the new fragment once show returns.
        idle();
        return host;
    }

    public void replace(Fragment fragment) {
        // Each screen goes on the back stack, so Back returns to the screen before it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    public Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The library tabs with the given tab shown; answers that tab's fragment. */
    public static <T extends Fragment> T libraryTab(int position, Class<T> type) {
        MusicHost host = show(LibraryTabFragment.newInstance());
        ((ViewPager) host.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        idle();
        for (Fragment f : host.current().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type);
    }

    /** The list of a screen, once it shows the given number of rows. */
    public static RecyclerView list(final Fragment fragment, int id, final int rows) {
        final RecyclerView list = fragment.getView().findViewById(id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter count and the laid-out child count must equal rows, so later
                // getChildAt calls find a view for every row.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
            }
        });
        return list;
    }

    public static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (loaders finish on background threads). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // At most 200 rounds with 25 ms sleeps, about five seconds, before the test fails; the
            // sleep gives background loader threads time between looper runs.
            for (int i = 0; i < 200; i++) {
                idle();
                if (condition.call()) return;
                Thread.sleep(25);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupted sleep, is rethrown as an
            // assertion failure.
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void openGenre(String genreName, int genreId) {
        // Genres and playlists open the same song list; the first argument is false here and true
        // in openPlaylist, which tells the two apart.
        replace(SongListFragment.newInstance(false, genreId, genreName));
    }

    @Override
    public void openPlaylist(String playlistName, long playlistId) {
        replace(SongListFragment.newInstance(true, playlistId, playlistName));
    }

    @Override
    public void openFolder(String folderName, String folderPath) {
        replace(SdCardDetailFragment.newInstance(folderPath, folderName));
    }

    @Override
    public void openEqualizer() {
        replace(EqualizerFragment.newInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment in the container sees the result before the activity's own handling runs.
        Fragment fragment = current();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
