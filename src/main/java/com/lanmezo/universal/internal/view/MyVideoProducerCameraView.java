package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.util.AttributeSet;

import net.midanex.sdk.u;

/**
 * The local camera as the call's video producer: which camera is used and whether its flash is
 * on.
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

    public boolean isFlashEnabled() {
        return flashEnabled;
    }
}
