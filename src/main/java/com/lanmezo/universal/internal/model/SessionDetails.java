package com.lanmezo.universal.internal.model;

/** What the backend tells of a call session: the user in it and the case it belongs to. */
public class SessionDetails {
    private final String userId;
    /** Null when the session has no case. */
    public final CaseInfo caseInfo;

    public SessionDetails(String userId, CaseInfo caseInfo) {
        this.userId = userId;
        this.caseInfo = caseInfo;
    }

    public String getUserId() {
        return userId;
    }

    public static class CaseInfo {
        public final long id;

        public CaseInfo(long id) {
            this.id = id;
        }
    }
}
