package com.lanmezo.universal.internal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import net.midanex.sdk.Call;
import net.midanex.sdk.ScreenshareProducer;
import net.midanex.sdk.Sink;

/**
 * The local screencast: a screenshare producer that the call's screenshare module binds and
 * starts. Captured frames go through send(Bitmap) while it is started.
 */
public class ScreencastView extends View implements ScreenshareProducer {

    private volatile Sink.ScreenshareSink sink;
    private volatile boolean started;

    public ScreencastView(Context context) {
        super(context);
    }

    public ScreencastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBind(Call call, Sink.ScreenshareSink screenshareSink) {
        sink = screenshareSink;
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
        sink = null;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    /**
     * Sends one captured frame; call it off the main thread. Returns false when not bound and
     * started, or when the sink refuses the frame.
     */
    public boolean send(Bitmap frame) {
        Sink.ScreenshareSink current = sink;
        return started && current != null && current.sendBitmap(frame);
    }
}
