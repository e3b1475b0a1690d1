package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.util.AttributeSet;

import net.midanex.sdk.VideoModule;

/**
 * The local camera as the call's video producer: which camera is used and whether its flash is
 * on.
 */
public class MyVideoProducerCameraView extends PausableView {

    private volatile VideoModule.CameraSource source = VideoModule.CameraSource.e;
    private volatile boolean flashEnabled;

    public MyVideoProducerCameraView(Context context) {
        super(context);
    }

    public MyVideoProducerCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoModule.CameraSource getSource() {
        return source;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }
}
