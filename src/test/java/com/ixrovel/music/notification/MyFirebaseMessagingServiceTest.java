/*
 * Delivers each message by starting MyFirebaseMessagingService with the message's extras on its
 * start intent. It then reads notification id 0 from the shadow NotificationManager, and the
 * intent behind its PendingIntent through getSavedIntent. A plain message's body becomes the
 * content text, and tapping it opens Splash. For an "UPGRADE_VERSION" message, the test expects
 * "1" to post nothing and "2" to post a store link for the app's package.
 */
package com.ixrovel.music.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixrovel.music.videoplayer.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void plainMessageShowsItsBodyAndOpensSplash() {
        deliver(new Intent().putExtra("from", "sender").putExtra("gcm.notification.body", "New videos"));

        // Id 0 is where the service is expected to post.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New videos", shadowOf(notification).getContentText().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void updateMessageNotifiesOnlyAboveTheInstalledVersion() {
        deliver(new Intent().putExtra("UPGRADE_VERSION", "1").putExtra("gcm.notification.body", "Update"));
        // Null means no notification was posted for version "1".
        assertNull(shadowOf(manager).getNotification(0));

        deliver(new Intent().putExtra("UPGRADE_VERSION", "2").putExtra("gcm.notification.body", "Update"));
        Notification notification = shadowOf(manager).getNotification(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // The update notification opens the store page instead of Splash.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.ixrovel.music.videoplayer", opened.getDataString());
    }

    private static void deliver(Intent message) {
        // The intent given to buildService is the one startCommand delivers, with flags 0 and
        // start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }
}
