/*
 * Supplies the six library tabs of a view pager. getItem builds a new fragment for each position,
 * and the titles array supplies both the page count and the labels. Fragment creation and state
 * saving are handled by FragmentStatePagerAdapter.
 */
package com.ixrovel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixrovel.music.folder.FolderListFragment;
import com.ixrovel.music.fragments.ArtistFragment;
import com.ixrovel.music.fragments.PlaylistFragment;
import com.ixrovel.music.fragments.AlbumGridFragment;
import com.ixrovel.music.fragments.SongsFragment;
import com.ixrovel.music.genre.GenreFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The order of the titles must match the switch in getItem. A titles array longer than six
     * yields positions for which getItem returns null.
     */
    String[] titles;

    public TabPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions 0 to 5 map in order to SongsFragment, ArtistFragment, AlbumGridFragment,
        // GenreFragment, PlaylistFragment and FolderListFragment.
        switch (position) {
            case 0:
                fragment = new SongsFragment();
                break;
            case 1:
                fragment = new ArtistFragment();
                break;
            case 2:
                fragment = new AlbumGridFragment();
                break;
            case 3:
                fragment = GenreFragment.newInstance();
                break;
            case 4:
                fragment = PlaylistFragment.newInstance();
                break;
            case 5:
                fragment = FolderListFragment.newInstance();
                break;
        }


        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
