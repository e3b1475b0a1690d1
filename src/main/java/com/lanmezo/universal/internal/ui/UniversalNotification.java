/*
 * Builds and posts the agent's notifications on one high-importance channel. show creates the
 * channel, has the constant build its notification, and posts it under the constant's fixed id and
 * the tag from tag(). The accept and deny buttons of a guest-ready notification carry the
 * GuestReady fields in broadcast intents. ActionReceiver rebuilds the message from them and passes
 * it to the agent manager. Because the tag is the pincode, several guests' notifications coexist
 * under one id, and posting again for the same pincode replaces that guest's notification.
 */
package com.lanmezo.universal.internal.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.DrawableRes;
import com.lanmezo.universal.R;
import com.lanmezo.universal.fcm.messages.GuestReady;
import com.lanmezo.universal.fcm.messages.Test;

import java.util.Objects;

/**
 * The agent's notifications: PING answers a test push; GUEST_READY tells that a guest is waiting
 * and offers to accept or deny (handled by {@link ActionReceiver}). A guest-ready notification is
 * tagged with the guest's pincode, so each guest has its own.
 */
public enum UniversalNotification {
    /**
     * PING has no tag, so a new ping replaces the previous one.
     */
    PING(0x7a01) {
        @Override
        NotificationCompat.Builder builder(Context context, Object message) {
            String text = ((Test) message).getMessage();
            return base(context)
                    .setSmallIcon(DrawableRes.universal_icon)
                    .setContentTitle(context.getString(R.string.universal_agent_notification_ping_title))
                    .setContentText(text != null ? text : context.getString(R.string.universal_agent_notification_ping_text))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
    },
    /**
     * From Android O on, the channel's importance rather than this priority decides how the
     * notification is shown; the priority applies on older versions.
     */
    GUEST_READY(0x7a02) {
        @Override
        NotificationCompat.Builder builder(Context context, Object message) {
            GuestReady guestReady = (GuestReady) message;
            // The pincode fills the text's format argument, and each button gets its own
            // PendingIntent built from the same message.
            return base(context)
                    .setSmallIcon(DrawableRes.universal_icon_agent_notification_guest_ready)
                    .setContentTitle(context.getString(R.string.universal_agent_notification_guest_ready_title))
                    .setContentText(context.getString(R.string.universal_agent_notification_guest_ready_text, guestReady.getPincode()))
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .addAction(DrawableRes.universal_icon_agent_notification_guest_ready_accept,
                            context.getString(R.string.universal_agent_notification_guest_ready_accept),
                            ActionReceiver.intent(context, ActionReceiver.ACTION_ACCEPT, guestReady))
                    .addAction(DrawableRes.universal_icon_agent_notification_guest_ready_deny,
                            context.getString(R.string.universal_agent_notification_guest_ready_deny),
                            ActionReceiver.intent(context, ActionReceiver.ACTION_DENY, guestReady));
        }

        @Override
        String tag(Object message) {
            // show and cancel must be given a message with the same pincode to reach the same
            // notification.
            return ((GuestReady) message).getPincode();
        }
    };

    static final String CHANNEL_ID = "universal_agent";

    private final int notificationId;

    UniversalNotification(int notificationId) {
        this.notificationId = notificationId;
    }

    abstract NotificationCompat.Builder builder(Context context, Object message);

    /**
     * A null tag keys the notification by its id alone.
     */
    String tag(Object message) {
        return null;
    }

    public void show(Context context, Test message) {
        notify(context, message);
    }

    public void show(Context context, GuestReady message) {
        notify(context, message);
    }

    /**
     * The tag comes from this constant's tag(), so only GUEST_READY removes the pincode-tagged
     * notification.
     */
    public void cancel(Context context, GuestReady message) {
        NotificationManagerCompat.from(context).cancel(tag(message), notificationId);
    }

    private void notify(Context context, Object message) {
        // The channel is created before every post, because from Android O on a notification on a
        // missing channel is not shown; creating it again only updates its name.
        createChannel(context);
        Notification notification = builder(context, message).build();
        NotificationManagerCompat.from(context).notify(tag(message), notificationId, notification);
    }

    private static NotificationCompat.Builder base(Context context) {
        // Auto-cancel removes the notification when its body is tapped; pressing an action button
        // does not remove it by itself.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setColor(ContextCompat.getColor(context, R.color.universal_colorNotification))
                .setLargeIcon(getLargeIcon(context))
                .setAutoCancel(true);
    }

    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.universal_agent_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** The app icon (DrawableRes.universal_icon) as a notification large icon. */
    public static Bitmap getLargeIcon(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.universal_icon);
        if (bitmap != null) {
            return bitmap;
        }
        // Not a bitmap resource (e.g. a vector): draw it.
        Drawable drawable = ContextCompat.getDrawable(context, DrawableRes.universal_icon);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The intrinsic size is -1 for drawables that have none; clamping to 1 keeps createBitmap
        // from throwing, so -1 x -1 becomes a 1 x 1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Receives the accept and deny actions of a guest-ready notification. */
    public static class ActionReceiver extends BroadcastReceiver {
        static final String ACTION_ACCEPT = "com.lanmezo.universal.agent.GUEST_READY_ACCEPT";
        static final String ACTION_DENY = "com.lanmezo.universal.agent.GUEST_READY_DENY";
        private static final String EXTRA_PINCODE = "pincode";
        private static final String EXTRA_USECASE_ID = "usecase-id";
        private static final String EXTRA_CASE_REPORT_ID = "case-report-id";
        private static final String EXTRA_ROOM_ID = "room-id";

        static PendingIntent intent(Context context, String action, GuestReady message) {
            Intent intent = new Intent(context, ActionReceiver.class)
                    .setAction(action)
                    .putExtra(EXTRA_PINCODE, message.getPincode())
                    .putExtra(EXTRA_USECASE_ID, message.getUsecaseId())
                    .putExtra(EXTRA_CASE_REPORT_ID, message.getCaseReportId())
                    .putExtra(EXTRA_ROOM_ID, message.getRoomId());
            // Accept and deny already differ by action. Different guests share the action and
            // component, so the pincode in the hash keeps one guest's PendingIntent, and its
            // extras, from being replaced by another's under FLAG_UPDATE_CURRENT.
            int requestCode = Objects.hash(action, message.getPincode());
            // FLAG_UPDATE_CURRENT refreshes the extras when the same guest is posted again;
            // FLAG_IMMUTABLE keeps the sending side from changing them.
            return PendingIntent.getBroadcast(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String pincode = intent.getStringExtra(EXTRA_PINCODE);
            // Without a pincode the guest cannot be named, so the broadcast is dropped before Core
            // is touched.
            if (TextUtils.isEmpty(pincode)) {
                return;
            }
            // A notification action can start the app in a fresh process, so Core is initialised
            // before agentManager is used.
            Core.init(context);
            // A missing usecase id reads as 0; the other extras may be null.
            GuestReady message = new GuestReady(pincode, intent.getLongExtra(EXTRA_USECASE_ID, 0),
                    intent.getStringExtra(EXTRA_CASE_REPORT_ID), intent.getStringExtra(EXTRA_ROOM_ID));
            // Any other action is ignored, though Core has already been initialised.
            if (ACTION_ACCEPT.equals(intent.getAction())) {
                Core.agentManager().acceptGuestReady(message);
            } else if (ACTION_DENY.equals(intent.getAction())) {
                Core.agentManager().denyGuestReady(message);
            }
        }
    }
}
