package net.midanex.sdk.event.call;

import net.midanex.sdk.Call;

/**
 * Posted on the bus each time a call changes state.
 */
public final class StatusEvent {

    private final Call call;
    private final Call.CallState status;

    public StatusEvent(Call call, Call.CallState status) {
        this.call = call;
        this.status = status;
    }

    /**
     * @return the call the event is about
     */
    public Call getCall() {
        return call;
    }

    /**
     * @return the state the call has entered
     */
    public Call.CallState getStatus() {
        return status;
    }

    @Override public String toString() {
        return "StatusEvent{" + call + ", " + status + "}";
    }
}
