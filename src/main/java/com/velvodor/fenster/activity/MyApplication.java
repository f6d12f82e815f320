/*
 * Holds process-wide state for the app. On creation it stores itself in a static field so static
 * helpers can reach a Context, then sets up the permission helper, Firebase and Crashlytics. It
 * keeps the last played video in memory and loads it lazily from a stored JSON preference the
 * first time it is asked for. It also writes a resume bookmark for a video into the MediaStore.
 */
package com.velvodor.fenster.activity;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.model.LastPlayedVideoModel;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.prefrences.CustomPrefrences;
import com.ixrovel.themelibrary.PermissionUtils;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;

public class MyApplication extends MultiDexApplication {
    private static MyApplication instance;
    private static     LastPlayedVideoModel lastPlayedVideo;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance must be set before PermissionUtils.init and before any call to
        // getAppContext, or getAppContext returns null.
        instance = this;


        PermissionUtils.init(instance);



        // Any failure while starting Firebase or Crashlytics is swallowed, so the app still
        // launches without crash reporting.
        try {
            FirebaseApp.initializeApp(instance);
            Fabric fabric = new Fabric.Builder(this)
                    .kits(new Crashlytics())
                    .build();

            Fabric.with(fabric);

        }catch (Exception e)
        {

        }


    }

    public static Context getAppContext(){
        return instance;
    }

    /**
     * Returns the cached model when set; otherwise it parses the stored JSON, caches it and
     * returns it, and it returns null when no JSON is stored.
     */
    public static LastPlayedVideoModel getLastPlayedVideo() {
        if(lastPlayedVideo != null)
        {
            return lastPlayedVideo;
        }
        else
        {
            String json = CustomPrefrences.getStringValue(getAppContext(), CustomPrefrences.LAST_PLAYED_VIDEO);

            if (json != null) {
                Log.e("Json after ",json);

                // The TypeToken keeps the generic argument, so Gson builds VideoFileInfo items
                // rather than plain maps.
                Type type = new TypeToken<LastPlayedVideoModel<VideoFileInfo>>(){}.getType();
                lastPlayedVideo = new Gson().fromJson(json, type);

                return lastPlayedVideo;
            }

        }

        return null;
    }

    /**
     * Only the in-memory cache changes and the preference is not written, so after a restart
     * getLastPlayedVideo reads whatever the preference holds.
     */
    public static void setLastPlayedVideo(LastPlayedVideoModel lastPlayedVideo) {
        MyApplication.lastPlayedVideo = lastPlayedVideo;
    }

    /**
     * Puts bookmark_time into the BOOKMARK column of the external video row whose _ID equals id;
     * an exception is logged to Crashlytics rather than thrown.
     */
    public static void setResumePosition(Context context,long bookmark_time,long id) {
        try {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.BOOKMARK, bookmark_time);
            context.getContentResolver().update(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values, // new values
                    MediaStore.Video.VideoColumns._ID + "=?", // select row to update
                    new String[]{id + ""} // selection args
            );
        }  catch(Exception e)
        {
            Crashlytics.logException(new Throwable("Issue in set resume position",e));
        }
    }
}
