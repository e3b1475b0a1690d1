package com.lanmezo.universal.internal.model;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

/**
 * Messages sent to the peers over the current call's data channel. The constant's name is the
 * action the peers receive.
 */
public enum DataChannelAction {
    CAPABILITIES_UPDATE,
    CAPABILITIES_RESPONSE,
    SWITCH_ACCEPT,
    SWITCH_CANCEL,
    VIDEO_ANNOTATION;

    /**
     * Sends nothing when there is no current call.
     */
    public void send(String payload) {
        Call call = Rtcc.instance().call().current();
        if (call == null) {
            return;
        }
        call.sendDataChannelMessage(name(), payload);
    }
}
