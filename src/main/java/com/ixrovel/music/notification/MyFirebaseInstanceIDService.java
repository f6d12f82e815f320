/*
 * Handles Firebase Cloud Messaging token refreshes by fetching the new instance token, logging
 * only that a refresh happened, and passing the token to sendRegistrationToServer.
 */
package com.ixrovel.music.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The log line records the event but not the token value.
        Log.d(TAG, "FCM token refreshed");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
