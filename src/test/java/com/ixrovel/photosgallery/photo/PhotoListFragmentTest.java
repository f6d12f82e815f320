/*
 * Checks the hidden-images list. The test writes one visible photo, one in a dot folder, and one
 * in a folder marked by a .nomedia file. It opens HiddenFileActivity with TYPE 0 and expects only
 * the two hidden images. Tapping one starts FullScreenPhotos. A further dot-folder image shows up
 * after onRefresh without any index scan.
 */
package com.ixrovel.photosgallery.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ixrovel.photosgallery.FullScreenPhotos;
import com.ixrovel.photosgallery.Photos;
import com.ixrovel.photosgallery.R;
import com.ixrovel.music.videoplayer.HiddenFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Hidden media: images in dot folders and .nomedia folders, which MediaStore leaves out. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListFragmentTest {

    @Test
    public void listsOnlyHiddenImagesOpensTheTappedOneAndRefreshes() throws Exception {
        Photos.jpeg("DCIM/Camera/a.jpg");
        Photos.jpeg("Pictures/.private/x.jpg");
        // A .nomedia file in Pictures/Secret makes y.jpg beside it hidden.
        Photos.jpeg("Pictures/Secret/.nomedia");
        Photos.jpeg("Pictures/Secret/y.jpg");
        Photos.scan();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HiddenFileActivity.class).putExtra("TYPE", 0).putExtra("TITLE_NAME", "Hidden images");
        final HiddenFileActivity host = Robolectric.buildActivity(HiddenFileActivity.class, intent).setup().get();
        final RecyclerView list = host.findViewById(R.id.list);
        // Two rows: x.jpg and y.jpg, with DCIM/Camera/a.jpg left out.
        Photos.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(FullScreenPhotos.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // z.jpg is written after the scan, so only the refresh's own search of the folders can
        // find it; 2 becomes 3.
        Photos.jpeg("Pictures/.private/z.jpg");
        ((PhotoListFragment) host.getSupportFragmentManager().findFragmentById(R.id.content)).onRefresh();
        Photos.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
