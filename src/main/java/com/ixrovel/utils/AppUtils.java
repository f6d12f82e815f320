/*
 * Static helpers used across screens. They schedule a one-shot alarm broadcast, share an audio
 * file through the system chooser, and apply a saved language to the app's resources. They also
 * look up resource ids by name and log screen views to Firebase Analytics. The methods share no
 * state with each other; each works only from its arguments, preferences or resources.
 */
package com.ixrovel.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.audiofx.BassBoost;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixrovel.AlarmReceiver;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.themelibrary.ThemeUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class AppUtils {
    public static String[] colorPalette = {"#3369e8", "#D0f256","#EEb211","#009925"};
    static BassBoost bassBoost=null;

    /**
     * Sets a single RTC_WAKEUP alarm at the calendar's time that broadcasts to AlarmReceiver. The
     * request code is always 1 and the intent carries no extras, so each call gets the same
     * PendingIntent, and a later call replaces the pending alarm rather than adding a second one.
     */
    public static void scheduleAlarm(Activity activity, Calendar mAlarmCalendar) {
        Intent intent = new Intent(activity, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 1, intent, 0);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(activity.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, mAlarmCalendar.getTimeInMillis(), pendingIntent);
    }

    public static void shareSong(Activity activity, String songPath) {
        Log.e("Songs path:  ", songPath);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("audio/*");

        // From Oreo on, the file goes out as a FileProvider content Uri with a temporary read
        // grant for the receiving app. The authority must match a provider declared for the app,
        // or getUriForFile throws.
        if (ThemeUtils.isOreoOrLater()) {
            Uri contentUri = FileProvider.getUriForFile(activity, "com.ixrovel.music.videoplayer.provider", new File(songPath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(shareIntent, "Dedicating Song using"));
        } else {
            // Older versions share a plain file Uri built directly from the path.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + songPath));
            activity.startActivity(Intent.createChooser(shareIntent, "Dedicating Song using"));
        }
    }

    /**
     * Reads the saved language, which is either a bare language such as "fr" or language_country
     * such as "pt_br" (giving Locale pt, BR), and pushes it into the app Resources configuration.
     * A missing or empty preference leaves the configuration unchanged, and any exception is
     * swallowed.
     */
    public static void setAppLanguage(Context context) {
        try {
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            String language = PreferenceUtils.getString(context, "APP_LANGAUGE");
            Locale locale = null;
            if (language != null && !language.equalsIgnoreCase("")) {
                String[] langSplit = language.split("_");
                if (langSplit.length>1) {
                      locale = new Locale(langSplit[0], langSplit[1].toUpperCase());
                } else {
                    locale = new Locale(language.toLowerCase());
                }

                conf.locale = locale;
                res.updateConfiguration(conf, dm);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Resolves a raw resource from its file name without the extension; getIdentifier returns 0
     * when there is no match.
     */
    public static int getRawResourceId(Context context, String text) {
        Resources resources = context.getResources();
        return resources.getIdentifier(text,
                "raw",
                context.getPackageName());
    }

    /**
     * Drawable of the flag for a language code ("pt_br" gives flag_pt_br); 0 when there is none.
     */
    public static int getFlagResId(Activity activity, String code) {
        return activity.getResources().getIdentifier("flag_" + code.toLowerCase(Locale.ENGLISH),
                "drawable",
                activity.getPackageName());
    }

    /**
     * Sends the screen name three ways: a custom SCREEN_NAME event, a SELECT_CONTENT event with
     * the same bundle, and setCurrentScreen. Failures are reported to Crashlytics instead of
     * propagating.
     */
    public static void logScreenView(Activity activity, String name) {
        try {
            final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle bundle = new Bundle();
            bundle.putString("SCREEN_NAME", name);
            firebaseAnalytics.logEvent("SCREEN_NAME", bundle);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            firebaseAnalytics.setCurrentScreen(activity, name, null /* class override */);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

}
