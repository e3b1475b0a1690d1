package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.util.AttributeSet;

import net.midanex.sdk.u;

/**
 * The local camera as the call's video producer: which camera is used and whether its flash is
 * on. Only the rear camera has a flash, so switching to the front one turns it off.
 */
public class MyVideoProducerCameraView extends PausableView {

    private volatile u.a_2 source = u.a_2.e;
    private volatile boolean flashEnabled;

    public MyVideoProducerCameraView(Context context) {
        super(context);
    }

    public MyVideoProducerCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public u.a_2 getSource() {
        return source;
    }

    public synchronized void setSource(u.a_2 source) {
        this.source = source;
        if (source != u.a_2.f) {
            flashEnabled = false;
        }
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    /**
     * Returns whether the flash is on afterwards: it stays off on the front camera.
     */
    public synchronized boolean setFlashEnabled(boolean enabled) {
        flashEnabled = enabled && source == u.a_2.f;
        return flashEnabled;
    }
}
