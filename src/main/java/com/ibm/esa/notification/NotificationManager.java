package com.ibm.esa.notification;

import com.ibm.esa.utils.LocationHelper;

import java.util.Date;

/**
 * Records each notification, one line each, in logs/notification.log in the workspace, where a
 * user reads them. Delivery by mail or SNMP is not part of this program.
 */
public final class NotificationManager {

    private NotificationManager() {
    }

    /**
     * info may be null.
     */
    public static void sendNotification(int type, String subject, String message, NotificationSNMPInfo info) {
        LocationHelper.appendToLog("notification.log",
            new Date() + " type=" + type + " subject=" + subject + " message=" + message + " info=" + info);
    }
}
