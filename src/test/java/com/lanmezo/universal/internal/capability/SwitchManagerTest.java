/*
 * Tests SwitchManager. It accepts a switch request only when the request's uid is our own
 * non-empty uid, then remembers it as pending and sends SWITCH_ACCEPT. Later it matches a reply by
 * its requestId, or sends SWITCH_CANCEL for a request. The tests use either the shared instance or
 * fresh ones; afterwards the shared instance's pending request is cleared and Jni is reset.
 */
package com.lanmezo.universal.internal.capability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.midanex.sdk.Jni;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.AndroidProcess;
import testing.Reach;

@RunWith(RobolectricTestRunner.class)
public class SwitchManagerTest {

    @Before
    public void inCall() throws Exception {
        AndroidProcess.start();
        Reach.activeCall();
    }

    @After
    public void hangUp() {
        SwitchManager.getInstance().clearPending();
        Jni.reset();
    }

    @Test
    public void switchForUsIsAcceptedMatchedAndCancelled() throws Exception {
        SwitchManager switches = SwitchManager.getInstance();
        String request = "{\"id\":\"s1\",\"uid\":\"me\"}";
        // Taking our uid from the request itself makes the two uids equal, so the request is
        // accepted.
        switches.handleSwitchRequest(SwitchManager.extractUid(request), request);
        assertEquals("s1", new JSONObject(Jni.sentMessages("SWITCH_ACCEPT").get(0)).getString("requestId"));
        // A reply matches when its requestId equals the accepted request's id.
        assertTrue(switches.isPendingRequest("{\"requestId\":\"s1\"}"));

        switches.cancelSwitch(request);
        assertEquals("s1", new JSONObject(Jni.sentMessages("SWITCH_CANCEL").get(0)).getString("requestId"));
    }

    @Test
    public void onlyOurNonEmptyUidIsAccepted() {
        SwitchManager switches = new SwitchManager();
        switches.handleSwitchRequest("me", "{\"id\":\"s1\",\"uid\":\"other\"}");
        // Both uids are empty here, and that is rejected even though they match. A missing uid and
        // malformed JSON are rejected too.
        switches.handleSwitchRequest("", "{\"id\":\"s2\",\"uid\":\"\"}");
        switches.handleSwitchRequest("me", "{\"id\":\"s3\"}");
        switches.handleSwitchRequest(null, "not json");
        assertTrue(Jni.sentMessages("SWITCH_ACCEPT").isEmpty());
        assertFalse(switches.isPendingRequest("{\"requestId\":\"s1\"}"));
        assertFalse(switches.isPendingRequest("{}"));
    }

    @Test
    public void pendingMatchesOnlyItsOwnReplyUntilCleared() {
        SwitchManager switches = new SwitchManager();
        switches.handleSwitchRequest("me", "{\"id\":\"s1\",\"uid\":\"me\"}");
        assertFalse(switches.isPendingRequest("{\"requestId\":\"s2\"}"));
        assertFalse(switches.isPendingRequest("not json"));
        switches.clearPending();
        assertFalse(switches.isPendingRequest("{\"requestId\":\"s1\"}"));
    }

    @Test
    public void cancelNeedsAnIdAndExtractUidTellsMissingFromMalformed() {
        new SwitchManager().cancelSwitch("{\"uid\":\"me\"}");
        new SwitchManager().cancelSwitch("not json");
        // Without an id, or with unparsable JSON, no message of any action is sent.
        assertEquals(List.of(), Jni.sentMessageActions());

        assertEquals("me", SwitchManager.extractUid("{\"uid\":\"me\"}"));
        // An absent uid gives an empty string while malformed JSON gives null, so callers can tell
        // the two apart.
        assertEquals("", SwitchManager.extractUid("{}"));
        assertNull(SwitchManager.extractUid("not json"));
    }
}
