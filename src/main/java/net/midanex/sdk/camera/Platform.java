package net.midanex.sdk.camera;

import android.content.Context;
import android.os.Build;

/**
 * Names the operating system the SDK runs on.
 */
public final class Platform {

    private Platform() {
    }

    /**
     * @return the platform name reported by the client, "Android"
     */
    public static String getName() {
        return "Android";
    }

    /**
     * @return for example "Android 10 (API 29), Google Pixel 3, com.example.app"
     */
    public static String describe(Context context) {
        return getName() + " " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), "
                + Build.MANUFACTURER + " " + Build.MODEL + ", " + context.getPackageName();
    }
}
