package com.lanmezo.universal.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the retry alarm set by UploaderService.scheduleRetryAlarm and starts the uploader.
 */
public class UploadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UploaderService.startService(context);
    }
}
