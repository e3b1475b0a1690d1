package com.lanmezo.universal.api;

/**
 * Credential of guest and attendee reports: the session's target id, sent as the
 * X-Authorization-Target header. Its toString() is the header value; a null id sends no header.
 */
public final class ReportTarget {

    private final String targetId;

    private ReportTarget(String targetId) {
        this.targetId = targetId;
    }

    public static ReportTarget of(String targetId) {
        return new ReportTarget(targetId);
    }

    @Override
    public String toString() {
        return targetId;
    }
}
