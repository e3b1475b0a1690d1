/*
 * Exercises the agent controller against a local fake backend whose agent routes hold agents, use
 * cases, pincodes, guests and recordings as JSON objects. Each event posted through Core is kept
 * in a thread-safe list, so a test reads the last one of a type; push messages are simulated by
 * posting them on the SDK bus. Requests run through the controller with callbacks built as dynamic
 * proxies, and await blocks until the first outcome arrives. setUp creates one use case with code
 * distribution, whose id the tests pass on, and the backend and native layer are reset around each
 * test.
 */
package com.lanmezo.universal.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanmezo.universal.Core;
import com.lanmezo.universal.api.ApiFactory;
import com.lanmezo.universal.fcm.FcmTokenUpdateEvent;
import com.lanmezo.universal.fcm.messages.AgentUnregistered;
import com.lanmezo.universal.fcm.messages.Code.Created;
import com.lanmezo.universal.fcm.messages.Code.Destroyed;
import com.lanmezo.universal.fcm.messages.Code.Resent;
import com.lanmezo.universal.fcm.messages.GuestReady;
import com.lanmezo.universal.fcm.messages.Test;
import com.lanmezo.universal.internal.model.SessionDetails;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.session.CallSession;

import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.bus.Subscribe;
import net.midanex.sdk.Room;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import backend.AgentRoutes;
import backend.Backend;
import backend.ReportRoutes;
import testing.AndroidProcess;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class AgentControllerTest {
    /**
     * Copy-on-write lets last() iterate while events may still be added from another thread.
     */
    private final List<Object> posted = new CopyOnWriteArrayList<>();
    private final Object recorder = new Object() {
        // Subscribing to Object records every event type posted.
        @Subscribe public void on(Object event) {
            posted.add(event);
        }
    };
    private Context context;
    private Backend backend;
    private AgentRoutes held;
    private AgentController agents;
    private String usecase;

    @Before
    public void setUp() throws Exception {
        context = AndroidProcess.start();
        Jni.reset();
        backend = Backend.start();
        held = backend.agents;
        agents = Core.agentManager();
        Core.register(recorder);
        // held.put returns the new entry's id as a string; it is numeric, since tests parse it
        // with Long.parseLong for GuestReady.
        usecase = held.put(held.usecases, new JSONObject().put("name", "Support").put("call-distribution", "code"));
    }

    @After
    public void tearDown() throws Exception {
        Core.unregister(recorder);
        backend.stop();
        Jni.reset();
    }

    @org.junit.Test
    public void registerKeepsTheAgentAndItsIdentity() throws Exception {
        // Pincode and guest exist before registering, so the registration loads them: a Code event
        // and one guest follow.
        putPincode("4711");
        held.put(held.guests, new JSONObject().put("name", "Bob"));

        Agent agent = register();

        // agentByHash maps the agent's auth token back to its id in the backend.
        assertEquals(held.agentByHash(agent.getAuthToken()), agent.getAgentId());
        assertSame(agent, agents.getAgent());
        assertSame(agent, last(RegisteredEvent.class).getAgent());
        assertEquals("Support", last(UsecasesEvent.class).getUsecases().get(0).attributes.name);
        assertEquals("4711", last(Code.class).getPincode());
        assertEquals(1, agents.getGuests().size());
        // A new controller on the same context restores the agent and code from storage; it is
        // taken off Core so it won't handle later events.
        AgentController restarted = new AgentController(context);
        Core.unregister(restarted);
        assertEquals(agent.getAgentId(), restarted.getAgent().getAgentId());
        assertEquals("4711", restarted.getCode().getPincode());
    }

    @org.junit.Test
    public void pushMessagesChangeTheAgentState() throws Exception {
        Agent agent = register();
        String pincode = putPincode("4711");

        // Created, then Resent, for the same pincode id: the first loads the code, the second
        // marks it resent.
        post(new Created(pincode));
        Wait.until(() -> agents.getCode() != null);
        post(new Resent(pincode));
        Wait.until(() -> agents.getCode().resent);
        // GuestReady carries pincode value, use case id, case report id and room; it stores "c1",
        // shows one notification and sends a guest/ready report from the agent.
        post(new GuestReady("4711", Long.parseLong(usecase), "c1", "room1"));
        assertEquals("c1", agents.getCode().getCaseReportId());
        assertEquals(1, notifications());
        Wait.until(() -> reports("room1").equals("agent:" + agent.getAgentId() + " guest/ready "));
        post(new Test("hi"));
        assertEquals(2, notifications());
        // The value put in storage is not what is sent: both the agent and the backend end up with
        // the Firebase instance id token.
        Core.storage().setFcmToken("fresh");
        post(new FcmTokenUpdateEvent());
        Wait.until(() -> agent.getFcmToken() != null);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, agent.getFcmToken());
        assertEquals(token, held.agents.get(agent.getAgentId()).get("fcm-token"));
        // Destroyed uses the pincode value; it clears the code and posts a Code flagged deleted.
        post(new Destroyed("4711"));
        assertNull(agents.getCode());
        assertTrue(last(Code.class).isDeleted());

        // An unregister for another id is ignored; the agent's own id clears it, posts
        // AgentClearedEvent and removes it from storage.
        post(new AgentUnregistered("other"));
        assertSame(agent, agents.getAgent());
        post(new AgentUnregistered(agent.getAgentId()));
        assertNull(agents.getAgent());
        assertSame(agent, last(AgentClearedEvent.class).getAgent());
        assertNull(new AgentStore(context, ApiFactory.create()).getAgent());
    }

    @org.junit.Test
    public void requestsReachTheBackend() throws Exception {
        String pincode = putPincode("4711");
        register();
        // createRecording reads session id, user id and case id from the session, stored as "s1 u1
        // 42".
        Rtcc.instance().connect(Room.builder("app", "user").environment("prod"));
        CallSession session = Core.session();
        session.setSessionId("s1");
        session.details = new SessionDetails("u1", new SessionDetails.CaseInfo(42));

        PincodeCallback.Success got = await(PincodeCallback.class, cb -> agents.uploadPincode(pincode, cb));
        Code code = got.getCode();
        assertEquals("4711", code.getPincode());
        UsecaseCallback.Success fetched = await(UsecaseCallback.class, cb -> agents.fetchUsecase(usecase, cb));
        assertEquals("Support", fetched.usecase.attributes.name);
        // The fetched use case is also posted on the bus.
        assertSame(fetched.usecase, last(Usecase.class));
        assertTrue(await(DeleteCodeCallback.class, cb -> agents.deleteCode(code, cb)) instanceof DeleteCodeCallback.Success);
        assertTrue(held.pincodes.isEmpty());
        RecordingCallback.Success created = await(RecordingCallback.class, cb -> agents.createRecording(session, cb));
        Recording recording = created.recording;
        JSONObject stored = held.recordings.get(recording.getId());
        assertEquals("s1 u1 42", stored.get("session-id") + " " + stored.get("user-id") + " " + stored.get("case-id"));
        assertTrue(await(UploadCallback.class, cb -> agents.uploadRecording(recording, cb)) instanceof UploadCallback.Success);
        // Upload and save each set the recording's status in the backend.
        assertEquals("upload", stored.get("status"));
        assertTrue(await(SaveCallback.class, cb -> agents.saveRecording(recording, cb)) instanceof SaveCallback.Success);
        assertEquals("save", stored.get("status"));
    }

    @org.junit.Test
    public void acceptAndDenyCancelNotificationAndReportOnlyAcceptStartsScenario() throws Exception {
        putPincode("4711");
        String agent = register().getAgentId();
        // The same message is posted twice: once to accept, once to deny.
        GuestReady ready = new GuestReady("4711", Long.parseLong(usecase), "c1", "room1");

        post(ready);
        assertEquals(1, notifications());
        Wait.until(() -> reports("room1").endsWith("guest/ready "));
        agents.acceptGuestReady(ready);
        assertEquals(0, notifications());
        assertEquals(Scenario.Status.ACTIVE, last(Scenario.StatusEvent.class).getStatus());
        Wait.until(() -> reports("room1").endsWith("agent:" + agent + " session/ready "));
        // Cleared so the null check after deny sees only new events, which proves deny starts no
        // scenario.
        posted.clear();
        post(ready);
        assertEquals(1, notifications());
        Wait.until(() -> reports("room1").endsWith("guest/ready "));
        agents.denyGuestReady(ready);
        assertEquals(0, notifications());
        assertNull(last(Scenario.StatusEvent.class));
        Wait.until(() -> reports("room1").endsWith("agent:" + agent + " session/started "));
    }

    @org.junit.Test
    public void registerWhilePendingFailsAndRefusedOneKeepsNothing() throws Exception {
        List<Object> outcomes = new ArrayList<>();
        // The two calls made while the first is pending answer at once, so two outcomes exist
        // before waiting; the first call's Success arrives third.
        for (int i = 0; i < 3; i++) {
            agents.register(new RegistrationRequest("ann", "secret"), callback(RegistrationCallback.class, outcomes::add));
        }
        assertEquals(2, outcomes.size());
        Wait.until(() -> outcomes.size() == 3);
        Agent agent = ((RegistrationCallback.Success) outcomes.get(2)).agent;

        RegistrationRequest refused = new RegistrationRequest("ann", "wrong");
        assertTrue(await(RegistrationCallback.class, cb -> agents.register(refused, cb)) instanceof RegistrationCallback.Failure);
        // A refused registration keeps the current agent, and the backend still holds one agent.
        assertSame(agent, agents.getAgent());
        assertEquals(1, held.agents.size());
    }

    @org.junit.Test
    public void onlyTheSameCodeReplacesTheStoredOneAndGuestReadyMustMatchIt() throws Exception {
        String pincode = putPincode("4711");
        Agent agent = register();
        post(new Resent(pincode));
        Wait.until(() -> agents.getCode().resent);
        Code resent = agents.getCode();

        // Uploading the stored pincode again replaces the Code object but keeps its resent flag;
        // another pincode's Code is returned yet not stored.
        await(PincodeCallback.class, cb -> agents.uploadPincode(pincode, cb));
        assertNotSame(resent, agents.getCode());
        assertTrue(agents.getCode().resent);
        String other = putPincode("9999");
        PincodeCallback.Success fetched = await(PincodeCallback.class, cb -> agents.uploadPincode(other, cb));
        assertEquals("9999", fetched.getCode().getPincode());
        assertEquals("4711", agents.getCode().getPincode());

        // Of three GuestReady messages, wrong pincode, wrong use case id, and a matching one with
        // empty case report id while a call is placed, exactly one report reaches the room, with
        // no notification and no case report id stored.
        post(new GuestReady("9999", Long.parseLong(usecase), "c1", "room1"));
        post(new GuestReady("4711", 1, "c1", "room1"));
        Rtcc.instance().connect(Room.builder("app", "user").environment("prod"));
        Rtcc.instance().call().place(new Call.Options());
        post(new GuestReady("4711", Long.parseLong(usecase), "", "room1"));
        Wait.until(() -> !reports("room1").isEmpty());
        assertEquals("agent:" + agent.getAgentId() + " guest/ready ", reports("room1"));
        assertEquals(0, notifications());
        assertNull(agents.getCode().getCaseReportId());
    }

    @org.junit.Test
    public void agentIsValidWhenDeviceHoldsAnotherPushToken() throws Exception {
        // Valid only when an agent exists and storage holds a push token other than the agent's;
        // no stored token or the same one gives false.
        assertFalse(agents.isAgentValid());
        register().setFcmToken("t1");
        assertFalse(agents.isAgentValid());
        Core.storage().setFcmToken("t1");
        assertFalse(agents.isAgentValid());
        Core.storage().setFcmToken("t2");
        assertTrue(agents.isAgentValid());
    }

    @org.junit.Test
    public void a401ClearsTheAgentOnCallsThatCheckItThenRequestsFailAtOnce() throws Exception {
        Agent agent = register();
        Recording recording = new Recording();
        recording.id = "1";
        // Emptying the backend's agents makes every authenticated request answer 401.
        held.agents.clear();

        UploadCallback.Failure upload = await(UploadCallback.class, cb -> agents.uploadRecording(recording, cb));
        assertEquals(401, upload.result.getCode());
        // The recording upload's 401 keeps the agent; the use case fetch's 401 clears it and posts
        // AgentClearedEvent.
        assertSame(agent, agents.getAgent());
        assertTrue(await(UsecaseCallback.class, cb -> agents.fetchUsecase(usecase, cb)) instanceof UsecaseCallback.Failure);
        assertNull(agents.getAgent());
        assertSame(agent, last(AgentClearedEvent.class).getAgent());

        List<Object> outcomes = new ArrayList<>();
        Core.session().details = new SessionDetails("u1", null);
        agents.uploadPincode("1", callback(PincodeCallback.class, outcomes::add));
        agents.fetchUsecase(usecase, callback(UsecaseCallback.class, outcomes::add));
        agents.deleteCode(new Code(), callback(DeleteCodeCallback.class, outcomes::add));
        agents.createRecording(Core.session(), callback(RecordingCallback.class, outcomes::add));
        agents.uploadRecording(recording, callback(UploadCallback.class, outcomes::add));
        agents.saveRecording(recording, callback(SaveCallback.class, outcomes::add));
        // With no agent, all six requests fail synchronously, so six outcomes exist without
        // waiting.
        assertEquals(6, outcomes.size());
        outcomes.forEach(outcome -> assertEquals("Failure", outcome.getClass().getSimpleName()));
    }

    @org.junit.Test
    public void fetchedUsecaseReplacesCachedOneOfSameId() throws Exception {
        // Renaming "Sales" to "Help" after registering, then fetching it, replaces its cached
        // entry; fetching a use case not cached at registration leaves two entries.
        String sales = held.put(held.usecases, new JSONObject().put("name", "Sales").put("call-distribution", "acd"));
        register();
        held.usecases.get(sales).put("name", "Help");
        String other = held.put(held.usecases, new JSONObject().put("name", "Other"));

        await(UsecaseCallback.class, cb -> agents.fetchUsecase(sales, cb));
        await(UsecaseCallback.class, cb -> agents.fetchUsecase(other, cb));
        List<Usecase> cached = new AgentStore(context, ApiFactory.create()).getUsecases();
        assertEquals("Support Help", cached.get(0).attributes.name + " " + cached.get(1).attributes.name);
        assertEquals(2, cached.size());
    }

    /**
     * Returns the pincode's backend id, not its value: uploadPincode, Created and Resent take the
     * id, GuestReady and Destroyed the value.
     */
    private String putPincode(String value) throws Exception {
        return held.put(held.pincodes, new JSONObject().put("value", value).put("usecase-id", usecase));
    }

    private Agent register() throws Exception {
        RegistrationCallback.Success registered = await(RegistrationCallback.class, cb -> agents.register(new RegistrationRequest("ann", "secret"), cb));
        return registered.agent;
    }

    private static void post(Object event) {
        Rtcc.instance().bus().post(event);
    }

    /** Runs the request with a callback keeping its outcome, and waits for it. */
    @SuppressWarnings("unchecked")
    private static <T, O> O await(Class<T> type, Consumer<T> request) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        request.accept(callback(type, outcome::set));
        Wait.until(() -> outcome.get() != null);
        // Unchecked cast to whatever outcome type the caller assigns; a wrong type fails there
        // with ClassCastException.
        return (O) outcome.get();
    }

    private static <T> T callback(Class<T> type, Consumer<Object> outcome) {
        // Only methods declared by the callback interface itself forward their first argument;
        // others, such as those of Object, record nothing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == type) outcome.accept(args[0]);
            return null;
        }));
    }

    private <E> E last(Class<E> type) {
        // Null when no event of that type was posted.
        E last = null;
        for (Object event : posted) {
            if (type.isInstance(event)) last = type.cast(event);
        }
        return last;
    }

    /** The reports received for a room, each as "sender action/state ". */
    private String reports(String room) {
        String reports = "";
        for (ReportRoutes.Event event : backend.reports.events(room)) {
            reports += event.sender() + " " + event.attributes().optString("action") + "/" + event.attributes().optString("state") + " ";
        }
        return reports;
    }

    private int notifications() {
        // The shadow counts notifications currently shown, so cancelled ones drop out.
        return shadowOf(context.getSystemService(NotificationManager.class)).size();
    }
}
