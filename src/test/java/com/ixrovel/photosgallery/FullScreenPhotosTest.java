/*
 * Sets up three photos, then checks the full-screen viewer through its toolbar buttons. The setup
 * writes three JPEGs with falling modification times and indexes them. It loads them with
 * MediaStoreLoader and launches the viewer from a plain caller activity at index 1, checking that
 * the launch used request code 201. Each test presses a button and checks what follows: the
 * "n/total" toolbar title, files gone from disk and from PhotoDataHolder, the share chooser, the
 * properties dialog, and the crop round trip through UCropActivity into ResultActivity.
 * clickButton presses a button found by its label.
 */
package com.ixrovel.photosgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.photosgallery.cropfeature.ResultActivity;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreLoader;
import com.ixrovel.photosgallery.utils.PhotoDataHolder;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The full-screen viewer: swipe, delete, share, properties and crop of the current photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenPhotosTest {

    private File first;
    private File second;
    private AppCompatActivity caller;
    private FullScreenPhotos viewer;

    @Before
    public void openViewerAtSecondPhoto() throws Exception {
        // Modification times step down by one second per file; the share test finds b.jpg at
        // position 1, so the loader lists these newest first.
        long now = System.currentTimeMillis();
        first = Photos.jpeg("DCIM/Camera/a.jpg", 80, 60, Color.BLUE, now);
        second = Photos.jpeg("DCIM/Camera/b.jpg", 80, 60, Color.GREEN, now - 1000);
        // c.jpg is reached only through the index, giving the viewer a third page.
        Photos.jpeg("DCIM/Camera/c.jpg", 80, 60, Color.RED, now - 2000);
        Photos.scan();
        // Calling loadInBackground directly on the test thread returns the list at once, with no
        // LoaderManager or looper involved.
        List<MediaStoreData> photos = new MediaStoreLoader(RuntimeEnvironment.getApplication(), null, false).loadInBackground();

        caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Position 1 is b.jpg. Robolectric records the start for result instead of running it, so
        // the next line fetches it from the caller's shadow.
        FullScreenPhotos.launch(caller, FullScreenPhotos.class, photos, 1);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(201, started.requestCode);
        // Building from the recorded intent gives the viewer exactly the extras the launch put in.
        viewer = Robolectric.buildActivity(FullScreenPhotos.class, started.intent).setup().get();
    }

    @Test
    public void swipingShowsThePhotoNumber() {
        Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        // The title is position plus one over the page count: position 1 of 3 reads 2/3, and
        // moving to position 2 reads 3/3.
        assertEquals("2/3", toolbar.getTitle().toString());
        ((ViewPager) viewer.findViewById(R.id.container)).setCurrentItem(2);
        assertEquals("3/3", toolbar.getTitle().toString());
    }

    @Test
    public void deleteAsksUntilToldNotToAndTheCallerLearnsOfIt() {
        viewer.findViewById(R.id.imageButtonDelete).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Photo", confirm.getTitleView().getText().toString());
        // Ticking the prompt checkbox before confirming is what stops the question on the next
        // delete.
        confirm.setPromptCheckBoxChecked(true);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming removes b.jpg from disk and from PhotoDataHolder's list; the pager stays on
        // the second page, now the last of two, hence 2/2.
        assertFalse(second.exists());
        assertEquals(2, PhotoDataHolder.getData().size());
        assertEquals("2/2", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle().toString());

        // reset forgets the last recorded dialog, so the null below shows that the second delete
        // opened none.
        ShadowDialog.reset();
        viewer.findViewById(R.id.imageButtonDelete).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Without the prompt the second click deletes at once, leaving one photo.
        assertEquals(1, PhotoDataHolder.getData().size());

        // Going back sets RESULT_OK with the DELETED extra true for the caller.
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("DELETED", false));
    }

    @Test
    public void reopensAtTheSamePhotoAfterTheProcessIsKilled() {
        // onSaveInstanceState is called by hand, and PhotoDataHolder is cleared as a killed
        // process would lose it. The new activity gets the same intent plus the bundle and must
        // still show three pages, open at 2/3.
        Bundle saved = new Bundle();
        viewer.onSaveInstanceState(saved);
        PhotoDataHolder.setData(null);
        FullScreenPhotos again = Robolectric.buildActivity(FullScreenPhotos.class, viewer.getIntent()).setup(saved).get();
        assertEquals("2/3", ((Toolbar) again.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(3, ((ViewPager) again.findViewById(R.id.container)).getAdapter().getCount());
    }

    @Test
    public void sharesTheCurrentPhotoThroughTheFileProvider() {
        viewer.findViewById(R.id.imageButtonshare).performClick();
        // The share button starts a chooser; the ACTION_SEND it wraps travels as its EXTRA_INTENT.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI under this authority, and its path still ends
        // with the file's path below external storage.
        assertEquals("com.ixrovel.music.videoplayer.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/DCIM/Camera/b.jpg"));
    }

    @Test
    public void propertiesListNameSizeAndLocation() {
        viewer.findViewById(R.id.imageButtonInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        MaterialDialog properties = (MaterialDialog) dialog;
        assertEquals("Properties", properties.getTitleView().getText().toString());
        // Three rows, which per the test name are name, size and location.
        assertEquals(3, properties.getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void cropOpensTheCropScreenAndShowsTheResult() throws Exception {
        viewer.findViewById(R.id.imageButtonCrop).performClick();
        // The crop screen is started for result with uCrop's request code. Clearing the recorded
        // starts makes the next getNextStartedActivity return what the viewer starts after the
        // crop, not this request.
        ShadowActivity.IntentForResult cropRequest = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, cropRequest.requestCode);
        shadowOf(viewer).clearNextStartedActivities();

        // The crop activity is built from the viewer's own request intent. Pressing its Crop
        // button and idling the main looper until it finishes yields a result code and intent,
        // which receiveResult passes back to the viewer.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest.intent).setup().get();
        clickButton(crop.getWindow().getDecorView(), "Crop");
        Photos.waitFor(crop::isFinishing);
        shadowOf(viewer).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Intent resultScreen = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), resultScreen.getComponent().getClassName());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultScreen).setup().get();
        // The crop area was not changed, so the result keeps the 80 x 60 source size shown in the
        // title.
        assertEquals("80 x 60", result.getSupportActionBar().getTitle().toString());

        shadowOf(result).clickMenuItem(R.id.menu_download);
        // Photos.scan points the public Downloads folder under the test's external storage, so
        // listFiles sees only this run's file, named after the source with _crop.png appended.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_b.jpg_crop.png"));
        // After saving, the result screen also starts a chooser wrapping ACTION_SEND.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void cropResultSharesOnlyOnceSaved() {
        // Setup granted storage access. Revoking write access here makes the first download ask
        // for it: no toast, only the platform's permission request action.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).setData(Uri.fromFile(second));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        shadowOf(result).clickMenuItem(R.id.menu_download);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(result).getNextStartedActivity().getAction());

        // Once write access is granted, the same menu item saves and goes straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(result).clickMenuItem(R.id.menu_download);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(result).getNextStartedActivity().getAction());
    }

    /**
     * Depth-first search of the view tree for a Button whose label equals text. It returns the
     * first match's performClick result, or false when nothing matches; the crop test ignores the
     * result.
     */
    private static boolean clickButton(android.view.View view, String text) {
        if (view instanceof android.widget.Button && text.equals(((android.widget.Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickButton(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
