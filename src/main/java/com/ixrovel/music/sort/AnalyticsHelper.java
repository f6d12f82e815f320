/*
 * Sends screen views and events to Firebase Analytics, doing nothing for a null Activity or
 * Context.
 */
package com.ixrovel.music.sort;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper
{

    public static void logScreen(Activity act, String name)
    {
        if (act != null)
        {
            // Any exception from the screen call is swallowed.
            try
            {
                FirebaseAnalytics.getInstance(act).setCurrentScreen(act, name, null);
            }catch (Exception E)
            {

            }

        }
    }

    public static void logEvent(Context context, String screenName,String event)
    {
        if(context!=null)
        {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();

            // The screen name goes under the key click_event while event becomes the Firebase
            // event name.
            bundle.putString("click_event", screenName);

            analytics.logEvent(event, bundle);

        }
    }


}
