/*
 * Only logs each received broadcast to logcat under the AlarmReceiver tag; it starts no work and
 * keeps no state.
 */
package com.ixrovel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarm set by AppUtils.scheduleAlarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "Alarm received");
    }
}
