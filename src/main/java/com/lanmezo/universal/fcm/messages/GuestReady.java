/*
 * Immutable carrier for a guest-ready push, set once in the constructor and read through getters.
 * UniversalNotification tags its notification with the pincode, copies all four fields into the
 * accept and deny intents, and ActionReceiver rebuilds the message from them.
 */
package com.lanmezo.universal.fcm.messages;

/** Push message: the guest holding a pincode is ready in a room. */
public class GuestReady {
    /**
     * The pincode identifies the guest: it is the notification tag and, with the action, the
     * PendingIntent request code.
     */
    private final String pincode;
    private final long usecaseId;
    private final String caseReportId;
    private final String roomId;

    public GuestReady(String pincode, long usecaseId, String caseReportId, String roomId) {
        this.pincode = pincode;
        this.usecaseId = usecaseId;
        this.caseReportId = caseReportId;
        this.roomId = roomId;
    }

    public String getPincode() {
        return pincode;
    }

    public long getUsecaseId() {
        return usecaseId;
    }

    public String getCaseReportId() {
        return caseReportId;
    }

    public String getRoomId() {
        return roomId;
    }

    @Override
    public String toString() {
        return "GuestReady{pincode=" + pincode + ", usecaseId=" + usecaseId
                + ", caseReportId=" + caseReportId + ", roomId=" + roomId + '}';
    }
}
