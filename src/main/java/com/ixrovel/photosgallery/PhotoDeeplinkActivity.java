/*
 * Opens a photo handed in as the intent's data URI in the full-screen viewer, together with the
 * other images of its folder when those can be loaded. onCreate shows a progress dialog and reads
 * the URI and its bucket id. It then starts the media loader if storage permission is already
 * held, or asks for permission and starts the loader in onPermissionsGranted. When the list
 * arrives, the photo's position is found by file name and the viewer is launched at that position;
 * if that step throws, a one-item list is built from the URI's file path instead, and the activity
 * finishes after launching.
 */
package com.ixrovel.photosgallery;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreLoader;
import com.ixrovel.photosgallery.utils.MediaFileUtils;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ui.AppProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PhotoDeeplinkActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<MediaStoreData>>,EasyPermissions.PermissionCallbacks {

    /**
     * Starts at 0 and becomes null when the bucket lookup fails; onCreateLoader treats 0 and null
     * alike and queries without a bucket filter.
     */
    private Long bucketId=0L;
    private Uri dataUri;
    private AppProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_deeplink);

        progressDialog = new AppProgressDialog(this);
        progressDialog.show();

        // This must run before the loader starts, because onCreateLoader reads bucketId and
        // indexOfUri reads dataUri.
        resolveBucketId();

        if(EasyPermissions.hasPermissions(this,PermissionUtils.storageAllPermissions))
        {
            getSupportLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);
        }
        else
        {
            EasyPermissions.requestPermissions(this,getResources().getString(R.string.read_extrenal),120,PermissionUtils.storageAllPermissions);
        }
    }

    /**
     * Returns null rather than throwing: any exception from the bucket lookup is swallowed, so a
     * URI that cannot be resolved still lets the activity go on.
     */
    private Long getIdFromUri(Uri uri)
    {
        Long id =null;
        try {
            id =  MediaFileUtils.getBucketId(getApplicationContext(),uri);
        }catch (Exception e){

        }
        return id;
    }

    @Override
    public Loader<List<MediaStoreData>> onCreateLoader(int id, final Bundle args) {

        // Only a real bucket id becomes a selection argument, passed as a string; for example,
        // bucket 12345 gives {"12345"}. Otherwise the loader gets no selection arguments.
        if(bucketId!=null&&bucketId!=0L) {

            String[] mSelectionArgs = {""+bucketId};
            return new MediaStoreLoader(this.getApplicationContext(), mSelectionArgs, false);

        }else {
            return new MediaStoreLoader(this.getApplicationContext(),null, false);
        }
    }


    /**
     * Any exception from finding the index or launching the viewer, such as a null list reaching
     * indexOfUri, falls back to openSingleImage, which opens just the one photo.
     */
    public void openFullScreen(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data)
    {
        try {

            int position  = indexOfUri(data,dataUri);
            // Dismissed before finish() so the dialog is not left attached to a finishing
            // activity.
            dismissProgress();
            FullScreenPhotos.launch(this, FullScreenPhotos.class, data,position);
            finish();

        }catch (Exception e)
        {
            openSingleImage();
        }

    }

    /**
     * Fallback that shows only the intent's photo: a single MediaStoreData holding the resolved
     * path and file size, with its other fields zero or null, opened at index 0. Any failure shows
     * a toast and closes the activity.
     */
    private void openSingleImage()
    {
        try {
            ArrayList<MediaStoreData> datas = new ArrayList<>();
            dataUri = getIntent().getData();

            String path = getPathFromUri(dataUri);
            File file = new File(path);

            // File.length() returns 0 for a missing file, so a bad path still yields an item
            // rather than an exception here.
            MediaStoreData singleData = new MediaStoreData(0L,path,file.length(),
                    null,0L,0L,0,null);
            datas.add(singleData);
            FullScreenPhotos.launch(this, FullScreenPhotos.class, datas,0);
            finish();
        }catch (Exception e)
        {
            Toast.makeText(getApplicationContext(),"Error! Sorry for inconvenience.",Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public void onLoadFinished(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
        openFullScreen(loader,data);
    }

    @Override
    public void onLoaderReset(Loader<List<MediaStoreData>> loader) {

    }


    /**
     * Returns the first item whose path ends in the URI's file name, or 0 when none does, so the
     * viewer opens at the first item.
     */
    private int indexOfUri(List<MediaStoreData> data,Uri uri)
    {
        String name =MediaFileUtils.getFileName(this.getApplicationContext(),uri);
        for(int i =0; i<data.size();i++)
        {
            MediaStoreData mediaStoreData = data.get(i);
            // The leading "/" keeps a name from matching the tail of a longer one: "a.jpg" matches
            // ".../a.jpg" but not ".../ba.jpg".
            if(mediaStoreData.path.endsWith("/" + name)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Activity.isDestroyed() exists only from API 17, so older devices check isFinishing() instead
     * before touching the dialog.
     */
    private void dismissProgress()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(!this.isDestroyed()) {
                if(progressDialog!=null&&progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
        else
        {
            if(!this.isFinishing()) {
                if(progressDialog!=null&&progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
    }

    /**
     * When the content resolver returns no cursor, the URI's own path is used. Otherwise the first
     * row's _data column gives the file path. Exceptions are not caught here and reach
     * openSingleImage's catch.
     */
    private String getPathFromUri(Uri data) {
        String path;
        Cursor cursor = this.getContentResolver().query(data, null, null, null, null);
        if (cursor == null) {
            path = data.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }
        return path;
    }

    /**
     * Sets dataUri and bucketId from the intent. Returns 0 only if reading the intent throws; a
     * failed lookup leaves bucketId null.
     */
    public Long resolveBucketId() {
        try {
            Intent intent = getIntent();
            dataUri = intent.getData();
            bucketId = getIdFromUri(intent.getData());
            return bucketId;
        }
        catch (Exception e)
        {

        }

        return 0L;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Starts the same loader onCreate would have started had permission already been held.
        getSupportLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads anywhere, to the system settings dialog; any other denial
        // is left as is.
        if (perms != null && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

}
