package com.lanmezo.universal.scenario.guest;

import android.text.TextUtils;

import com.lanmezo.universal.fcm.messages.GuestReady;

/** The agent joins the room where a guest is waiting. */
public class GuestScenario {
    private final String roomId;
    private final String pincode;
    private final String caseReportId;

    private GuestScenario(String roomId, String pincode, String caseReportId) {
        this.roomId = roomId;
        this.pincode = pincode;
        this.caseReportId = caseReportId;
    }

    /** The scenario for a guest-ready message, or null when the message names no room. */
    public static GuestScenario from(GuestReady message) {
        if (message == null || TextUtils.isEmpty(message.getRoomId())) {
            return null;
        }
        return new GuestScenario(message.getRoomId(), message.getPincode(), message.getCaseReportId());
    }

    @Override
    public String toString() {
        return "GuestScenario{roomId=" + roomId + ", pincode=" + pincode + ", caseReportId=" + caseReportId + '}';
    }
}
