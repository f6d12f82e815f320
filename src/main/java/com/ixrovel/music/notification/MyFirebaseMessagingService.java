/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * first registers the "App Update" channel and then takes one of two paths. A data payload whose
 * UPGRADE_VERSION is higher than the installed versionCode posts a notification that opens the app
 * store page for this package. A message with no data but with a notification part posts one that
 * opens Splash. Both paths post with id 0, so a new notification replaces the one already shown.
 * The channel field holds the most recently built channel.
 */
package com.ixrovel.music.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrovel.music.videoplayer.Splash;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.music.videoplayer.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationChannel channel;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // This runs on every message so the channel exists before any notify call on Android 8 and
        // later; creating a channel again with the same id does not fail.
        createNotificationChannel();
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Data takes precedence. When any data is present, the plain notification branch is
        // skipped even if a notification part exists, and only the upgrade path can show
        // something.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

            if (remoteMessage.getData().containsKey("UPGRADE_VERSION")) {

                String versionCode  = remoteMessage.getData().get("UPGRADE_VERSION");

                if (versionCode!=null && !versionCode.equals("")) {

                    // The value must be a whole decimal number. For example, "42" parses to 42,
                    // and an update counts as available when the installed versionCode is 41 or
                    // lower.
                    if (isUpdateAvailable(Integer.parseInt(versionCode))) {

                        // The body text comes from the notification part, so a data-only upgrade
                        // message shows nothing.
                        if (remoteMessage.getNotification() != null) {
                            sendUpdateNotification(remoteMessage.getNotification().getBody());
                        }
                    }

                }
            }
        } else if (remoteMessage.getNotification() != null) {

            sendNotification(remoteMessage.getNotification().getBody());

        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {

        Intent intent = new Intent(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT, the PendingIntent can be sent only once, so tapping the notification
        // launches Splash a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "App Update");
        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder))
                        .setContentTitle("Media Player Hd")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void sendUpdateNotification(String messageBody) {
        String packagName = getApplicationContext().getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packagName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "App Update");
        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder))
                        .setContentTitle("Example Corp player")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Returns true only when the installed versionCode is strictly lower than the version given.
     * For example, installed 41 with payload 42 gives true, and 42 with 42 gives false. Any
     * exception, including a failed package lookup, leaves the result false.
     */
    private boolean isUpdateAvailable(int version) {
        boolean isUpdate = false;
        try {
            if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < version) {
                isUpdate = true;
            } else {
                isUpdate = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch(Exception e){
        }
        return isUpdate;
    }


    private void createNotificationChannel() {
        if(ThemeUtils.isOreoOrLater()) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The inner SDK_INT test checks API 26 directly, because NotificationChannel and
            // createNotificationChannel exist only from that level.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CharSequence name = "Example Corp Media Player Hd";
                // High importance allows heads-up display, while vibration, sound, lights and
                // badge are all switched off. Once a channel exists, the system keeps its first
                // importance and sound settings, so changing these values affects only new
                // installs.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel("App Update",
                        name, importance);
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Picks the small icon by API level. On API 21 and later it also sets the accent colour on the
     * builder it receives, as a side effect. Older versions use app_icon and set no colour.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        int appicon;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            appicon = R.drawable.app_icon_noti;
            notificationBuilder.setColor(getResources().
                    getColor(R.color.nit_common_color));
        } else {
            appicon = R.drawable.app_icon;
        }
        return appicon;
    }

}
