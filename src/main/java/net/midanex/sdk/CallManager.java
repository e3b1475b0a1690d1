package net.midanex.sdk;

import net.midanex.sdk.camera.Logger;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.util.ValidationChecks;

/**
 * Places calls and keeps the current one. One call at a time.
 */
public class CallManager {

    private static final Logger log = Logger.get(Logger.LogTag.ENGINE);

    private final Rtcc rtcc;
    private volatile Call current;
    /**
     * The settings of the call being placed, until the engine reports it created.
     */
    private Call.Options placing;

    CallManager(Rtcc rtcc) {
        this.rtcc = rtcc;
    }

    /**
     * @return the call in progress (CREATING or ACTIVE), or null
     */
    public Call current() {
        return current;
    }

    /**
     * Places a call with the given settings. The call is reported on the bus through
     * {@link StatusEvent}s: CREATING, then ACTIVE. Needs a CONNECTED {@link Rtcc} and no call in
     * progress.
     */
    public void place(Call.Options settings) {
        if (settings == null) {
            throw new IllegalArgumentException("[settings] must not be null");
        }
        if (!ValidationChecks.checkStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        final Call.Options options;
        synchronized (this) {
            if (current != null || placing != null) {
                log.warn("A call is already in progress, not placing another one");
                return;
            }
            // The builder may be reused by the caller, so its values are taken now.
            options = settings.copy();
            placing = options;
        }
        Jni.nPlaceCall(options.audio, options.video, options.resolution.width, options.resolution.height);
    }

    Call find(String callId) {
        final Call call = current;
        return call != null && call.callId.equals(callId) ? call : null;
    }

    // region Engine callbacks

    void onCallCreated(String callId) {
        final Call call;
        synchronized (this) {
            final Call.Options options = placing != null ? placing : new Call.Options();
            placing = null;
            call = new Call(rtcc, callId, options);
            current = call;
        }
        rtcc.bus.post(new StatusEvent(call, Call.CallState.CREATING));
    }

    void onCallEnded(Call call) {
        synchronized (this) {
            if (current == call) {
                current = null;
            }
        }
    }

    void clear() {
        synchronized (this) {
            current = null;
            placing = null;
        }
    }

    // endregion
}
