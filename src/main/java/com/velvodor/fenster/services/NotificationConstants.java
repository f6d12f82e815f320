/*
 * Fixed notification id; posting again with it replaces the earlier notification.
 */
package com.velvodor.fenster.services;

public class NotificationConstants {
    public static final int NOTIFICATION_ID = 101;
}
