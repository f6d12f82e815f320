/*
 * Checks one album screen built from the Camera folder's bucket id. Setup writes two Camera photos
 * dated now, one Camera photo on a fixed older day and one photo in another folder, indexes them,
 * and opens the activity. It waits until five rows are bound: header, two recent photos, header,
 * older photo. The tests check the date headers, deleting and sharing a selection through
 * PhotoListFragment.onActionItemClicked, and that a remote-config flag hides the ad view.
 */
package com.ixrovel.photosgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.ixrovel.photosgallery.photolist.PhotoListFragment;
import com.ixrovel.photosgallery.utils.MediaFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** An album's photos in a grid under date headers; selecting photos, deleting and sharing them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumDetailActivityTest {

    private File today1;
    private File today2;
    private File older;
    private long oldDate;
    private PhotoAlbumDetailActivity activity;
    private RecyclerView list;

    @Before
    public void openCameraAlbum() throws Exception {
        long now = System.currentTimeMillis();
        Calendar old = Calendar.getInstance();
        old.set(2019, Calendar.MARCH, 10, 12, 0);
        // A fixed day far in the past gets a full date header rather than Today.
        oldDate = old.getTimeInMillis();
        today1 = Photos.jpeg("DCIM/Camera/a.jpg", 40, 30, 0xff0000ff, now);
        today2 = Photos.jpeg("DCIM/Camera/b.jpg", 40, 30, 0xff00ff00, now - 1000);
        older = Photos.jpeg("DCIM/Camera/c.jpg", 40, 30, 0xffff0000, oldDate);
        // This photo lies in another bucket, so it must not appear in the Camera album.
        Photos.jpeg("Pictures/Other/d.jpg");
        Photos.scan();

        Application app = RuntimeEnvironment.getApplication();
        // The bucket id comes from older's folder, which is the same Camera folder as the other
        // two, and is passed as a String.
        Intent intent = new Intent(app, PhotoAlbumDetailActivity.class)
                .putExtra("bucket_id", "" + MediaFileUtils.getBucketId(app, Uri.fromFile(older)))
                .putExtra("BUCKET_NAME", "Camera");
        activity = Robolectric.buildActivity(PhotoAlbumDetailActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.list);
        // Loading runs off the main thread, so this idles until all five rows exist and the last
        // one is bound. Positions are 0 header, 1 today1, 2 today2, 3 older's header, 4 older.
        Photos.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5
                && list.findViewHolderForAdapterPosition(4) != null);
    }

    @Test
    public void showsTheAlbumsPhotosUnderDateHeaders() {
        assertEquals("Camera", activity.getSupportActionBar().getTitle());
        // The Today header text carries a trailing space.
        assertEquals("Today ", header(0));
        // The older header is the photo's date in EEEE, dd MMM yyyy form, formatted here the same
        // way so the locale matches.
        assertEquals(DateFormat.format("EEEE, dd MMM yyyy", oldDate).toString(), header(3));
    }

    @Test
    public void deletesTheSelectedPhotosAndTellsTheAlbumList() throws Exception {
        // A long click starts selection with today1 (position 1), and a plain click on position 2
        // adds today2.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        Photos.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        PhotoListFragment fragment = (PhotoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);

        // Passing a null ActionMode and a fake menu item calls the fragment's delete handler
        // directly; the toast marks the end of the deletion.
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        Photos.waitFor(() -> "File(s) have been deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(today1.exists());
        assertFalse(today2.exists());
        // Only the older photo's header and row remain, so the count drops from 5 to 2.
        assertEquals(2, list.getAdapter().getItemCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // After a delete, leaving the screen finishes it with RESULT_OK for the album list.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void sharesExactlyTheSelectedPhotosThroughFileProvider() throws Exception {
        // Selects today1 at position 1 and older at position 4, skipping today2.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        Photos.waitFor(() -> list.findViewHolderForAdapterPosition(4) != null);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        PhotoListFragment fragment = (PhotoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);

        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.action_share));

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("image/*", sent.getType());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        String authority = "com.ixrovel.music.videoplayer.provider";
        // The URIs must match in both content and order, built with the same authority the app
        // uses, and be content: URIs rather than file: ones.
        assertEquals(Arrays.asList(FileProvider.getUriForFile(activity, authority, today1),
                FileProvider.getUriForFile(activity, authority, older)), uris);
        assertEquals("content", uris.get(0).getScheme());
    }

    @Test
    public void remoteConfigWithAdsOffHidesTheBanner() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // The current value is kept so the finally block can put it back even if the assertion
        // fails.
        String before = config.getString("enable_ads_config");
        config.setDefaults(Collections.<String, Object>singletonMap("enable_ads_config", "false"));
        try {
            // Built without an intent, which this test only needs for the ad view's visibility.
            PhotoAlbumDetailActivity noAds = Robolectric.buildActivity(PhotoAlbumDetailActivity.class).setup().get();
            assertEquals(View.GONE, noAds.findViewById(R.id.adView).getVisibility());
        } finally {
            config.setDefaults(Collections.<String, Object>singletonMap("enable_ads_config", before));
        }
    }

    /**
     * Reads the section title of the row bound at position; that row must be bound, or
     * findViewHolderForAdapterPosition returns null.
     */
    private String header(int position) {
        TextView title = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sectionTextView);
        return title.getText().toString();
    }
}
