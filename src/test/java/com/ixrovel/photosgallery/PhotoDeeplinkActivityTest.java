/*
 * Checks that an ACTION_VIEW from another app opens the viewer at the right photo. Another
 * folder's b.jpg is indexed first. Camera/ab.jpg and Camera/b.jpg are then added through scan-file
 * broadcasts. The test finds b.jpg's MediaStore id to build a content URI as well. For each URI it
 * checks that the intent resolves to PhotoDeeplinkActivity, runs it until it finishes, and checks
 * that it started FullScreenPhotos. PhotoDataHolder must then hold the two Camera photos, with POS
 * on b.jpg, so neither the same-named file elsewhere nor ab.jpg is chosen.
 */
package com.ixrovel.photosgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixrovel.photosgallery.utils.PhotoDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Another app's "view image" opens the viewer at that photo, among the photos of its folder. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDeeplinkActivityTest {

    @Test
    public void viewIntentOpensTheViewerAtThePhotoAmongItsAlbum() throws Exception {
        long now = System.currentTimeMillis();
        // A photo of the same name in another folder is indexed first; one beside it has a name ending in it.
        Photos.jpeg("Pictures/Other/b.jpg");
        Photos.scan();
        File ab = Photos.jpeg("DCIM/Camera/ab.jpg", 40, 30, 0xff0000ff, now);
        File b = Photos.jpeg("DCIM/Camera/b.jpg", 40, 30, 0xff00ff00, now - 1000);
        Application app = RuntimeEnvironment.getApplication();
        // Scan-file broadcasts add the two Camera photos to the index; idling the main looper
        // delivers them.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(ab)));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(b)));
        shadowOf(Looper.getMainLooper()).idle();

        // Looks up b.jpg's row by its exact _data path to get the id for the content URI.
        Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, "_data = ?", new String[]{b.getPath()}, null);
        row.moveToFirst();
        Uri content = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        row.close();

        // The file URI, then the content URI that another app usually sends.
        for (Uri uri : new Uri[]{Uri.fromFile(b), content}) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg");
            // The manifest's intent filter must route an image/jpeg VIEW to PhotoDeeplinkActivity.
            assertEquals(PhotoDeeplinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            // The component is then set explicitly so Robolectric builds this activity with the
            // intent as sent.
            view.setClassName(app, PhotoDeeplinkActivity.class.getName());
            final PhotoDeeplinkActivity deeplink = Robolectric.buildActivity(PhotoDeeplinkActivity.class, view).setup().get();
            // The deeplink activity resolves the photo, starts the viewer and finishes, so waiting
            // for isFinishing waits for all three.
            Photos.waitFor(deeplink::isFinishing);

            ShadowActivity.IntentForResult viewer = shadowOf(deeplink).getNextStartedActivityForResult();
            assertEquals(FullScreenPhotos.class.getName(), viewer.intent.getComponent().getClassName());
            assertEquals(2, PhotoDataHolder.getData().size());
            // POS indexes PhotoDataHolder's list; the -1 default would throw if the extra were
            // missing.
            assertEquals(b.getPath(), PhotoDataHolder.getData().get(viewer.intent.getIntExtra("POS", -1)).path);
        }
    }
}
