package com.ixrovel.photosgallery.photolist;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixrovel.photosgallery.Photos;
import com.ixrovel.photosgallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Duplicate finder: copies of one photo are grouped under the first one's name; unique photos are left out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoListFragmentTest {

    /** Hosts the grid in duplicate mode, as DitinctVideoActivity does for FILTER 1. */
    public static class Host extends AppCompatActivity implements PhotoListFragment.OnPhotoListInteractionListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, PhotoListFragment.newInstance(2, null, true)).commit();
        }
    }

    @Test
    public void groupsCopiesOfAPhoto() throws Exception {
        long now = System.currentTimeMillis();
        File original = Photos.jpeg("DCIM/Camera/a.jpg", 40, 30, Color.RED, now);
        File copy = new File(Photos.root(), "Download/a-copy.jpg");
        copy.getParentFile().mkdirs();
        Files.copy(original.toPath(), copy.toPath());
        copy.setLastModified(now - 1000);
        Photos.jpeg("DCIM/Camera/other.jpg", 60, 30, Color.BLUE, now - 2000);
        Photos.scan();

        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        final RecyclerView list = host.findViewById(R.id.list);
        Photos.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);

        assertEquals(3, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sectionTextView);
        assertEquals("a.jpg", title.getText().toString());
    }
}
