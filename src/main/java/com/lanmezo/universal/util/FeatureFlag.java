package com.lanmezo.universal.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Features the host app can switch off with a boolean meta-data entry of its application, e.g.
 * {@code <meta-data android:name="com.lanmezo.universal.feature.AGENT" android:value="false"/>}.
 * A feature without an entry is enabled.
 */
public enum FeatureFlag {
    AGENT,
    AGENT_NOTIFICATIONS;

    private static final String PREFIX = "com.lanmezo.universal.feature.";

    public boolean isEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null || metaData.getBoolean(PREFIX + name(), true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
