/*
 * Sends screen views and click events to Firebase Analytics through the shared instance from
 * FirebaseAnalytics.getInstance. Both methods do nothing when given a null context or activity.
 */
package com.ixrovel.themelibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    public static void logScreen(Activity activity, String screenname) {
        if (activity != null) {
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                // Any exception from the screen call is swallowed, so an analytics failure does
                // not reach the caller.
                firebaseAnalytics.setCurrentScreen(activity, screenname, null);
            } catch (Exception e) {
            }
        }
    }

    public static void logEvent(Context context, String eventName, String keyClick) {
        if (context != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("click_event", eventName);
            // keyClick becomes the event name and eventName goes in the click_event parameter;
            // e.g. ThemeFragment logs event THEME_30 with click_event GRADIENT_THEME.
            firebaseAnalytics.logEvent(keyClick, bundle);
        }
    }
}
