package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A media file played as the call's video producer (a shared video), pausable like the camera.
 */
public class MyVideoProducerPlayerView extends PausableView {

    public MyVideoProducerPlayerView(Context context) {
        super(context);
    }

    public MyVideoProducerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
