package com.ixrovel.photosgallery.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.ixrovel.photosgallery.FullScreenPhotos;
import com.ixrovel.photosgallery.Photos;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Hidden media: images in dot folders and .nomedia folders, which MediaStore leaves out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoListFragmentTest {

    /** Hosts the list as HiddenFileActivity does for images: a tap opens the viewer. */
    public static class Host extends AppCompatActivity implements PhotoListFragment.OnItemClickListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, PhotoListFragment.newInstance(0)).commit();
        }

        @Override
        public void onItemClick(ArrayList<MediaStoreData> mediaItems, int position) {
            FullScreenPhotos.launch(this, FullScreenPhotos.class, mediaItems, position);
        }
    }

    @Test
    public void listsOnlyHiddenImagesAndOpensTheTappedOne() throws Exception {
        Photos.jpeg("DCIM/Camera/a.jpg");
        Photos.jpeg("Pictures/.private/x.jpg");
        Photos.jpeg("Pictures/Secret/.nomedia");
        Photos.jpeg("Pictures/Secret/y.jpg");
        Photos.scan();

        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        final RecyclerView list = host.findViewById(R.id.list);
        Photos.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(FullScreenPhotos.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
