/*
 * Shows a cropped image passed in as the intent data, titles the screen with its pixel size, and
 * lets the user save a copy to the public Downloads folder, then share it or view its properties.
 * Saving needs the storage write permission. The menu handlers call checkPermissionAndSave, which
 * either asks for that permission or copies the file and sets outputFile; a granted request comes
 * back through onRequestPermissionsResult, which retries the save. outputFile is the state the
 * menu actions share, and share and info act only once it holds a saved copy.
 */
package com.ixrovel.photosgallery.cropfeature;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.ui.PhotoPropertiesDialog;
import com.ixrovel.themelibrary.AnalyticsHelper;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class ResultActivity extends CropBaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage request.
     */
    private static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    /**
     * Saved copy in Downloads; null until a copy succeeds and reset to null when one fails.
     */
    @Nullable
    private File outputFile;

    /**
     * The image Uri travels as the intent data, which onCreate and checkPermissionAndSave read
     * back.
     */
    public static void start(@NonNull Context context, @NonNull Uri uri) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so the views inflated below pick it up.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Uri uri = getIntent().getData();


        if (uri != null) {
            try {
                UCropView uCropView = (UCropView) findViewById(R.id.ucrop);
                // The crop view serves only as a viewer: frame, grid and dimmed surround are
                // switched off so just the image shows. A load failure is logged and shown as a
                // toast instead of closing the screen.
                uCropView.getCropImageView().setImageUri(uri, null);
                uCropView.getOverlayView().setShowCropFrame(false);
                uCropView.getOverlayView().setShowCropGrid(false);
                uCropView.getOverlayView().setDimmedColor(Color.TRANSPARENT);
            } catch (Exception e) {
                Log.e("ResultActivity", "setImageUri", e);
                Toast.makeText(ResultActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in and no pixels are
        // allocated; if the file cannot be decoded both are -1 and the title shows those values.
        options.inJustDecodeBounds = true;

        // Read only the image bounds of the file
        BitmapFactory.decodeFile(new File(getIntent().getData().getPath()).getAbsolutePath(), options);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is formatted from the decoded size, e.g. 800 and 600 for an 800x600 crop.
            actionBar.setTitle(getString(R.string.format_crop_result_d_d, options.outWidth, options.outHeight));
        }

        loadAd();

        AnalyticsHelper.logScreen(this, "CROP_RESULT_SCREEN");
    }

    /**
     * Ad visibility follows a remote flag; any error while checking or loading hides the ad view
     * rather than failing the screen.
     */
    private void loadAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        try {
            if (RemoteConfigHelper.areAdsEnabled(this)) {
                mAdView.setVisibility(View.VISIBLE);
                mAdView.loadAd(new AdRequest.Builder().build());
            } else {
                mAdView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("Add  Exception", e.toString());
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // outputFile is set by the first successful copy, so later taps reuse that saved file
        // instead of copying again. While it is unset (permission still asked for, or the copy
        // failed) there is nothing to share or show yet.
        if (item.getItemId() == R.id.menu_download) {
            if (outputFile == null) {
                checkPermissionAndSave();
            }
            AnalyticsHelper.logEvent(getApplicationContext(), "SHARE", "CROP");
            if (outputFile != null) {
                shareFile(outputFile);
            }
        }

        // The info item opens the properties dialog for the saved copy, not for the original Uri.
        if (item.getItemId() == R.id.info) {
            if (outputFile == null) {
                checkPermissionAndSave();
            }
            AnalyticsHelper.logEvent(getApplicationContext(), "INFO", "CROP");
            if (outputFile != null) {
                showFullScreen(outputFile);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // The up button behaves like the back key.
            onBackPressed();
        }

        // Every item, handled here or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case REQUEST_STORAGE_WRITE_ACCESS_PERMISSION:
                // An empty result array means the request was interrupted. A denial does nothing,
                // so the user must tap a menu item again. After a grant the file is saved but not
                // shared or shown until the next tap.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionAndSave();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void checkPermissionAndSave() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale),
                    REQUEST_STORAGE_WRITE_ACCESS_PERMISSION);
        } else {
            Uri uri = getIntent().getData();
            // Only file-scheme Uris are copied, because copyToDownloads reads the source through
            // its path; any other scheme gets a generic error toast.
            if (uri != null && uri.getScheme().equals("file")) {
                try {
                    copyToDownloads(getIntent().getData());
                } catch (Exception e) {
                    // copyToDownloads sets outputFile before copying, so it is cleared here to
                    // stop a partial or missing file from being shared or shown.
                    outputFile = null;
                    Toast.makeText(ResultActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("ResultActivity", uri.toString(), e);
                }
            } else {
                Toast.makeText(ResultActivity.this, getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void copyToDownloads(Uri uri) throws IOException {

        String downloadsDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Prefixing the current time in milliseconds keeps repeated saves from colliding, e.g.
        // 1234 with last segment crop.jpg gives 1234_crop.jpg.
        String filename = String.format("%d_%s", Calendar.getInstance().getTimeInMillis(), uri.getLastPathSegment());

        outputFile = new File(downloadsDirectoryPath, filename);

        FileInputStream fis = new FileInputStream(new File(uri.getPath()));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            FileChannel src = fis.getChannel();
            FileChannel dest = fos.getChannel();
            // The channel copy starts at offset 0 and asks for the whole source size; the finally
            // block always closes the input and closes the output only if it was opened.
            src.transferTo(0, src.size(), dest);
        } finally {
            fis.close();
            if (fos != null) {
                fos.close();
            }
        }
    }

    private void showFullScreen(File outputFile) {
        try {

            // Wraps the saved file as MediaStoreData with id 0, its byte length, no mime type, its
            // last-modified time for both time fields and orientation 0, so the properties dialog
            // can show it.
            MediaStoreData mediaStoreData=new MediaStoreData(0,outputFile.getAbsolutePath(),outputFile.length(),null,outputFile.lastModified(),outputFile.lastModified(),0,"Robin");

            PhotoPropertiesDialog.showProperties(ResultActivity.this, mediaStoreData);

        } catch (Exception e) {

            // Failures go only to the crash logger; the user sees nothing.
            Crashlytics.logException(new Throwable("Error in FullScreen Photo", e));
        }
    }

    public void shareFile(File path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri screenshotUri;
        shareIntent.setType("image/*");
        // When a FileProvider is needed, the file is shared as a content Uri with a read grant for
        // the receiving app; otherwise a raw file Uri is built from the path.
        if (ThemeUtils.isFileProviderNeeded()) {
            try {
                screenshotUri = FileProvider.getUriForFile(getApplicationContext(), "com.ixrovel.music.videoplayer.provider", path);
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Photo(s)"));
            } catch (Exception e) {
                // Reached for instance when getUriForFile rejects a file outside the provider's
                // configured paths.
                Toast.makeText(getApplicationContext(), "Error in sharing! Photo is protected.", Toast.LENGTH_LONG).show();
                Crashlytics.logException(new Throwable("Sharing issue", e));
            }
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + path.getPath()));
            startActivity(Intent.createChooser(shareIntent, "Share Photo(s)"));
        }
    }

}
