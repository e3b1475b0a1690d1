package com.lanmezo.universal.internal.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lanmezo.universal.R;

/**
 * The notification channels of the SDK. Each channel's id and name are string resources; each
 * also names the id of the notification it mainly shows.
 */
public enum NotificationChannels {

    MEDIA_UPLOADER(R.string.universal_media_uploader_notification_channel_id,
            R.string.universal_media_uploader_notification_channel_name,
            R.id.universal_media_uploader_uploading_notification_id),
    OFFLINE_MEDIA_UPLOADER(R.string.universal_offline_media_uploader_notification_channel_id,
            R.string.universal_offline_media_uploader_notification_channel_name,
            R.id.universal_offline_media_uploader_notification_id);

    private final int idRes;
    private final int nameRes;
    private final int notificationId;

    NotificationChannels(int idRes, int nameRes, int notificationId) {
        this.idRes = idRes;
        this.nameRes = nameRes;
        this.notificationId = notificationId;
    }

    /**
     * Creates the channel on Android O and later, with low importance so progress updates make no
     * sound. Creating an existing channel again only updates its name.
     */
    public void register(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(channelId(context),
                        context.getText(nameRes), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    public String channelId(Context context) {
        return context.getString(idRes);
    }

    public int notificationId() {
        return notificationId;
    }
}
