package com.lanmezo.universal;

/**
 * Holds resource ids from R.id under the same names, for code that refers to them through this
 * class.
 */
public final class IdRes {

    public static final int universal_media_uploader_uploading_notification_id = R.id.universal_media_uploader_uploading_notification_id;
    public static final int universal_media_uploader_corrupted_notification_id = R.id.universal_media_uploader_corrupted_notification_id;
    public static final int universal_media_uploader_success_notification_id = R.id.universal_media_uploader_success_notification_id;
    public static final int universal_media_uploader_fail_notification_id = R.id.universal_media_uploader_fail_notification_id;
    public static final int universal_media_uploader_no_connectivity_notification_id = R.id.universal_media_uploader_no_connectivity_notification_id;
}
