/*
 * Builds the bodies for the recording requests. create gives a recording with no id that holds the
 * session, user and case ids. Once the backend returns the recording with its id, forUpload or
 * forSave copy only that id into a fresh recording whose single attribute is the status, so the
 * patch sends nothing else.
 */
package com.lanmezo.universal.agent;

import com.lanmezo.universal.session.CallSession;
import com.squareup.moshi.Json;

/**
 * The "recordings" resource: the recording of a call session. It is created for the session, then
 * patched with a status asking the backend to upload it ("upload") or to keep it ("save").
 */
public class Recording {
    @Json(name = "id")
    String id;
    @Json(name = "type")
    String type;
    @Json(name = "attributes")
    Attributes attributes;

    /**
     * No-argument constructor for Moshi when it reads replies.
     */
    Recording() {
    }

    private Recording(String id, Attributes attributes) {
        this.id = id;
        // Every recording built here carries the type "recordings".
        this.type = "recordings";
        this.attributes = attributes;
    }

    static class Attributes {
        @Json(name = "session-id")
        String sessionId;
        @Json(name = "user-id")
        String userId;
        @Json(name = "case-id")
        String caseId;
        @Json(name = "status")
        String status;
    }

    public static Recording create(CallSession session, String sessionId, String userId, String caseId) {
        Attributes attributes = new Attributes();
        attributes.sessionId = sessionId;
        attributes.userId = userId;
        attributes.caseId = caseId;
        // The id is null because the backend assigns it in its reply.
        return new Recording(null, attributes);
    }

    public static Recording forUpload(Recording recording) {
        return withStatus(recording, "upload");
    }

    public static Recording forSave(Recording recording) {
        return withStatus(recording, "save");
    }

    /**
     * recording must be non-null; only its id is carried over, and the other attributes stay null.
     */
    private static Recording withStatus(Recording recording, String status) {
        Attributes attributes = new Attributes();
        attributes.status = status;
        return new Recording(recording.id, attributes);
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // attributes may be null on a parsed reply, hence the check.
        return "Recording{id=" + id + ", status=" + (attributes == null ? null : attributes.status) + '}';
    }
}
