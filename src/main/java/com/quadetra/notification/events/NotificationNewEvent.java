package com.quadetra.notification.events;

/**
 * Posted when a new message has been stored (AppPreferences.getNotificationMessage()).
 */
public class NotificationNewEvent {
}
