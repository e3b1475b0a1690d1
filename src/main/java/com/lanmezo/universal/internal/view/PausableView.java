package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.midanex.sdk.VideoProducer;

/**
 * A local video producer whose video the user can pause and resume.
 */
public class PausableView extends View implements VideoProducer {

    private volatile boolean paused;

    public PausableView(Context context) {
        super(context);
    }

    public PausableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPaused() {
        return paused;
    }
}
