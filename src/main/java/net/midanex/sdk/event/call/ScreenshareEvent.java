package net.midanex.sdk.event.call;

import net.midanex.sdk.Call;

/**
 * Posted on the bus when a call starts or stops sending or receiving a screenshare. It carries
 * both flags as they are after the change.
 */
public final class ScreenshareEvent {

    private final Call call;
    private final boolean sending;
    private final boolean receiving;

    public ScreenshareEvent(Call call, boolean sending, boolean receiving) {
        this.call = call;
        this.sending = sending;
        this.receiving = receiving;
    }

    public boolean isSending() {
        return sending;
    }

    public boolean isReceiving() {
        return receiving;
    }

    @Override public String toString() {
        return "ScreenshareEvent{sending=" + sending + ", receiving=" + receiving + "}";
    }
}
