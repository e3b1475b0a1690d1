/*
 * Receives the stop broadcast from the notification's action and stops the audit service; any
 * other action is ignored.
 */
package com.lanmezo.extras.qos;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AuditServiceReceiver extends BroadcastReceiver {

    public static PendingIntent createStopIntent(Context context) {
        final Intent intent = new Intent(context, AuditServiceReceiver.class);
        intent.setAction("STOP");
        // Request code 0 with FLAG_UPDATE_CURRENT, so repeated calls reuse the same pending
        // intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A switch on a null String throws, so a missing action becomes an empty string.
        final String action = intent.getAction() == null ? "" : intent.getAction();
        switch (action) {
            case "STOP":
                AuditService.stop(context);
                break;
        }
    }
}
