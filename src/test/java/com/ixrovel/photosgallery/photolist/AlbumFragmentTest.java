/*
 * Checks the album list. Host adds AlbumFragment and records the album that reaches it through
 * OnAlbumClickListener. The test writes two Camera photos and one Trips photo thirty days older,
 * and expects two cards: Camera first with count "(2)", then Trips. Tapping the first card must
 * report the Camera album with a bucket id.
 */
package com.ixrovel.photosgallery.photolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixrovel.photosgallery.Photos;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.model.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Photo albums: one card per folder of images, newest first, with the photo count. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    /**
     * Hosting activity; clicked keeps the last album passed to onAlbumClick so the test can read
     * it.
     */
    public static class Host extends AppCompatActivity implements AlbumFragment.OnAlbumClickListener {
        Album clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, AlbumFragment.newInstance(2)).commit();
        }

        @Override
        public void onAlbumClick(Album album) {
            clicked = album;
        }
    }

    @Test
    public void listsOneAlbumPerFolderNewestFirstAndReportsTheTappedOne() throws Exception {
        long now = System.currentTimeMillis();
        Photos.jpeg("DCIM/Camera/a.jpg", 40, 30, 0xff0000ff, now);
        Photos.jpeg("DCIM/Camera/b.jpg", 40, 30, 0xff00ff00, now - 1000);
        // 86400000L * 30 is 2,592,000,000 ms; the L keeps the product in long, as it exceeds int's
        // 2,147,483,647.
        Photos.jpeg("Pictures/Trips/c.jpg", 40, 30, 0xffff0000, now - 86400000L * 30);
        Photos.scan();

        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        final RecyclerView list = host.findViewById(R.id.list);
        // Two cards for three photos: one per folder, with the newer Camera folder at position 0.
        Photos.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null);

        AlbumAdapter.AlbumViewHolder first = (AlbumAdapter.AlbumViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Camera", first.albumName.getText().toString());
        assertEquals("(2)", first.albumCount.getText().toString());
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.albumName);
        assertEquals("Trips", second.getText().toString());

        first.itemView.performClick();
        assertEquals("Camera", host.clicked.getBucketName());
        assertNotNull(host.clicked.getBucketId());
    }
}
