/*
 * Starts the token-refresh service once and scans the logs under "MyFirebaseIIDService". At least
 * one entry must be exactly "FCM token refreshed", and no entry may contain "local-".
 */
package com.ixrovel.music.notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void tokenRefreshIsHandledWithoutLoggingTheToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);

        boolean refreshed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseIIDService")) {
            // |= keeps the flag true once any single entry matches.
            refreshed |= item.msg.equals("FCM token refreshed");
            assertTrue(!item.msg.contains("local-"));
        }
        assertTrue(refreshed);
    }
}
