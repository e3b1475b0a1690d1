package com.lanmezo.universal.internal.report;

import android.location.Location;

import com.lanmezo.universal.session.CallSession;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import net.midanex.sdk.Call;
import net.midanex.sdk.Room;

import java.util.Locale;

/**
 * A case report, as the JSON:API document {"data":{"type":"case-reports","id":…,"attributes":{…}}}.
 * What a report tells sits in the attributes: an action/state pair, who sent it (origin or slot),
 * and the call, room, consent, location or message facts of its kind. The reply to a new case
 * report carries the case id and the case's display and consent settings the same way.
 * Moshi reads and writes it through CaseReportJsonAdapter, found by the JsonClass annotation.
 */
@JsonClass(generateAdapter = true)
public class CaseReport {

    static final String TYPE = "case-reports";

    public final Data data;

    CaseReport(Data data) {
        this.data = data;
    }

    private static CaseReport of(String action, String state) {
        Data data = new Data();
        data.action = action;
        data.state = state;
        return new CaseReport(data);
    }

    /** Sent when the agent is told that a guest is ready. */
    public static CaseReport started() {
        return of("session", "started");
    }

    /** Sent when the host starts the session of a ready guest. */
    public static CaseReport ready() {
        return of("session", "ready");
    }

    public static CaseReport guestReady() {
        return of("guest", "ready");
    }

    public static CaseReport hostSession() {
        return of("session", "joined").asHost();
    }

    public static CaseReport forCallId(String callId) {
        CaseReport report = of("call", "ended");
        report.data.callId = callId;
        return report;
    }

    public static CaseReport forHostCallId(String callId) {
        return forCallId(callId).asHost();
    }

    /**
     * The call's id and its current state.
     */
    public static CaseReport forCall(Call call) {
        Call.CallState state = call.getState();
        CaseReport report = of("call", state != null ? state.name().toLowerCase(Locale.US) : null);
        report.data.callId = call.getCallId();
        return report;
    }

    public static CaseReport forAttendeeCall(CallSession session, Call call) {
        return forCall(call).asAttendee(session);
    }

    /**
     * The end of the session's call, told by the session's role (and slot, for an attendee).
     */
    public static CaseReport forSession(CallSession session) {
        CaseReport report = of("call", "ended");
        CallSession.CallRole role = session.info.role();
        if (role == CallSession.CallRole.HOST) {
            return report.asHost();
        } else if (role == CallSession.CallRole.GUEST) {
            return report.asGuest();
        } else if (role == CallSession.CallRole.ATTENDEE) {
            return report.asAttendee(session);
        }
        return report;
    }

    public static CaseReport forMedia(String action, String state) {
        return of(action, state);
    }

    public static CaseReport forHostMedia(String action, String state) {
        return of(action, state).asHost();
    }

    public static CaseReport forMediaSlot(String action, String state, int slot) {
        return of(action, state).setSlot(slot);
    }

    /**
     * A null text sends a message report without its text.
     */
    public static CaseReport forMessage(String text) {
        CaseReport report = of("message", "sent");
        report.data.message = text;
        return report;
    }

    public static CaseReport forRoom(Room room) {
        CaseReport report = of("room", "joined");
        report.data.appId = room.getAppId();
        report.data.userId = room.getUser();
        report.data.roomEnvironment = room.getEnvironment();
        return report;
    }

    public static CaseReport forHostRoom(Room room) {
        return forRoom(room).asHost();
    }

    public static CaseReport forAttendeeRoom(CallSession session, Room room) {
        return forRoom(room).asAttendee(session);
    }

    public static CaseReport acdDistribution(CallSession session) {
        return forCase(session, "acd").asGuest();
    }

    public static CaseReport codeDistribution(CallSession session) {
        return forCase(session, "code").asGuest();
    }

    /**
     * A guest whose usecase names no distribution.
     */
    public static CaseReport guestFallback(CallSession session) {
        return forCase(session, null).asGuest();
    }

    public static CaseReport attendeeSession(CallSession session) {
        return forCase(session, null).asAttendee(session);
    }

    /**
     * Opens the session's case (sent without an id, to v2/case-reports).
     */
    private static CaseReport forCase(CallSession session, String distribution) {
        CaseReport report = of("case", "opened");
        report.data.sessionId = session.sessionId();
        report.data.distribution = distribution;
        return report;
    }

    public CaseReport asGuest() {
        data.origin = "guest";
        return this;
    }

    public CaseReport asHost() {
        data.origin = "host";
        return this;
    }

    private CaseReport asAttendee(CallSession session) {
        data.origin = "attendee";
        return setSlot(session.info.slot());
    }

    public CaseReport setSlot(Integer slot) {
        data.slot = slot;
        return this;
    }

    /**
     * True for an accepted consent, false for a denied one.
     */
    public CaseReport setConsent(Boolean consent) {
        data.consent = consent;
        return this;
    }

    /**
     * A null location removes the position; the accuracy is sent only when the location has one.
     */
    public CaseReport setLocation(Location location) {
        data.latitude = location != null ? location.getLatitude() : null;
        data.longitude = location != null ? location.getLongitude() : null;
        data.accuracy = location != null && location.hasAccuracy() ? location.getAccuracy() : null;
        return this;
    }

    /**
     * The report's resource: its id (beside the attributes in JSON, hence transient here) and its
     * attributes. Null attributes are left out.
     */
    public static class Data {
        public transient String id;

        @Json(name = "action") String action;
        @Json(name = "state") String state;
        @Json(name = "origin") String origin;
        @Json(name = "slot") Integer slot;
        @Json(name = "session-id") String sessionId;
        @Json(name = "distribution") String distribution;
        @Json(name = "call-id") String callId;
        @Json(name = "app-id") String appId;
        @Json(name = "user-id") String userId;
        @Json(name = "environment") String roomEnvironment;
        @Json(name = "message") String message;
        @Json(name = "consent") Boolean consent;
        @Json(name = "latitude") Double latitude;
        @Json(name = "longitude") Double longitude;
        @Json(name = "accuracy") Float accuracy;

        // Answered by the case when a new case report is sent.
        @Json(name = "display-name") public String displayName;
        @Json(name = "display-name-mode") public String displayNameMode;
        @Json(name = "show-consent") public Boolean showConsent;
        @Json(name = "reference") public String reference;

        /**
         * Reports of a user's answer or position; their values are set on the report after.
         */
        public enum State {
            CONSENT_ACCEPTED("consent", "accepted"),
            CONSENT_DENIED("consent", "denied"),
            USER_LOCATION("location", "shared");

            private final String action;
            private final String state;

            State(String action, String state) {
                this.action = action;
                this.state = state;
            }

            public CaseReport toReport() {
                return of(action, state);
            }
        }
    }
}
