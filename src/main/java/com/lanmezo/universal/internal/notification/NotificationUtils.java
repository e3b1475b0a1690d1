package com.lanmezo.universal.internal.notification;

import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Helpers for notification builders.
 */
public final class NotificationUtils {

    private NotificationUtils() {
    }

    /**
     * Sets the short info text, such as "3/5". Android N and later no longer show the content info,
     * so there it goes in the sub text, which takes the same place in the header.
     */
    public static NotificationCompat.Builder setInfo(NotificationCompat.Builder builder, String info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return builder.setSubText(info);
        }
        return builder.setContentInfo(info);
    }
}
