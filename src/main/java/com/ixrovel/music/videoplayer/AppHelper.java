package com.ixrovel.music.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixrovel.themelibrary.RemoteConfigHelper;

/**
 * The installed version and sharing the app's store link.
 */
public class AppHelper {

    /**
     * Returns 0 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Shares the remote app_link, or the store page of this package when none is set.
     */
    public static void shareApp(Activity activity) {
        String link = RemoteConfigHelper.getAppLink(activity);
        if (TextUtils.isEmpty(link)) {
            link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }
}
