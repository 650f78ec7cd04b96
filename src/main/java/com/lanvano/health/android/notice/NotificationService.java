package com.lanvano.health.android.notice;

import android.service.notification.NotificationListenerService;

/**
 * Listens to the phone's notifications for the bracelet. isReceiveNotice is false while a
 * firmware update runs, when no notice may be passed on.
 */
public class NotificationService extends NotificationListenerService {
    public static boolean isReceiveNotice = true;
}
