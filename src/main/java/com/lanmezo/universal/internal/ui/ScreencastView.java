/*
 * A view whose producer role consists only of a started flag. onStart sets it, onStop and onUnbind
 * clear it, and isStarted reports it. onBind keeps neither the call nor the sink.
 */
package com.lanmezo.universal.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.midanex.sdk.Call;
import net.midanex.sdk.ScreenshareProducer;
import net.midanex.sdk.Sink;

/**
 * The local screencast: a screenshare producer that the call's screenshare module binds and
 * starts.
 */
public class ScreencastView extends View implements ScreenshareProducer {

    /**
     * Volatile, so a flag written by one thread's callback is seen by isStarted read on another
     * thread.
     */
    private volatile boolean started;

    public ScreencastView(Context context) {
        super(context);
    }

    public ScreencastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The sink is not stored, so nothing here writes frames to it.
     */
    @Override
    public void onBind(Call call, Sink.ScreenshareSink screenshareSink) {
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    @Override
    public void onUnbind() {
        started = false;
    }

    @Override
    public boolean isStarted() {
        return started;
    }
}
