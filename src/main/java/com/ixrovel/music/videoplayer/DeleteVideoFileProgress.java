/*
 * Deletes videos while showing a stepped progress dialog, then returns the caller's "POS" extra as
 * a RESULT_OK result when the user taps OK. With a "BUCKET_ID" extra, a support Loader first
 * fetches that bucket's videos to size the dialog, and DeleteBucketTask removes the bucket's rows
 * from the MediaStore video table in the background. Without it, PathsToDeleteLoader receives the
 * "PATH" extra and reports the files to remove through onPathsFetched, which deletes each file in
 * its own delayed callback. Both branches pace the progress bar with the same count-based delay.
 */
package com.ixrovel.music.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.loader.VideoFileLoader;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.interfaces.DeleteListener;
import com.ixrovel.music.tasks.PathsToDeleteLoader;
import com.ixrovel.themelibrary.ui.AppProgressDialog;

import java.io.File;
import java.util.List;

public class DeleteVideoFileProgress extends AppCompatActivity implements  LoaderManager.LoaderCallbacks, DeleteListener {
  
    private String path = "";
    private AppProgressDialog loadingDialog;
    /**
     * Kept in a field so the delayed runnables in onPathsFetched can read each entry by index
     * after the method has returned.
     */
    private List<String> pathsToDelete;
    /**
     * One-element selection-args array holding bucketId. It stays null when no bucket id was
     * passed, and that null selects the path-based branch in onCreate.
     */
    private String[] bucketIds;
    /**
     * restartLoader with this id discards any earlier loader under the same id, so each creation
     * runs a fresh query.
     */
    private int loaderId = 1234;
    /**
     * -1 when the caller sent no "POS"; it is returned unchanged in the result intent.
     */
    private int selectedPosition;
    private String bucketId;

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The raw LoaderCallbacks type delivers the result as Object, but the only loader created
        // here is a VideoFileLoader returning a list of VideoFileInfo, which makes the cast hold.
        onVideoListLoaded(loader, (List<VideoFileInfo>) o);
    }
   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_layout);

        path = getIntent().getStringExtra("PATH");
        selectedPosition = getIntent().getIntExtra("POS", -1);
        bucketId = getIntent().getStringExtra("BUCKET_ID");
        if (bucketId != null) {
            bucketIds = new String[1];
            bucketIds[0] = bucketId;
        }

        if (bucketIds != null) {
            loadingDialog = new AppProgressDialog(this);
            // Cancelling only hides the loading dialog; the loader keeps running and
            // onVideoListLoaded still shows the progress dialog.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);

            loadingDialog.show();
            getSupportLoaderManager().restartLoader(loaderId, null, DeleteVideoFileProgress.this);
        } else {
            startDeletion();
        }
    }

    private void startDeletion() {
        PathsToDeleteLoader pathsToDeleteLoader = new PathsToDeleteLoader(this, path);
        pathsToDeleteLoader.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public Loader<List<VideoFileInfo>> onCreateLoader(int id, Bundle args) {
        // Queries with the single bucket id held in bucketIds.
        return new VideoFileLoader(this, bucketIds, false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * The video count only sizes and paces the progress dialog. The actual removal is one
     * MediaStore delete in DeleteBucketTask, which starts at once and is not awaited.
     */
    public void onVideoListLoaded(Loader<List<VideoFileInfo>> loader, List<VideoFileInfo> videos) {
        dismissLoadingDialog();
        MaterialDialog progressDialog = createProgressDialog(videos.size());
        int count = videos.size();
        progressDialog.show();
        int delay = 100;
        // Fewer items get a longer step. For example, 3 videos step every 500 ms and end at 1000
        // ms; 10 step every 200 ms and end at 1800 ms; 50 step every 100 ms and end at 4900 ms.
        if (count < 5) {
            delay = 500;
        } else if (count < 20) {
            delay = 200;
        }

        DeleteVideoFileProgress.DeleteBucketTask deleteBucketTask = new DeleteVideoFileProgress.DeleteBucketTask(this, bucketIds);
        deleteBucketTask.execute();

        for (int i = 0; i < videos.size(); i++) {
            // Each runnable is posted at i * delay with i starting at zero, so the first step
            // fires almost at once. With an empty list nothing is posted and the bar stays at
            // zero.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.incrementProgress(1);
                    if (count == 0) {
                        progressDialog.getTitleView().setVisibility(View.VISIBLE);
                        progressDialog.getContentView().setVisibility(View.GONE);
                    } else {
                        progressDialog.getTitleView().setVisibility(View.GONE);
                        progressDialog.getContentView().setVisibility(View.VISIBLE);
                    }
                }
            }, i * delay);
        }
    }
    /**
     * Deletes every external video row whose bucket id equals selectionArgs[0], off the main
     * thread. The selection takes its column name from MediaStore.Images.ImageColumns.BUCKET_ID.
     * There is no onPostExecute, so nothing on screen reacts when it finishes.
     */
    class DeleteBucketTask extends AsyncTask {
        private Context context;
        private String[] selectionArgs;
        final String selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
        public DeleteBucketTask(Context context, String[] selectionArgs) {
            this.context = context;
            this.selectionArgs = selectionArgs;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            return params;
        }
    }

    @Override
    public void onPathsFetched(List<String> pathsToDelete) {
        this.pathsToDelete = pathsToDelete;
        // No loading dialog is created in this branch, so the null check makes this call a no-op.
        dismissLoadingDialog();
        MaterialDialog progressDialog = createProgressDialog(this.pathsToDelete.size());
        int count = this.pathsToDelete.size();
        progressDialog.show();
        int delay = 100;
        if (count < 5) {
            delay = 500;
        } else if (count < 20) {
            delay = 200;
        }

        for (int i = 0; i < this.pathsToDelete.size(); i++) {
            // i changes on each pass, and Java only lets the runnable capture effectively final
            // locals, so position carries each runnable's own index.
            final int position = i;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String pathToDelete = DeleteVideoFileProgress.this.pathsToDelete.get(position);
                    File file = new File(pathToDelete);
                    if (null != file) {
                        file.delete();
                    }
                    progressDialog.incrementProgress(1);
                    if (count == 0) {
                        progressDialog.getTitleView().setVisibility(View.VISIBLE);
                        progressDialog.getContentView().setVisibility(View.GONE);
                    } else {
                        progressDialog.getTitleView().setVisibility(View.GONE);
                        progressDialog.getContentView().setVisibility(View.VISIBLE);
                    }
                }
            }, i * delay);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // After going back, control still falls through to the superclass handler.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * itemCount is the progress maximum, the number of items to delete.
     */
    private MaterialDialog createProgressDialog(int itemCount) {
        // Non-cancelable with autoDismiss off, so the dialog stays up until a button handler
        // dismisses it. The OK handler sets the result and finishes the activity, which is how the
        // caller learns the deletion was confirmed.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Deleting file(s)")
                .content("Deleting files")
                .progress(false, itemCount)
                .positiveText("OK")
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .autoDismiss(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        Intent intent = new Intent();
                        intent.putExtra("POS", selectedPosition);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        return builder.build();
    }


    private void dismissLoadingDialog() {
        // An exception thrown while dismissing is logged to Crashlytics rather than propagated to
        // the loader or task callback.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!DeleteVideoFileProgress.this.isDestroyed() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } else if (!DeleteVideoFileProgress.this.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            Crashlytics.log(ex.toString());
        }
    }

}
