package com.lanmezo.universal.internal.model;

import net.midanex.sdk.VideoModule;

/**
 * What the remote side of the call allows or runs on the local device: micro, video, flash,
 * paused video, screencast, media picker, and the camera it selected.
 */
public class CallPermissions {

    private boolean remoteMicro;
    private boolean remoteVideo;
    private boolean remoteFlash;
    private boolean remotePaused;
    private boolean remoteScreencast;
    private boolean remotePicker;
    private VideoModule.CameraSource cameraSource;

    public boolean isRemoteMicro() {
        return remoteMicro;
    }

    public boolean isRemoteVideo() {
        return remoteVideo;
    }

    public boolean isRemoteFlash() {
        return remoteFlash;
    }

    public boolean isRemotePaused() {
        return remotePaused;
    }

    public boolean isRemoteScreencast() {
        return remoteScreencast;
    }

    public boolean isRemotePicker() {
        return remotePicker;
    }

    /**
     * The camera the remote side selected; null when it selected none.
     */
    public VideoModule.CameraSource getCameraSource() {
        return cameraSource;
    }

    public void setCameraSource(VideoModule.CameraSource cameraSource) {
        this.cameraSource = cameraSource;
    }
}
