/*
 * Static helpers that save the last played queue, measure the status bar, trim a path to its
 * parent folder, show toasts and start services across Android versions.
 */
package com.velvodor.fenster.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.model.LastPlayedVideoModel;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.prefrences.CustomPrefrences;

import java.io.File;
import java.util.List;

public class FensterHelper {

    /**
     * Keeps the queue, the item position and the playback duration in MyApplication. When an app
     * context exists, it also saves them as Gson JSON in preferences and broadcasts the
     * com.videoplayer.rox.updateheader action.
     */
    public static void saveLastPlayed(List<VideoFileInfo> list, int position, long duration) {
        LastPlayedVideoModel lastPlayedVideoModel = new LastPlayedVideoModel();
        lastPlayedVideoModel.setQueue_list(list);
        lastPlayedVideoModel.setPosition(position);
        lastPlayedVideoModel.setDuration(duration);
        MyApplication.setLastPlayedVideo(lastPlayedVideoModel);
        String lastPlayedVideoJson = new Gson().toJson(lastPlayedVideoModel);
        Log.d("MODEL JSON", lastPlayedVideoJson);
        Context context = MyApplication.getAppContext();
        if(context != null) {
            CustomPrefrences.putString(context, CustomPrefrences.LAST_PLAYED_VIDEO, lastPlayedVideoJson);
            Intent intent = new Intent();
            intent.setAction("com.videoplayer.rox.updateheader");
            context.sendBroadcast(intent);
        }

    }

    public static int getStatusBarHeight(Context c) {
        if (c != null) {
            int result = 0;
            int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = c.getResources().getDimensionPixelSize(resourceId);
            } else {
                // Without the system dimen, falls back to 25 dp converted to pixels, so density
                // 3.0 gives 75. A null context returns 25 unscaled.
                result = (int) (25 * c.getResources().getDisplayMetrics().density);
            }
            return result;
        }
        return 25;
    }

    public static String getParentPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            boolean endsWithSeparator = path.endsWith(File.separator);
            // Searching back from before the last character drops a trailing separator: both
            // /a/b/c and /a/b/c/ find the slash at index 4 and give /a/b. An empty or null path is
            // returned unchanged.
            return path.substring(0,path.lastIndexOf(File.separatorChar, endsWithSeparator ? path.length() - 2 : path.length() - 1));
        }
        return path;
    }

    public static void showToast(Context context, int resId) {
        if(context != null) {
            Toast.makeText(context,resId,Toast.LENGTH_LONG).show();
        }
    }

    public static void startServiceCompat(Context context,Intent intent) {
        if(context != null && intent != null) {
            // Android 8.0 (O) and later use startForegroundService here, and earlier versions use
            // startService. Null arguments do nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }
}
