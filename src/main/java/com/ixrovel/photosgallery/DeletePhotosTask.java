/*
 * Removes images by MediaStore id on a background thread, then notifies the listener from
 * onPostExecute.
 */
package com.ixrovel.photosgallery;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ixrovel.photosgallery.utils.MediaFileUtils;

import java.util.ArrayList;

/**
 * Deletes the given MediaStore image ids off the UI thread, then tells the listener.
 */
public class DeletePhotosTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final DeletePhotosListener listener;
    private final ArrayList<Long> ids;

    public DeletePhotosTask(Activity activity, DeletePhotosListener listener, ArrayList<Long> ids) {
        // Keeps the application context, not the activity, for the background work.
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.ids = ids;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        MediaFileUtils.deleteImages(context, ids);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Called on the UI thread after doInBackground returns.
        listener.showDeleteSuccessToast();
    }
}
