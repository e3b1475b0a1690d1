/*
 * Sends call-session events to a reporting backend through Retrofit: readiness, call status, room
 * changes, button presses, chat messages, consent, location and case creation. Each public entry
 * point builds a CaseReport (or a raw JSON body) and routes it by the session's role. HOST reports
 * go through the agent held by Core, using AgentRequest and the agent's environment. GUEST and
 * ATTENDEE reports go to a ReportTarget built from the session's targetId, using the session's
 * environment. Most sends are enqueued with NoopCallback, and this code never reads their
 * responses; only sendCaseReport writes the server's answer back into session.info and a
 * ReportCallback.
 */
package com.lanmezo.universal.internal.report;

import android.location.Location;
import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.agent.Usecase;
import com.lanmezo.universal.api.AgentRequest;
import com.lanmezo.universal.api.ApiFactory;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.api.NoopCallback;
import com.lanmezo.universal.api.ReportTarget;
import com.lanmezo.universal.consent.ConsentResult;
import com.lanmezo.universal.fcm.messages.GuestReady;
import com.lanmezo.universal.internal.messaging.Message;
import com.lanmezo.universal.internal.model.CallPermissions;
import com.lanmezo.universal.internal.ui.ScreencastView;
import com.lanmezo.universal.internal.view.CallButton;
import com.lanmezo.universal.internal.view.MyVideoProducerCameraView;
import com.lanmezo.universal.internal.view.MyVideoProducerPlayerView;
import com.lanmezo.universal.internal.view.PausableView;
import com.lanmezo.universal.session.CallSession;

import net.midanex.sdk.Call;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.Recorder;
import net.midanex.sdk.Room;
import net.midanex.sdk.VideoModule;
import net.midanex.sdk.VideoProducer;

import org.json.JSONObject;

public class CaseReporter {
    /**
     * Receives the outcome of reportCase. onSuccess gets the id of the case the server returned.
     * onFailure is called for a non-successful response, an empty body or a transport error.
     */
    public interface ReportCallback {
        void onSuccess(String messagingId);
        void onFailure();
    }

    /**
     * Builds a new ReportService through ApiFactory on every call; nothing is cached in this
     * class, so each report creates its own service for the given environment.
     */
    private static ReportService createService(Environment env) {
        return ApiFactory.create(ReportService.class, env);
    }

    /**
     * Sent on the agent route and keyed by the metadata's room id rather than a session id;
     * reportHostStarted uses the same path with ready() instead of started().
     */
    public static void reportReady(Agent agent, GuestReady metadata) {
        sendReady(agent, metadata, CaseReport.started());
    }

    /**
     * Uses the same agent route and room-id key as sendReady but builds the request directly with
     * CaseReport.guestReady().
     */
    public static void reportGuestReady(Agent agent, GuestReady info) {
        createService(agent.getEnvironment())
                .send(AgentRequest.of(agent.getAgentId()), info.getRoomId(), CaseReport.guestReady())
                .enqueue(new NoopCallback());
    }

    /**
     * Reached from onStatusEvent on ENDED. HOST and GUEST report the ended call's id. ATTENDEE
     * instead sends a full session report, so the call is not used for attendees.
     */
    private static void reportEndedCall(CallSession session, Call call, String sessionId) {
        switch (session.info.role()) {
            case HOST:
                reportHostEndedCall(call, sessionId);
                break;
            case GUEST:
                reportGuestEndedCall(session, call, sessionId);
                break;
            case ATTENDEE:
                reportSession(session, sessionId);
                break;
        }
    }

    private static void reportGuestEndedCall(CallSession session, Call call, String sessionId) {
        createService(session.environment())
                .send(ReportTarget.of(session.info.targetId()), sessionId, CaseReport.forCallId(call.getCallId()))
                .enqueue(new NoopCallback());
    }

    /**
     * With no agent registered in Core the end of the call is dropped silently, with no error and
     * no retry.
     */
    private static void reportHostEndedCall(Call call, String sessionId) {
        Agent agent = Core.instance().getAgent();
        if (agent == null) {
            return;
        }
        createService(agent.getEnvironment())
                .send(AgentRequest.of(agent.getAgentId()), sessionId, CaseReport.forHostCallId(call.getCallId()))
                .enqueue(new NoopCallback());
    }

    public static void reportHostStarted(Agent agent, GuestReady metadata) {
        sendReady(agent, metadata, CaseReport.ready());
    }

    // wraps the JSON data in a 'text/plain' body
    private static RequestBody toJsonBody(JSONObject json) {
        return RequestBody.create(MediaType.parse("text/plain"), json.toString());
    }

    /**
     * Sends an arbitrary JSON object under messagingId, bypassing CaseReport. It always goes to
     * the session's target with the session's environment, whatever the role, HOST included. Both
     * callback methods have empty bodies, so the outcome is discarded.
     */
    public static void sendJson(CallSession session, JSONObject json, String messagingId) {
        createService(session.environment())
                .send(ReportTarget.of(session.info.targetId()), messagingId, toJsonBody(json))
                .enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                    }
                });
    }

    /**
     * Used only for attendees when a call ends; the whole session goes into the report.
     */
    private static void reportSession(CallSession session, String sessionId) {
        createService(session.environment())
                .send(ReportTarget.of(session.info.targetId()), sessionId, CaseReport.forSession(session))
                .enqueue(new NoopCallback());
    }

    /**
     * Turns a button press into an action/state string pair. When remote is true, state is read
     * from the permissions; otherwise it comes from the live call. call.videoModule() is read
     * before the switch, so call must be non-null for every button, HANGUP included. Nothing is
     * sent when the session id is empty or when the action ends up null.
     */
    public static void reportButtonPress(CallSession session, CallButton button, final boolean remote, Call call, CallPermissions permissions) {
        final String sessionId = session.sessionId();
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        // Both start as null. Cases that never assign state (ERASE, SAVE_MEDIA, GEOLOCATION,
        // AUDIO_SOURCE, HANGUP and local SHARE_PHOTO/SHARE_PICTURE) report a null state.
        String action = null;
        String state = null;

        VideoModule video = call.videoModule();
        VideoProducer videoProducer = video.getProducer();

        switch (button) {
            case MICRO:
                action = remote ? "remote-sound" : "micro";
                // Trace: a local press with the microphone muted gives action "micro" and state
                // "on"; an unmuted one gives "off".
                final boolean muted = remote ? permissions.isRemoteMicro() : call.audio().isMuted();
                state = muted ? "on" : "off";
                break;
            case VIDEO:
                action = remote ? "remote-video" : "pause";
                final boolean sending = remote ? permissions.isRemoteVideo() : video.isSending();
                // The state is the inverse of sending. A local press while video is sending gives
                // "pause"/"off", the same action string that VIDEO_PAUSE_RESUME uses locally.
                state = sending ? "off" : "on";
                break;
            case FLASH:
                action = "remote-light";
                boolean flashEnabled;
                if (remote) {
                    flashEnabled = permissions.isRemoteFlash();
                } else {
                    // Stays false unless the video is sending and the producer is a
                    // MyVideoProducerCameraView.
                    flashEnabled = false;
                    if (video.isSending()) {
                        if (videoProducer instanceof MyVideoProducerCameraView) {
                            flashEnabled = ((MyVideoProducerCameraView) videoProducer).isFlashEnabled();
                        }
                    }
                }
                // As with video, the state is inverted: flash on gives "off", flash off (or no
                // camera producer) gives "on". The action is "remote-light" for both local and
                // remote presses.
                state = flashEnabled ? "off" : "on";
                break;
            case VIDEO_SOURCE:
                action = "toggle-camera";
                VideoModule.CameraSource source = null;
                if (remote) {
                    source = permissions.getCameraSource();
                } else if (videoProducer instanceof MyVideoProducerCameraView) {
                    source = ((MyVideoProducerCameraView) videoProducer).getSource();
                } else {
                    // no camera producer: reported without a state
                    break;
                }
                // Any source other than VideoModule.CameraSource.f reports "front", including a null
                // source from the permissions.
                state = source == VideoModule.CameraSource.f ? "rear" : "front";
                break;
            case SNAPSHOT:
                action = remote ? "remote-snapshot" : "snapshot";
                state = "on";
                break;
            case ERASE:
                action = remote ? "remote-erase" : "erase";
                break;
            case SAVE_MEDIA:
                action = remote ? "remote-save" : null;
                break;
            case VIDEO_PAUSE_RESUME:
                action = remote ? "remote-pause" : "pause";
                boolean paused;
                if (remote) {
                    paused = permissions.isRemotePaused();
                } else {
                    // Stays false unless the video is sending and the producer is a PausableView.
                    paused = false;
                    if (video.isSending()) {
                        if (videoProducer instanceof PausableView) {
                            paused = ((PausableView) videoProducer).isPaused();
                        }
                    }
                }
                // Trace: remote with isRemotePaused() true gives "remote-pause"/"off"; local video
                // that is not sending always gives "on".
                state = paused ? "off" : "on";
                break;
            case RECORDING_PAUSE_RESUME:
                // The remote flag is not consulted here; local and remote presses both read the
                // call's own recorder.
                action = "local-record";
                boolean recordPaused = false;
                // isPaused() is only consulted when isRecording() is false; otherwise the state
                // is "play".
                Recorder recorder = call.recording().recorder();
                if (!recorder.isRecording()) {
                    recordPaused = recorder.isPaused();
                }
                // Trace: while recording the state is "play"; when not recording and paused it is
                // "pause"; when neither it is "play".
                state = recordPaused ? "pause" : "play";
                break;
            case SCREENCAST:
                action = remote ? "remote-screencast" : "screencast";
                // The remote form needs both a received screenshare and the screencast permission.
                // The local form only checks the producer's type.
                boolean screencasting = remote ?
                        call.shareState().isReceiving() && permissions.isRemoteScreencast() :
                        call.shareState().getProducer() instanceof ScreencastView;
                // Inverted like the others: an active screencast reports "off", none reports "on".
                state = screencasting ? "off" : "on";
                break;
            case SHARE_STOP:
                // Same action and state for local and remote presses.
                action = "local-share";
                state = "off";
                break;
            case GEOLOCATION:
                // Only the remote form yields an action; a local press leaves action null and is
                // not reported.
                action = remote ? "mobile-geoloc" : null;
                break;
            case AUDIO_SOURCE:
                // Reported with a null state in both forms.
                action = "toggle-speaker";
                break;
            case SHARE_PHOTO:
                action = remote ? "remote-photo" : null;
                if (remote) {
                    state = "on";
                }
                break;
            case SHARE_PICTURE:
                action = remote ? "remote-gallery-picture" : null;
                if (remote) {
                    state = "on";
                }
                break;
            case SHARE_MEDIA:
                // The action string is the same for both forms. Unlike SCREENCAST, the remote form
                // needs only one of the two conditions (receiving OR picker permission).
                action = "remote-picker";
                boolean playing;
                if (remote) {
                    playing = call.shareState().isReceiving() || permissions.isRemotePicker();
                } else {
                    playing = call.shareState().isSending() || videoProducer instanceof MyVideoProducerPlayerView;
                }
                // Trace: local, not sending, producer a camera view gives "selecting"; local with
                // a player-view producer gives "off".
                state = playing? "off" : "selecting";
                break;
            case HANGUP:
                action = "hangup";
                break;
        }
        // isEmpty also covers the null actions left by the local-only-null cases above.
        if (!TextUtils.isEmpty(action)) {
            reportAction(session, action, state, sessionId);
        }
    }

    /**
     * Role routing shared by every button report. HOST goes through the agent and ignores the
     * session, GUEST sends action and state, ATTENDEE adds its slot.
     */
    private static void reportAction(CallSession session, String action, String state, String sessionId) {
        switch (session.info.role()) {
            case HOST:
                reportHostAction(action, state, sessionId);
                break;
            case GUEST:
                reportMediaState(session, action, state, sessionId);
                break;
            case ATTENDEE:
                reportAttendeeMedia(session, action, state, sessionId);
                break;
        }
    }

    private static void reportAttendeeMedia(CallSession session, String action, String state, String sessionId) {
        // A null slot is sent as 0, so an attendee without a slot is reported as slot 0.
        Integer slot = session.info.slot();
        createService(session.environment())
                .send(ReportTarget.of(session.info.targetId()), sessionId, CaseReport.forMediaSlot(action, state, slot != null ? slot : 0))
                .enqueue(new NoopCallback());
    }

    private static void reportMediaState(CallSession session, String action, String state, String sessionId) {
        createService(session.environment())
                .send(ReportTarget.of(session.info.targetId()), sessionId, CaseReport.forMedia(action, state))
                .enqueue(new NoopCallback());
    }

    private static void reportHostAction(String action, String state, String sessionId) {
        // No agent means the action is dropped without error.
        Agent agent = Core.instance().getAgent();
        if (agent != null) {
            createService(agent.getEnvironment())
                    .send(AgentRequest.of(agent.getAgentId()), sessionId, CaseReport.forHostMedia(action, state))
                    .enqueue(new NoopCallback());
        }
    }

    /**
     * Chat messages are reported for every role. Message text is included only when the session
     * says it has a message body; otherwise a report with null text is still sent and body is
     * never touched. HOST goes through the agent; every other role goes to the session target.
     */
    public static void reportMessage(CallSession session, Message.MessageBody body) {
        final String sessionId = session.sessionId();
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        String messageText = null;
        if (session.hasMessageBody()) {
            messageText = body.getText();
        }

        CaseReport report = CaseReport.forMessage(messageText);
        if (session.info.role() == CallSession.CallRole.HOST) {
            Agent agent = Core.instance().getAgent();
            if (agent != null) {
                createService(agent.getEnvironment())
                        .send(AgentRequest.of(agent.getAgentId()), sessionId, report)
                        .enqueue(new NoopCallback());
            }
        } else {
            createService(session.environment())
                    .send(ReportTarget.of(session.info.targetId()), sessionId, report)
                    .enqueue(new NoopCallback());
        }
    }

    /**
     * Unset consent and empty session ids are dropped. Only GUEST and ATTENDEE send anything; HOST
     * and any other role return before a service is created.
     */
    public static void reportConsent(CallSession session, ConsentResult consent) {
        final String sessionId = session.sessionId();
        if (TextUtils.isEmpty(sessionId) || consent.isUnset()) {
            return;
        }

        CaseReport.Data.State state = consent.isAccepted()
                ? CaseReport.Data.State.CONSENT_ACCEPTED
                : CaseReport.Data.State.CONSENT_DENIED;
        CaseReport report = state.toReport();
        if (session.info.role() == CallSession.CallRole.GUEST) {
            report.asGuest();
        } else if (session.info.role() == CallSession.CallRole.ATTENDEE) {
            // Unlike reportAttendeeMedia, a null slot is passed through here as is, not replaced
            // by 0.
            report.setSlot(session.info.slot());
        } else {
            return;
        }

        ReportService service = createService(session.environment());
        ReportTarget target = ReportTarget.of(session.info.targetId());
        // The consent value is attached after the role-specific marking, so both guest and
        // attendee reports carry it along with the accepted/denied state.
        report.setConsent(consent.getValue());
        service.send(target, sessionId, report)
                .enqueue(new NoopCallback());
    }

    /**
     * The location report is built first, then marked by role (host flag, guest flag or attendee
     * slot), then given the location. HOST sends through the agent and drops the report when no
     * agent exists; roles other than the three known ones send nothing.
     */
    public static void reportLocation(CallSession session, Location location) {
        final String sessionId = session.sessionId();
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        CaseReport report = CaseReport.Data.State.USER_LOCATION.toReport();

        if (session.info.role() == CallSession.CallRole.HOST) {
            Agent agent = Core.instance().getAgent();
            if (agent != null) {
                ReportService service = createService(agent.getEnvironment());
                AgentRequest request = AgentRequest.of(agent.getAgentId());
                report.asHost();
                report.setLocation(location);
                service.send(request, sessionId, report)
                        .enqueue(new NoopCallback());
            }
        } else {
            if (session.info.role() == CallSession.CallRole.GUEST) {
                report.asGuest();
            } else if (session.info.role() == CallSession.CallRole.ATTENDEE) {
                report.setSlot(session.info.slot());
            } else {
                return;
            }

            ReportService service = createService(session.environment());
            ReportTarget target = ReportTarget.of(session.info.targetId());
            report.setLocation(location);
            service.send(target, sessionId, report)
                    .enqueue(new NoopCallback());
        }
    }

    /**
     * True only when the usecase's distribution type is CODE; reportCase uses it to choose the
     * guest case report.
     */
    private static boolean isCodeDistribution(CallSession session) {
        return session.usecase.type() == Usecase.CallDistribution.CODE;
    }

    /**
     * True only when the usecase's distribution type is ACD; checked before CODE in reportCase.
     */
    private static boolean isAcdDistribution(CallSession session) {
        return session.usecase.type() ==  Usecase.CallDistribution.ACD;
    }

    /**
     * Creates or reports the case for the session. The return value tells whether listener will be
     * called: true for GUEST and ATTENDEE (when listener is non-null), false for HOST, whose
     * host-session report never calls listener. Guests pick ACD first, then CODE, then a fallback
     * report for any other distribution type.
     */
    public static boolean reportCase(final CallSession session, final ReportCallback listener) {
        switch (session.info.role()) {
            case HOST:
                reportHostSession(session);
                return false;

            case GUEST:
                if (isAcdDistribution(session)) {
                    sendCaseReport(session, CaseReport.acdDistribution(session), listener);
                } else if (isCodeDistribution(session)) {
                    sendCaseReport(session, CaseReport.codeDistribution(session), listener);
                } else {
                    sendCaseReport(session, CaseReport.guestFallback(session), listener);
                }
                return true;

            case ATTENDEE:
                sendCaseReport(session, CaseReport.attendeeSession(session), listener);
                return true;
        }
        // Reached only for a role outside the three handled cases; nothing is sent.
        return false;
    }

    /**
     * Only ACTIVE and ENDED statuses are reported; every other status, and any session with an
     * empty id, is ignored.
     */
    public static void onStatusEvent(StatusEvent event, CallSession session) {
        String sessionId = session.sessionId();
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        switch (event.getStatus()) {
            case ACTIVE:
                reportCallStatus(session, event.getCall(), sessionId);
                break;
            case ENDED:
                reportEndedCall(session, event.getCall(), sessionId);
                break;
        }
    }

    /**
     * Attendees report the call together with session details, unlike guests, who send only the
     * call.
     */
    private static void reportAttendeeCall(CallSession session, Call call, String sessionId) {
        createService(session.environment())
                .send(ReportTarget.of(session.info.targetId()), sessionId, CaseReport.forAttendeeCall(session, call))
                .enqueue(new NoopCallback());
    }

    /**
     * GUEST path for an ACTIVE call; the host path builds the same CaseReport.forCall but sends it
     * through the agent.
     */
    private static void reportCallStart(CallSession session, Call call, String sessionId) {
        createService(session.environment())
                .send(ReportTarget.of(session.info.targetId()), sessionId, CaseReport.forCall(call))
                .enqueue(new NoopCallback());
    }

    /**
     * Reached from onStatusEvent on ACTIVE, with the same three-way role split that
     * reportEndedCall uses on ENDED.
     */
    private static void reportCallStatus(CallSession session, Call call, String sessionId) {
        switch (session.info.role()) {
            case HOST:
                reportHostCallStatus(call, sessionId);
                break;
            case GUEST:
                reportCallStart(session, call, sessionId);
                break;
            case ATTENDEE:
                reportAttendeeCall(session, call, sessionId);
                break;
        }
    }

    private static void reportHostCallStatus(Call call, String sessionId) {
        Agent agent = Core.instance().getAgent();
        // No agent means the active-call status is dropped silently.
        if (agent == null) {
            return;
        }
        createService(agent.getEnvironment())
                .send(AgentRequest.of(agent.getAgentId()), sessionId, CaseReport.forCall(call))
                .enqueue(new NoopCallback());
    }

    /**
     * Guests go through reportGuestRoomEvent, attendees through reportAttendeeRoom.
     */
    public static void reportRoomEvent(CallSession session, Room room) {
        // An empty session id stops all room reporting before any role is considered.
        String sessionId = session.sessionId();
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        switch (session.info.role()) {
            case HOST:
                reportHostRoom(room, sessionId);
                break;
            case GUEST:
                reportGuestRoomEvent(session, room, sessionId);
                break;
            case ATTENDEE:
                reportAttendeeRoom(session, room, sessionId);
                break;
        }
    }

    /**
     * Sends only the room, with no session details, to the session's target.
     */
    private static void reportGuestRoomEvent(CallSession session, Room room, String sessionId) {
        createService(session.environment())
                .send(ReportTarget.of(session.info.targetId()), sessionId, CaseReport.forRoom(room))
                .enqueue(new NoopCallback());
    }

    /**
     * Returns silently when Core has no agent, as every host path in this class does.
     */
    private static void reportHostRoom(Room room, String sessionId) {
        Agent agent = Core.instance().getAgent();
        if (agent == null) {
            return;
        }
        createService(agent.getEnvironment())
                .send(AgentRequest.of(agent.getAgentId()), sessionId, CaseReport.forHostRoom(room))
                .enqueue(new NoopCallback());
    }

    /**
     * Includes the session alongside the room, mirroring reportAttendeeCall.
     */
    private static void reportAttendeeRoom(CallSession session, Room room, String sessionId) {
        createService(session.environment())
                .send(ReportTarget.of(session.info.targetId()), sessionId, CaseReport.forAttendeeRoom(session, room))
                .enqueue(new NoopCallback());
    }

    /**
     * Called only from reportCase for HOST. The session id is passed on without the emptiness
     * check the other entry points make.
     */
    private static void reportHostSession(CallSession session) {
        Agent agent = Core.instance().getAgent();
        if (agent == null) {
            return;
        }

        createService(agent.getEnvironment())
                .send(AgentRequest.of(agent.getAgentId()), session.sessionId(), CaseReport.hostSession())
                .enqueue(new NoopCallback());
    }

    /**
     * Keys the request by the room id from the metadata, so readiness can be sent before any
     * session id exists.
     */
    private static void sendReady(Agent agent, GuestReady metadata, CaseReport report) {
        createService(agent.getEnvironment())
                .send(AgentRequest.of(agent.getAgentId()), metadata.getRoomId(), report)
                .enqueue(new NoopCallback());
    }

    /**
     * Uses the send overload without an id: the case is created by the request and its id comes
     * back in the response. With a null reportCallback a NoopCallback is used and the response is
     * never read. On success, session.info is updated before onSuccess runs, so the listener
     * already sees the new display name, consent flag and reference.
     */
    private static void sendCaseReport(final CallSession session, CaseReport report, final ReportCallback reportCallback) {
        retrofit2.Callback<CaseReport> callback = reportCallback != null ? new retrofit2.Callback<CaseReport>() {
            @Override
            public void onResponse(retrofit2.Call<CaseReport> call, retrofit2.Response<CaseReport> response) {
                // Only a successful response with a body reaches onSuccess. Otherwise onFailure is
                // called.
                if (response.isSuccessful()) {
                    CaseReport caseReport = response.body();
                    if (caseReport != null) {
                        // Display name mode and name are overwritten even when the server sends
                        // null for them, whereas the reference below is kept when null.
                        session.info.setDisplayNameMode(caseReport.data.displayNameMode);
                        session.info.setDisplayName(caseReport.data.displayName);

                        // showConsent is a Boolean because the case may leave it unset (null)
                        Boolean requireConsent = caseReport.data.showConsent;
                        // Trace: null gives false, FALSE gives false, TRUE gives true.
                        session.info.setConsentRequired(requireConsent != null && requireConsent.booleanValue());

                        String reference = caseReport.data.reference;
                        if (reference != null) {
                            session.info.setReference(reference);
                        }

                        // The id passed on is the server-assigned case id, used elsewhere as the
                        // messaging id for later reports.
                        reportCallback.onSuccess(caseReport.data.id);
                    } else {
                        reportCallback.onFailure();
                    }
                } else {
                    reportCallback.onFailure();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CaseReport> call, Throwable t) {
                // Only transport failures are sent to Core's error reporter; HTTP error responses
                // and empty bodies go straight to onFailure without being logged here.
                Core.errorReporter().report(t);
                reportCallback.onFailure();
            }
        } : new NoopCallback();
        createService(session.environment())
                .send(ReportTarget.of(session.info.targetId()), report)
                .enqueue(callback);
    }
}
