package net.midanex.sdk.util;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.camera.Logger;

/**
 * Checks shared by the sinks and modules. Each returns false, after logging an error, when the
 * check fails.
 */
public final class ValidationChecks {

    /**
     * Largest screenshare frame, in pixels: 1920 × 1080.
     */
    static final int MAX_SHARE_PIXELS = 1920 * 1080;

    /**
     * Largest video frame, in pixels: 1920 × 1080.
     */
    static final int MAX_VIDEO_PIXELS = 1920 * 1080;

    private ValidationChecks() {
    }

    public static boolean checkState(Logger log, Call call, Call.CallState expected) {
        if (call == null) {
            log.error("[Call] must not be null");
            return false;
        }
        final Call.CallState state = call.getState();
        if (state != expected) {
            log.error("[Call] must be [%s] but is [%s]", expected, state);
            return false;
        }
        return true;
    }

    public static boolean checkStatus(Logger log, Rtcc rtcc, Rtcc.Status expected) {
        final Rtcc.Status status = rtcc.status();
        if (status != expected) {
            log.error("[Rtcc] must be [%s] but is [%s]", expected, status);
            return false;
        }
        return true;
    }

    /**
     * Both sides must be positive and the frame at most 1920 × 1080 pixels (any orientation).
     */
    public static boolean checkShareSize(Logger log, int width, int height) {
        return checkSize(log, "screenshare", width, height, MAX_SHARE_PIXELS);
    }

    /**
     * Both sides must be positive and the frame at most 1920 × 1080 pixels (any orientation).
     */
    public static boolean checkVideoSize(Logger log, int width, int height) {
        return checkSize(log, "video", width, height, MAX_VIDEO_PIXELS);
    }

    private static boolean checkSize(Logger log, String kind, int width, int height, int maxPixels) {
        if (width <= 0 || height <= 0) {
            log.error("[%s] size must be positive but is [%dx%d]", kind, width, height);
            return false;
        }
        if ((long) width * height > maxPixels) {
            log.error("[%s] size must be at most [%d] pixels but is [%dx%d]", kind, maxPixels, width, height);
            return false;
        }
        return true;
    }
}
