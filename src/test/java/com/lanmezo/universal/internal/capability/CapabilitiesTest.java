/*
 * Tests how Capabilities answers capability requests and pushes updates through the native message
 * layer. A request addressed to this participant gets a CAPABILITIES_RESPONSE carrying the current
 * caps list. If the request allows updates, its id is kept, and later presets or flushes send a
 * CAPABILITIES_UPDATE tagged with that id until resetState is called. Queued adds and removes take
 * effect on flush, with adds first. Every test starts an active call, and afterwards the shared
 * instance is reset and Jni is reset.
 */
package com.lanmezo.universal.internal.capability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmezo.universal.session.CallSession;

import net.midanex.sdk.Jni;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testing.AndroidProcess;
import testing.Reach;

@RunWith(RobolectricTestRunner.class)
public class CapabilitiesTest {

    private static final CallSession.CallRole HOST = CallSession.CallRole.HOST;

    @Before
    public void inCall() throws Exception {
        AndroidProcess.start();
        Reach.activeCall();
    }

    @After
    public void hangUp() {
        Capabilities.getInstance().resetState();
        Jni.reset();
    }

    private static List<String> sent(String action) {
        return Jni.sentMessages(action);
    }

    private static List<String> list(JSONArray array) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getString(i));
        return out;
    }

    private static List<String> lastCaps() throws Exception {
        // The newest response is the one to inspect, since each request appends another.
        List<String> responses = sent("CAPABILITIES_RESPONSE");
        return list(new JSONObject(responses.get(responses.size() - 1)).getJSONArray("caps"));
    }

    @Test
    public void requestAnswersThenPresetsSendUpdates() throws Exception {
        Capabilities caps = Capabilities.getInstance();
        caps.handleCapabilitiesRequest("me", "{\"id\":\"q1\",\"uid\":\"me\"}", HOST);
        JSONObject response = new JSONObject(sent("CAPABILITIES_RESPONSE").get(0));
        assertEquals("q1", response.getString("requestId"));
        assertTrue(lastCaps().contains("gs"));

        caps.grantFullCaps();
        caps.restrictForViewer();
        List<String> updates = sent("CAPABILITIES_UPDATE");
        assertEquals(2, updates.size());
        JSONObject viewer = new JSONObject(updates.get(1));
        assertEquals("q1", viewer.getString("requestId"));
        assertEquals(List.of("ns"), list(viewer.getJSONArray("add")));
        // The viewer preset is sent as a delta, one added code and eight removed, and is still
        // tagged with the first request's id.
        assertEquals(8, viewer.getJSONArray("remove").length());

        caps.handleCapabilitiesRequest("me", "{\"id\":\"q2\"}", HOST);
        List<String> advertised = lastCaps();
        // A later request reports the combined result of both presets rather than a delta.
        assertTrue(advertised.containsAll(List.of("gs", "ga", "sc", "ns")));
        assertFalse(advertised.contains("zo"));
    }

    @Test
    public void onlyAnEmptyOrOwnTargetUidIsAnswered() throws Exception {
        Capabilities caps = new Capabilities();
        // A request naming another uid gets no response and does not enable updates, so the preset
        // below sends nothing. An empty uid counts as addressed to us.
        caps.handleCapabilitiesRequest("me", "{\"id\":\"q1\",\"uid\":\"other\"}", HOST);
        assertTrue(sent("CAPABILITIES_RESPONSE").isEmpty());
        caps.grantFullCaps();
        assertTrue(sent("CAPABILITIES_UPDATE").isEmpty());

        caps.handleCapabilitiesRequest("me", "{\"id\":\"q2\",\"uid\":\"\"}", HOST);
        assertEquals("q2", new JSONObject(sent("CAPABILITIES_RESPONSE").get(0)).getString("requestId"));
    }

    @Test
    public void updatesNeedAnEnablingRequestAndStopOnReset() throws Exception {
        Capabilities caps = new Capabilities();
        caps.grantPresenterCaps();
        // Malformed JSON is still answered, but without a requestId. Neither it nor an
        // update:false request turns on updates.
        caps.handleCapabilitiesRequest("me", "not json", HOST);
        caps.handleCapabilitiesRequest("me", "{\"id\":\"q1\",\"update\":false}", HOST);
        caps.revokeAttendeeCaps();
        assertEquals(2, sent("CAPABILITIES_RESPONSE").size());
        assertFalse(new JSONObject(sent("CAPABILITIES_RESPONSE").get(0)).has("requestId"));
        assertTrue(sent("CAPABILITIES_UPDATE").isEmpty());

        caps.handleCapabilitiesRequest("me", "{\"id\":\"q2\"}", HOST);
        // A later update:false request leaves the earlier enabling id in place.
        caps.handleCapabilitiesRequest("me", "{\"id\":\"q3\",\"update\":false}", HOST);
        caps.addDefaultCaps();
        assertEquals("q2", new JSONObject(sent("CAPABILITIES_UPDATE").get(0)).getString("requestId"));

        caps.resetState();
        // After resetState the audio change sends no update, so the count stays at one.
        caps.removeAudioCaps();
        assertEquals(1, sent("CAPABILITIES_UPDATE").size());
    }

    @Test
    public void grantAllCapsAdvertisesEveryCode() throws Exception {
        Capabilities caps = new Capabilities();
        caps.grantAllCaps();
        caps.handleCapabilitiesRequest("me", "{}", HOST);
        assertTrue(lastCaps().containsAll(List.of("sn", "zo", "fl", "ga", "oc", "cb", "sc", "ns", "uh", "cc", "cp")));
    }

    @Test
    public void addsApplyBeforeRemoves() throws Exception {
        Capabilities caps = new Capabilities();
        caps.addCapabilities("zo", "fl").removeCapabilities("zo").flushCapabilities();
        caps.handleCapabilitiesRequest("me", "{}", HOST);
        // Adds are applied before removes within one flush, so zo added and removed together ends
        // up absent, leaving fl then gs.
        assertEquals(List.of("fl", "gs"), lastCaps());
        // A removal is not kept past its flush: adding zo again brings it back.
        caps.addCapabilities("zo").flushCapabilities();
        caps.handleCapabilitiesRequest("me", "{}", HOST);
        assertTrue(lastCaps().contains("zo"));
    }
}
