package com.lanmezo.universal.internal.view;

/**
 * The in-call buttons whose presses are reported (see CaseReporter.reportButtonPress).
 */
public enum CallButton {
    MICRO,
    VIDEO,
    FLASH,
    VIDEO_SOURCE,
    SNAPSHOT,
    ERASE,
    SAVE_MEDIA,
    VIDEO_PAUSE_RESUME,
    RECORDING_PAUSE_RESUME,
    SCREENCAST,
    SHARE_STOP,
    GEOLOCATION,
    AUDIO_SOURCE,
    SHARE_PHOTO,
    SHARE_PICTURE,
    SHARE_MEDIA,
    HANGUP
}
