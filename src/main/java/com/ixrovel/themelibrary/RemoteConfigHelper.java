/*
 * Sets up Firebase Remote Config with bundled defaults, fetches server values after a delay, and
 * offers typed getters for the ad switches, a trending result limit, an app link and an app
 * version. The getters read the active values: the bundled defaults until a fetch succeeds and is
 * activated, then the fetched ones.
 */
package com.ixrovel.themelibrary;

import com.ixrovel.music.videoplayer.R;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigHelper {

    /**
     * Must run on a thread with a Looper because of the Handler. Defaults are set first, so the
     * getters have values before the delayed fetch.
     */
    public static void initRemoteConfig(){
        final FirebaseRemoteConfig rConfig = FirebaseRemoteConfig.getInstance();
        // With developer mode off, the library applies its normal throttling to frequent fetches.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        rConfig.setConfigSettings(configSettings);
        rConfig.setDefaults(R.xml.remote_config_default);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchRemoteConfig();
            }
        },1500);
    }

    public static void fetchRemoteConfig() {
        final FirebaseRemoteConfig rConfig = FirebaseRemoteConfig.getInstance();

        // The expiration is in seconds: 5 * 60 * 60 = 18000. A cached fetch younger than five
        // hours is reused instead of asking the server.
        long cacheExpiration = 5*60*60;
        rConfig.fetch(cacheExpiration).addOnSuccessListener(new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                // Fetched values stay pending until activateFetched, which makes them visible to
                // the getters below.
                rConfig.activateFetched();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    public static boolean areAdsEnabled(Context activity) {
        FirebaseApp.initializeApp(activity.getApplicationContext());
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String value = remoteConfig.getString("enable_ads_config");
        // Ads default to on. Only the string false, in any letter case, turns them off; an empty
        // or other value keeps them enabled.
        if (value == null || !value.equalsIgnoreCase("false"))
            return true;

        return false;
    }

    public static boolean isAdsOnPlayerEnabled(Context context) {
        FirebaseApp.initializeApp(context.getApplicationContext());
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String value = remoteConfig.getString("enable_ads_on_player");
        // This switch has the opposite default. Only true, in any letter case, enables player ads;
        // anything else disables them.
        if (value != null && value.equalsIgnoreCase("true"))
            return true;

        return false;
    }

    public static long getTrendingMaxResult(Activity activity) {
        FirebaseApp.initializeApp(activity.getApplicationContext());
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // getLong gives 0 when the key has no value or its value cannot be read as a number.
        return remoteConfig.getLong("trending_max_result");
    }

    public static String getAppLink(Activity activity) {
        FirebaseApp.initializeApp(activity.getApplicationContext());
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return remoteConfig.getString("app_link", null);
    }

    public static int getAppVersion(Activity activity) {
        FirebaseApp.initializeApp(activity.getApplicationContext());
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String version = remoteConfig.getString("app_version");
        // Integer.parseInt throws NumberFormatException for a non-integer value such as 1.2. An
        // empty value returns 0.
        if (version != null && !version.equalsIgnoreCase("")) {
            return Integer.parseInt(version);
        }
        return 0;
    }
}
