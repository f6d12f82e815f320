package com.ixrovel.photosgallery.photolist;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixrovel.music.distinct.DitinctVideoActivity;
import com.ixrovel.photosgallery.Photos;
import com.ixrovel.photosgallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Duplicate finder: copies of one photo are grouped under the first one's name; unique photos are left out. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListFragmentTest {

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

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DitinctVideoActivity.class).putExtra("Title", "Photos").putExtra("FILTER", 1);
        final DitinctVideoActivity host = Robolectric.buildActivity(DitinctVideoActivity.class, intent).setup().get();
        final RecyclerView list = host.findViewById(R.id.list);
        Photos.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);

        assertEquals(3, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sectionTextView);
        assertEquals("a.jpg", title.getText().toString());
    }
}
