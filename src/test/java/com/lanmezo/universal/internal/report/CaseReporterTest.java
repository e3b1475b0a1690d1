/*
 * Runs CaseReporter against a local fake backend and checks, event by event, what it records for
 * session s1 in each call role. Before each test the process, Jni and the backend start, and the
 * shared CallSession is reset to session s1. Each test sets the role, target and slot, triggers a
 * report, then waits for the backend to hold the next event and compares its sender and its full
 * attribute set. Opening a case goes through a callback whose outcome and case id are collected,
 * so the stored case can be fetched by id. After each test the session is cleared and the backend
 * stopped.
 */
package com.lanmezo.universal.internal.report;

import static com.lanmezo.universal.session.CallSession.CallRole.ATTENDEE;
import static com.lanmezo.universal.session.CallSession.CallRole.GUEST;
import static com.lanmezo.universal.session.CallSession.CallRole.HOST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.agent.Usecase;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.consent.ConsentResult;
import com.lanmezo.universal.internal.messaging.Message;
import com.lanmezo.universal.internal.model.CallPermissions;
import com.lanmezo.universal.internal.view.CallButton;
import com.lanmezo.universal.internal.view.MyVideoProducerCameraView;
import com.lanmezo.universal.session.CallSession;

import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.Room;
import net.midanex.sdk.VideoModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend;
import backend.ReportRoutes.Event;
import testing.AndroidProcess;
import testing.Reach;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class CaseReporterTest {

    /**
     * The singleton session every report reads; it is cleared around each test so roles and ids do
     * not carry over.
     */
    private final CallSession session = CallSession.getInstance();
    /**
     * One entry per finished openCase call: either the session info as seen on success, or
     * failure.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Case ids handed to onSuccess, in order, used to fetch the stored case.
     */
    private final List<String> ids = new ArrayList<>();
    private Backend backend;
    /**
     * How many events of s1 next has consumed; events are read strictly in arrival order.
     */
    private int seen;

    @Before
    public void start() throws Exception {
        AndroidProcess.start();
        Jni.reset();
        backend = Backend.start();
        session.clear();
        newSession();
    }

    private void newSession() {
        // Sets the id the backend files events under, plus the environment; with an empty id
        // nothing is sent.
        session.setSessionId("s1");
        session.setEnvironment(Environment.QUALIF);
    }

    @After
    public void stop() throws Exception {
        session.clear();
        Jni.reset();
        backend.stop();
    }

    private void as(CallSession.CallRole role, String target, Integer slot) {
        session.info.setRole(role);
        session.info.setTargetId(target);
        session.info.setSlot(slot);
    }

    /** Signs an agent in through the backend (which clears the session); returns the sender the backend records for it. */
    private String signIn() throws Exception {
        String id = Reach.signedInAgent().getAgentId();
        newSession();
        return "agent:" + id;
    }

    /** Opens the session's case; returns the session info as the listener saw it, or "failure". */
    private String openCase() throws Exception {
        // Computed before reporting, so the wait below ends exactly when this call's own callback
        // has answered.
        int n = answers.size() + 1;
        assertTrue(CaseReporter.reportCase(session, new CaseReporter.ReportCallback() {
            @Override public void onSuccess(String id) {
                // The info is read inside onSuccess, so the answer shows the values reportCase
                // stored before calling back.
                CallSession.Info info = session.info;
                ids.add(id);
                answers.add(info.displayName() + " " + info.displayNameMode() + " " + info.consentRequired() + " " + info.reference());
            }
            @Override public void onFailure() {
                answers.add("failure");
            }
        }));
        Wait.until(() -> answers.size() == n);
        return answers.get(n - 1);
    }

    private Event openedCase() throws Exception {
        openCase();
        return backend.reports.cases.get(ids.get(ids.size() - 1));
    }

    /** The next event of session s1, once it arrived. */
    private Event next() throws Exception {
        int n = ++seen;
        // Events arrive asynchronously, so this blocks until the n-th event exists and returns
        // that one even if more have arrived.
        Wait.until(() -> backend.reports.events("s1").size() >= n);
        return backend.reports.events("s1").get(n - 1);
    }

    private static void check(Event event, String sender, Object... pairs) {
        Map<String, Object> expected = new HashMap<>(), actual = new HashMap<>();
        // Pairs alternate key and value. Comparing whole maps makes an extra or missing attribute
        // fail, not just a wrong value.
        for (int i = 0; i < pairs.length; i += 2) expected.put((String) pairs[i], pairs[i + 1]);
        for (Iterator<String> keys = event.attributes().keys(); keys.hasNext(); ) {
            String key = keys.next();
            actual.put(key, event.attributes().opt(key));
        }
        assertEquals(sender, event.sender());
        assertEquals(expected, actual);
    }

    @Test
    public void aReportReachesTheBackendInEachRole() throws Exception {
        String agent = signIn();
        as(HOST, null, null);
        // A host opens no case: reportCase returns false and reports a session joined event
        // instead, sent as the signed-in agent.
        assertFalse(CaseReporter.reportCase(session, null));
        check(next(), agent, "action", "session", "state", "joined", "origin", "host");

        as(GUEST, "t1", null);
        session.usecase.setType(Usecase.CallDistribution.ACD);
        check(openedCase(), "target:t1", "action", "case", "state", "opened", "origin", "guest", "session-id", "s1", "distribution", "acd");

        as(ATTENDEE, "t2", 2);
        // The usecase type is still ACD here, yet the attendee's case has no distribution, only
        // its slot.
        check(openedCase(), "target:t2", "action", "case", "state", "opened", "origin", "attendee", "slot", 2, "session-id", "s1");
    }

    @Test
    public void reportCaseUpdatesTheSessionInfoBeforeSuccess() throws Exception {
        as(GUEST, "t1", null);
        backend.reports.settings.put("t1", new JSONObject().put("display-name", "Ann")
                .put("display-name-mode", "full").put("show-consent", true).put("reference", "R9"));
        // The target's settings fill the display name, name mode, consent flag and reference in
        // the session info.
        assertEquals("Ann full true R9", openCase());

        // A case that leaves the rest out clears the names and the consent, and keeps the reference.
        backend.reports.settings.put("t1", new JSONObject().put("display-name-mode", "none"));
        assertEquals("null none false R9", openCase());

        // Without a target the backend refuses the case: the listener is told, the info stays.
        as(GUEST, null, null);
        assertEquals("failure", openCase());
        assertEquals("none", session.info.displayNameMode());
    }

    @Test
    public void reportsFollowTheRoleSwitches() throws Exception {
        as(GUEST, "t1", null);
        session.usecase.setType(Usecase.CallDistribution.CODE);
        // A CODE type is reported in lowercase, and a null type drops the attribute.
        assertEquals("code", openedCase().attributes().getString("distribution"));
        session.usecase.setType(null);
        assertFalse(openedCase().attributes().has("distribution"));

        String agent = signIn();
        Call call = Reach.activeCall();
        String callId = call.getCallId();
        as(HOST, null, null);
        CaseReporter.onStatusEvent(new StatusEvent(call, Call.CallState.ACTIVE), session);
        check(next(), agent, "action", "call", "state", "active", "call-id", callId);
        // The CREATING status reports nothing, so the next event is the ENDED one.
        CaseReporter.onStatusEvent(new StatusEvent(call, Call.CallState.CREATING), session);
        CaseReporter.onStatusEvent(new StatusEvent(call, Call.CallState.ENDED), session);
        check(next(), agent, "action", "call", "state", "ended", "call-id", callId, "origin", "host");
        as(GUEST, "t1", null);
        CaseReporter.onStatusEvent(new StatusEvent(call, Call.CallState.ENDED), session);
        // Attributes depend on the role: a host's ended event has an origin, a guest's has only
        // the call id, and an attendee's has origin and slot but no call id.
        check(next(), "target:t1", "action", "call", "state", "ended", "call-id", callId);
        as(ATTENDEE, "t2", 4);
        CaseReporter.onStatusEvent(new StatusEvent(call, Call.CallState.ENDED), session);
        check(next(), "target:t2", "action", "call", "state", "ended", "origin", "attendee", "slot", 4);

        CallPermissions permissions = new CallPermissions();
        as(HOST, null, null);
        CaseReporter.reportButtonPress(session, CallButton.SNAPSHOT, false, call, permissions);
        check(next(), agent, "action", "snapshot", "state", "on", "origin", "host");
        as(GUEST, "t1", null);
        CaseReporter.reportButtonPress(session, CallButton.SNAPSHOT, true, call, permissions);
        // A remote snapshot is reported as remote-snapshot, without an origin.
        check(next(), "target:t1", "action", "remote-snapshot", "state", "on");
        as(ATTENDEE, "t2", null);
        CaseReporter.reportButtonPress(session, CallButton.SNAPSHOT, false, call, permissions);
        // With no slot set, the attendee's event reports slot 0.
        check(next(), "target:t2", "action", "snapshot", "state", "on", "slot", 0);
        // Equal counts show that no status or press produced an event beyond those checked.
        assertEquals(seen, backend.reports.events("s1").size());
    }

    @Test
    public void consentIsReportedByGuestsAndAttendeesOnly() throws Exception {
        as(HOST, "t0", null);
        // A host's consent is not reported and an unset result sends nothing, so only the guest
        // and attendee results reach the backend.
        CaseReporter.reportConsent(session, ConsentResult.accepted());
        as(GUEST, "t1", null);
        CaseReporter.reportConsent(session, ConsentResult.unset());
        CaseReporter.reportConsent(session, ConsentResult.accepted());
        check(next(), "target:t1", "action", "consent", "state", "accepted", "origin", "guest", "consent", true);
        as(ATTENDEE, "t2", 3);
        CaseReporter.reportConsent(session, ConsentResult.denied());
        check(next(), "target:t2", "action", "consent", "state", "denied", "slot", 3, "consent", false);
        assertEquals(2, backend.reports.events("s1").size());
    }

    private Event press(CallButton button, boolean remote, Call call, CallPermissions permissions) throws Exception {
        CaseReporter.reportButtonPress(session, button, remote, call, permissions);
        return next();
    }

    @Test
    public void buttonPressesMapToActionAndState() throws Exception {
        Call call = Reach.activeCall();
        CallPermissions permissions = new CallPermissions();
        as(GUEST, "t1", null);
        call.audio().setMuted(true);
        // With the audio muted, a local micro press reports on, while a remote press reports
        // remote-sound off.
        check(press(CallButton.MICRO, false, call, permissions), "target:t1", "action", "micro", "state", "on");
        check(press(CallButton.MICRO, true, call, permissions), "target:t1", "action", "remote-sound", "state", "off");

        permissions.setCameraSource(VideoModule.CameraSource.f);
        check(press(CallButton.VIDEO_SOURCE, true, call, permissions), "target:t1", "action", "toggle-camera", "state", "rear");
        // A local camera toggle with no camera producer set reports no state. Once a camera view
        // is the producer it reports front, while the remote toggle took rear from the
        // permissions' camera source.
        check(press(CallButton.VIDEO_SOURCE, false, call, permissions), "target:t1", "action", "toggle-camera");
        call.videoModule().setProducer(new MyVideoProducerCameraView(Core.context()));
        check(press(CallButton.VIDEO_SOURCE, false, call, permissions), "target:t1", "action", "toggle-camera", "state", "front");

        Jni.receiveRecorderState(false, true);
        // The recorder state pushed from Jni makes the pause-resume button report pause.
        check(press(CallButton.RECORDING_PAUSE_RESUME, false, call, permissions), "target:t1", "action", "local-record", "state", "pause");

        // A local save reports nothing: the next event is the hang-up.
        CaseReporter.reportButtonPress(session, CallButton.SAVE_MEDIA, false, call, permissions);
        // The hang-up carries no state attribute.
        check(press(CallButton.HANGUP, false, call, permissions), "target:t1", "action", "hangup");
    }

    @Test
    public void messageReportsCarryTheTextOnlyWhenTheSessionSaysSo() throws Exception {
        String agent = signIn();
        as(HOST, null, null);
        CaseReporter.reportMessage(session, new Message.MessageBody("hi"));
        check(next(), agent, "action", "message", "state", "sent");
        // Only with this session flag set does the message event carry the text.
        session.setMessageBody(true);
        CaseReporter.reportMessage(session, new Message.MessageBody("hi"));
        check(next(), agent, "action", "message", "state", "sent", "message", "hi");
    }

    @Test
    public void anEmptySessionSendsNothing() throws Exception {
        Call call = Reach.activeCall();
        as(GUEST, "t1", null);
        session.setSessionId("");
        CaseReporter.reportButtonPress(session, CallButton.SNAPSHOT, false, call, new CallPermissions());
        CaseReporter.reportMessage(session, new Message.MessageBody("hi"));
        CaseReporter.reportConsent(session, ConsentResult.accepted());
        CaseReporter.reportLocation(session, new Location("gps"));
        CaseReporter.reportRoomEvent(session, Room.builder("app", "user").environment("prod").build());
        // With an empty session id, none of these six reports reaches the backend.
        CaseReporter.onStatusEvent(new StatusEvent(call, Call.CallState.ENDED), session);

        session.setSessionId("s1");
        CaseReporter.reportMessage(session, new Message.MessageBody("hi"));
        check(next(), "target:t1", "action", "message", "state", "sent");
        // Only s1 ever received events, so nothing was filed under the empty id.
        assertEquals(Set.of("s1"), backend.reports.events.keySet());
    }
}
