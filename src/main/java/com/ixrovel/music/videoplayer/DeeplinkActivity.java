/*
 * Opens a video passed to the app through the launching intent's data URI, once storage permission
 * is held. onCreate either calls openVideo directly or asks EasyPermissions; the result comes back
 * through onRequestPermissionsResult to onPermissionsGranted, which calls openVideo. openVideo
 * resolves the URI to a path with getPathFromUri. For a file that exists, it loads every video in
 * the same folder, and onVideoFilesLoaded starts the player at that file's index. Otherwise
 * playFromIntent or playSingleFile start the player with a one-item list. filePath and
 * loadingDialog are shared between openVideo and the asynchronous onVideoFilesLoaded callback.
 */
package com.ixrovel.music.videoplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.FileSpecUtils;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.interfaces.VideoFilesListener;
import com.ixrovel.music.sort.AnalyticsHelper;
import com.ixrovel.music.sort.UriHelper;
import com.ixrovel.music.tasks.VideoFilesLoader;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ui.AppProgressDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class DeeplinkActivity extends AppCompatActivity implements VideoFilesListener, EasyPermissions.PermissionCallbacks {

    /**
     * Created in openVideo and dismissed either in openVideo's failure paths or at the end of
     * onVideoFilesLoaded; null until openVideo has run.
     */
    private AppProgressDialog loadingDialog;
    /**
     * Resolved from the intent URI in openVideo; onVideoFilesLoaded later compares it with each
     * loaded entry to choose the start position.
     */
    private String filePath;
    private List<VideoFileInfo> videoList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.deeplink_fragment);

        if (EasyPermissions.hasPermissions(this, PermissionUtils.storageAllPermissions)) {
            openVideo();
        } else {
            // 120 is the request code; onPermissionsGranted and onPermissionsDenied receive it,
            // but neither branches on it.
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAllPermissions);
        }
    }

    /**
     * Any exception thrown in here dismisses the dialog, is reported to Crashlytics and shows a
     * toast, but the activity stays open.
     */
    private void openVideo() {

        try {

            // This dialog stays up until onVideoFilesLoaded dismisses it. A path missing on disk
            // or a failure below dismisses it at once.
            loadingDialog = new AppProgressDialog(this);
            loadingDialog.show();

            Uri fileUri = getIntent().getData();

            filePath = getPathFromUri(fileUri);

            if (filePath != null) {

                File currentFile = new File(filePath);

                // parentPath stays empty when the resolved path is not on disk, which sends the
                // flow to playFromIntent instead of a folder scan.
                String parentPath = "";
                if (currentFile.exists()) {
                    parentPath = currentFile.getParentFile().getPath();
                }

                if (parentPath == null || parentPath.equalsIgnoreCase("")) {
                    loadingDialog.dismiss();
                    playFromIntent(getIntent());
                } else {
                   // This activity is passed in, and its onVideoFilesLoaded consumes the folder's
                   // videos.
                   VideoFilesLoader videoFilesLoader = new VideoFilesLoader(this, parentPath, false, false);
                    // execute runs the loader asynchronously, so openVideo returns with the dialog
                    // still showing and the rest happens in onVideoFilesLoaded.
                    videoFilesLoader.execute();
                    AnalyticsHelper.logScreen(this, "VIDEO_LIST_SCREEN");
                }
            } else {
                // Reached only when both the resolver and the URI's own path component give null.
                Toast.makeText(getApplicationContext(), "Error! Not able to open this file.", Toast.LENGTH_SHORT).show();
                Crashlytics.log("Not able to open this file ");
                // finish only marks the activity to close, so playSingleFile still runs afterwards
                // and can start the player from the raw URI path.
                finish();
                playSingleFile();
            }
        } catch (Exception e) {
            if (loadingDialog != null) loadingDialog.dismiss();
            Crashlytics.logException(new Throwable("Error - Deep-link in video", e));
            Toast.makeText(getApplicationContext(),"Error in fetching video!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a one-entry list from the raw URI path without consulting the resolver. It stores the
     * full path as both name and path, with zero creation time, and passes the list through the
     * "IDLIST" extra. Any exception, such as one from a null data URI, is only logged, and then
     * nothing is started.
     */
    private void playSingleFile() {
        try {
            Uri fileUri = getIntent().getData();
            VideoFileInfo videoFileInfo = new VideoFileInfo();
            File file = new File(fileUri.getPath());

            videoFileInfo.file_name = file.getPath();
            videoFileInfo.file_path = file.getPath();
            videoFileInfo.createdTime = 0;
            videoFileInfo.isDirectory = false;
            videoFileInfo.setFindDuplicate(false);
            ArrayList<VideoFileInfo> videoFileInfos = new ArrayList<>();
            videoFileInfos.add(videoFileInfo);
            Intent intent = new Intent(this, ExoVideoPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IDLIST", videoFileInfos);
            intent.putExtra("POS", 0);
            intent.putExtra("DURATION", 0);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }
    }

    /**
     * Resolves the intent URI again and starts the player with a single entry whose name,
     * modification time and file info are read from disk. With no intent or no data URI it does
     * nothing, which leaves this activity open.
     */
    private void playFromIntent(Intent intent) {
        List<VideoFileInfo> videoList = new LinkedList<>();
        if (intent != null) {

            Uri fileUri = intent.getData();
            if (fileUri != null) {
                String filePath = getPathFromUri(fileUri);

                if (filePath == null) {
                    Toast.makeText(this, "Sorry! Seems That Video(s) list is empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(filePath);
                VideoFileInfo videoFileInfo = new VideoFileInfo();
                videoFileInfo.file_name = file.getName();
                videoFileInfo.file_path = file.getPath();
                videoFileInfo.createdTime = file.lastModified();
                videoFileInfo.isDirectory = file.isDirectory();
                videoFileInfo.setFindDuplicate(false);
                videoFileInfo.setFileInfo(FileSpecUtils.getInfo(file, 0));
                videoList.add(videoFileInfo);

                Intent playerIntent = new Intent(this, ExoVideoPlayerActivity.class);
                playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // LinkedList implements Serializable, so the cast only selects the
                // putExtra(String, Serializable) overload.
                playerIntent.putExtra("IDLIST", (Serializable) videoList);
                playerIntent.putExtra("POS", 0);
                playerIntent.putExtra("DURATION", 0);
                startActivity(playerIntent);
                finish();

            }
        }
    }

    private String getPathFromUri(Uri fileUri) {

        try {
            String tempPath = UriHelper.getPath(getApplicationContext(), fileUri);
            // Fall back to the raw URI path when no file path could be resolved
            if (TextUtils.isEmpty(tempPath)) {
                tempPath = fileUri.getPath();
            }
            return tempPath;
        } catch (Exception ex) {
            Log.e("FUCKED Exception ", ex.toString());
            return fileUri.getPath();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        openVideo();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog; a plain denial leaves this activity
        // on its layout without asking again.
        if (perms != null && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onVideoFilesLoaded(List<VideoFileInfo> fileInfos) {

        videoList = fileInfos;

        if (videoList != null && videoList.size() > 0) {

            int pos = indexOfFile(videoList, filePath);

            Intent intent = new Intent(this, ExoVideoPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The folder list goes through ExoPlayerDataHolder rather than an intent extra, unlike
            // the single-file paths, so only the position and a zero duration travel in the
            // intent.
            ExoPlayerDataHolder.setVideoList(videoList);
            intent.putExtra("POS", pos);
            intent.putExtra("DURATION", 0);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // A null or empty folder result falls back to playing just the opened file; any
            // exception from that fallback is swallowed.
            try {
                playFromIntent(getIntent());
            }catch (Exception ex){

            }
        }

        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices use isFinishing
        // as the liveness check before dismissing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (this != null && !this.isDestroyed() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else if (this != null && !isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does a linear, case-insensitive match of filePath against each entry's file_path. If nothing
     * matches it returns 0, so the player starts at the first video. For example,
     * "/sdcard/Movies/Clip.MP4" matches an entry "/sdcard/movies/clip.mp4". filePath must be
     * non-null, which openVideo checks before starting the loader.
     */
    private int indexOfFile(List<VideoFileInfo> videoList, String filePath) {
        int size = videoList.size();
        for (int i = 0; i < size; i++) {
            if (filePath.equalsIgnoreCase(videoList.get(i).file_path)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
