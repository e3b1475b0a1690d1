/*
 * Exposes the media uploader's notification strings (titles for the uploading, corrupted,
 * succeeded, failed and network states, plus text for the failed and network ones) as int
 * constants copied from the R.string entries of the same name.
 */
package com.lanmezo.universal;

/**
 * Holds resource ids from R.string under the same names, for code that refers to them through this
 * class.
 */
public final class StringRes {

    /**
     * Each constant only mirrors its R.string field, so a new uploader string needs its own line
     * here under the same name.
     */
    public static final int universal_media_uploader_notification_uploading_title = R.string.universal_media_uploader_notification_uploading_title;
    public static final int universal_media_uploader_notification_corrupted_title = R.string.universal_media_uploader_notification_corrupted_title;
    public static final int universal_media_uploader_notification_succeeded_title = R.string.universal_media_uploader_notification_succeeded_title;
    public static final int universal_media_uploader_notification_failed_title = R.string.universal_media_uploader_notification_failed_title;
    public static final int universal_media_uploader_notification_failed_text = R.string.universal_media_uploader_notification_failed_text;
    public static final int universal_media_uploader_notification_network_title = R.string.universal_media_uploader_notification_network_title;
    public static final int universal_media_uploader_notification_network_text = R.string.universal_media_uploader_notification_network_text;
}
