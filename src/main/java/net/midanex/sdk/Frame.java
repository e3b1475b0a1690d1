package net.midanex.sdk;

import android.graphics.Bitmap;

/**
 * A decoded frame of a screenshare received from the remote side.
 */
public final class Frame {

    private final Bitmap bitmap;
    private final long timestamp;

    /**
     * @param bitmap    the decoded image
     * @param timestamp when it was received, in ms since the epoch
     */
    public Frame(Bitmap bitmap, long timestamp) {
        if (bitmap == null) {
            throw new IllegalArgumentException("[bitmap] must not be null");
        }
        this.bitmap = bitmap;
        this.timestamp = timestamp;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
