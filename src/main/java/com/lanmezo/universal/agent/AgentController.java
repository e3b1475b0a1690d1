/*
 * Manages the signed-in agent for the SDK. It registers the agent with the agent backend and keeps
 * its profile, pincode, usecases, call, guests, sessions, devices and tokens in holders that write
 * through to AgentStore. It also reacts to push messages delivered on the Rtcc bus. Each public
 * method resolves the current agent, builds an AgentApi for that agent's environment, sends a
 * request authenticated by createAuth through Retrofit's asynchronous enqueue, and reports back
 * through the caller's callback. Results that change state are written to the holders and posted
 * on the bus for other listeners. handleAgentError marks a response stale when the agent changed
 * meanwhile; on a 401, and on a matching unregistration message, all agent state and storage are
 * wiped through resetState.
 */
package com.lanmezo.universal.agent;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lanmezo.universal.api.ApiFactory;
import com.lanmezo.universal.api.ApiResult;
import com.lanmezo.universal.api.AgentRequest;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.api.Payloads;
import com.lanmezo.universal.fcm.FcmTokenUpdateEvent;
import com.lanmezo.universal.fcm.messages.AgentUnregistered;
import com.lanmezo.universal.fcm.messages.Code.Created;
import com.lanmezo.universal.fcm.messages.Code.Destroyed;
import com.lanmezo.universal.fcm.messages.Code.Resent;
import com.lanmezo.universal.fcm.messages.GuestReady;
import com.lanmezo.universal.fcm.messages.Test;
import com.lanmezo.universal.internal.model.SessionDetails;
import com.lanmezo.universal.internal.report.CaseReporter;
import com.lanmezo.universal.internal.ui.UniversalNotification;
import com.lanmezo.universal.scenario.guest.GuestScenario;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.session.CallSession;
import com.lanmezo.universal.util.FeatureFlag;
import com.lanmezo.universal.util.Preconditions;
import com.lanmezo.universal.util.ValueHolder;
import com.lanmezo.universal.Core;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.User;
import net.midanex.sdk.bus.Subscribe;
import net.midanex.sdk.camera.Logger;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The controller is its own AgentListener. The empty onFailure and onSuccess at the end let
 * onFcmTokenUpdateEvent pass this to updateFcmToken when nobody waits for the result.
 */
public class AgentController implements AgentListener {
    private static final Logger logger = Logger.get("UNIVERSAL_AGENT");

    private final Context context;
    /**
     * Both flags are read once, in the constructor. onCodeCreated, onCodeDestroyed, onCodeResent
     * and onGuestReady act only when both are true and an agent exists.
     */
    private final boolean agentEnabled;
    private final boolean notificationsEnabled;

    /**
     * Persisted copy of every value held below. Each holder's set first updates the holder, then
     * writes the value into this store. Each holder's load reads the value from the same store.
     */
    private AgentStore store;
    private ValueHolder<Agent> agent = new ValueHolder<Agent>() {
        @Override public void set(Agent value) {
            super.set(value);
            store.setAgent(value);
        }
        @Override protected Agent load() {
            return store.getAgent();
        }
    };

    /**
     * Current pincode. It is replaced by push messages, by uploadPincode when the fetched code is
     * the same code, by registration, and by deletion.
     */
    private ValueHolder<Code> code = new ValueHolder<Code>() {
        @Override public void set(Code value) {
            super.set(value);
            store.setCode(value);
        }
        @Override protected Code load() {
            return store.getCode();
        }
    };

    private ValueHolder<List<Usecase>> usecases = new ValueHolder<List<Usecase>>() {
        @Override public void set(List<Usecase> value) {
            super.set(value);
            store.setUsecases(value);
        }
        @Override protected List<Usecase> load() {
            return store.getUsecases();
        }
    };

    private ValueHolder<List<Session>> sessions = new ValueHolder<List<Session>>() {
        @Override public void set(List<Session> value) {
            super.set(value);
            store.setSessions(value);
        }
        @Override protected List<Session> load() {
            return store.getSessions();
        }
    };

    private ValueHolder<AgentCall> call = new ValueHolder<AgentCall>() {
        @Override public void set(AgentCall value) {
            super.set(value);
            store.setCall(value);
        }
        @Override protected AgentCall load() {
            return store.getCall();
        }
    };

    private ValueHolder<List<Guest>> guests = new ValueHolder<List<Guest>>() {
        @Override public void set(List<Guest> value) {
            super.set(value);
            store.setGuests(value);
        }
        @Override protected List<Guest> load() {
            return store.getGuests();
        }
    };

    private ValueHolder<List<Device>> devices = new ValueHolder<List<Device>>() {
        @Override public void set(List<Device> value) {
            super.set(value);
            store.setDevices(value);
        }
        @Override protected List<Device> load() {
            return store.getDevices();
        }
    };

    private ValueHolder<List<Token>> tokens = new ValueHolder<List<Token>>() {
        @Override public void set(List<Token> value) {
            super.set(value);
            store.setTokens(value);
        }
        @Override protected List<Token> load() {
            return store.getTokens();
        }
    };

    public AgentController(Context context) {
        this.context = context.getApplicationContext();
        this.agentEnabled = FeatureFlag.AGENT.isEnabled(context);
        this.notificationsEnabled = FeatureFlag.AGENT_NOTIFICATIONS.isEnabled(context);
        this.store = new AgentStore(context, ApiFactory.create());
        Rtcc.instance().bus().register(this);
    }
    /**
     * Falls back to PROD when settings hold no default. register uses this value as the
     * environment stored on the new agent.
     */
    private Environment currentEnvironment() {
        Environment value = Core.settings().defaultEnvironment().get();
        return value == null ? Environment.PROD : value;
    }
    /**
     * Ignored when no agent is registered. A message that does not match the current agent is
     * logged and dropped. A match clears the agent with storage wiped too, the same as a 401.
     */
    @Subscribe
    public void onAgentUnregistered(AgentUnregistered agentUnregistered) {
        Agent agent = getAgent();
        if (agent == null) return;
        if (!agentUnregistered.matches(agent)) {
            logger.warn("Invalid [%s]", "agent-unregistered");
            return;
        }
        clearAgent(agent);
    }
    /**
     * Fetches the pushed pincode by id. Unlike a direct uploadPincode call, this callback always
     * stores and posts the fetched code, even when it is not the same code as the current one. A
     * failed fetch is dropped without any log.
     */
    @Subscribe
    public void onCodeCreated(Created created) {
        Agent agent = getAgent();
        if (this.agentEnabled && this.notificationsEnabled && agent != null) {
            uploadPincode(created.getId(), new PincodeCallback() {
                @Override public void onSuccess(PincodeCallback.Success success) {
                    Code code = success.getCode();
                    AgentController.this.code.set(code);
                    Rtcc.instance().bus().post(code);
                }
                @Override public void onFailure(PincodeCallback.Failure failure) {}
            });
        }
    }

    /**
     * The push carries only the raw value. It is compared with the stored code's value field, so a
     * destroy for any other code is logged and ignored.
     */
    @Subscribe
    public void onCodeDestroyed(Destroyed destroyed) {
        Agent agent = this.getAgent();
        if (this.agentEnabled && this.notificationsEnabled && agent != null) {
            Code code = getCode();
            if (code == null) {
                logger.warn("Unknown [%s], no [code] available", "pincode-destroyed");
                return;
            } else if (!TextUtils.equals(code.value, destroyed.getValue())) {
                logger.warn("Invalid [%s], expecting pincode [%s] but got [%s]", "pincode-destroyed", code.getPincode(), destroyed.getValue());
                return;
            }

            // The flag is set on the stored object before it is cleared, so listeners that receive
            // the posted Code can tell a destroyed code from a new one.
            code.deleted = true;

            this.code.set(null);
            Rtcc.instance().bus().post(code);
        }
    }

    /**
     * Same as onCodeCreated, except the fetched code is marked as resent before it is stored and
     * posted.
     */
    @Subscribe
    public void onCodeResent(Resent resent) {
        Agent agent = this.getAgent();
        if (this.agentEnabled && this.notificationsEnabled && agent != null) {
            uploadPincode(resent.getId(), new PincodeCallback() {
                @Override public void onSuccess(PincodeCallback.Success success) {
                    Code code = success.getCode();
                    code.resent = true;
                    AgentController.this.code.set(code);
                    Rtcc.instance().bus().post(code);
                }
                @Override public void onFailure(PincodeCallback.Failure failure) {}
            });
        }
    }
    /**
     * The ping notification is shown only while an agent is registered; the feature flags are not
     * checked here.
     */
    @Subscribe
    public void onFcmTest(Test message) {
        Agent agent = this.getAgent();
        if (agent == null) {
            return;
        }
        UniversalNotification.PING.show(context, message);
    }
    /**
     * The token is pushed to the backend only when isAgentValid sees a non-empty stored FCM token
     * that differs from the agent's. The controller itself is the listener, so the outcome is
     * discarded.
     */
    @Subscribe
    public void onFcmTokenUpdateEvent(FcmTokenUpdateEvent event) {
        if (this.isAgentValid()) {
            updateFcmToken(this);
        }
    }
    /**
     * Each check in turn drops the message: no stored code, a deleted code, a different pincode,
     * or a different usecase. Only a message that passes all of them can update the case report
     * id, be reported, and show a notification.
     */
    @Subscribe
    public void onGuestReady(GuestReady message) {
        Agent agent = getAgent();
        if (this.agentEnabled && this.notificationsEnabled && agent != null) {
            Code code = getCode();
            if (code == null) {
                logger.warn("Unknown [guest-ready], no [code] available");
                return;
            }
            if (code.isDeleted()) {
                logger.warn("Invalid [guest-ready], [code] is deleted");
                return;
            }
            if (!message.getPincode().equals(code.getPincode())) {
                logger.warn("Invalid [guest-ready], expecting pincode [%s] but got [%s]", code.getPincode(), message.getPincode());
                return;
            }
            // The message carries a numeric usecase id, while Code keeps it as a string, so the
            // number is converted before comparing. For example, 42 matches "42" but not "042".
            if (!String.valueOf(message.getUsecaseId()).equals(code.getUsecaseId())) {
                logger.warn("Invalid [guest-ready], expecting usecaseId [%s] but got [%d]", code.getUsecaseId(), message.getUsecaseId());
                return;
            }
            String currentCaseReportId = code.getCaseReportId();
            String newCaseReportId = message.getCaseReportId();
            // An empty incoming id never overwrites the stored one. Current "A" with new "B"
            // becomes "B" and is persisted; current "A" with new "" keeps "A".
            if (!TextUtils.equals(currentCaseReportId, newCaseReportId) && !TextUtils.isEmpty(newCaseReportId)) {
                logger.info("Updating case report id [%s] -> [%s]", currentCaseReportId, newCaseReportId);
                code.caseReportId = newCaseReportId;
                this.code.set(code);
            }
            // The guest-ready report is sent before the call check. It goes out even when a call
            // in progress suppresses the notification.
            CaseReporter.reportGuestReady(agent, message);
            if (Rtcc.instance().call().current() != null) {
                logger.warn("GuestReady received but a call is in progress, ignoring... ");
                return;
            }
            UniversalNotification.GUEST_READY.show(context, message);
        }
    }
    /**
     * With no agent the request is built with a null token. Every caller in this class checks for
     * an agent before calling this.
     */
    private AgentRequest createAuth() {
        Agent agent = getAgent();
        return AgentRequest.of(agent == null ? null : agent.getAuthToken());
    }

    public Agent getAgent() {
        return this.agent.get();
    }
    /**
     * Returns a read-only view of the cached list, or null when no guests are known. Being a view,
     * it still reflects later changes to the underlying list.
     */
    public List<Guest> getGuests() {
        List<Guest> guests = this.guests.get();
        return guests == null ? null : Collections.unmodifiableList(guests);
    }
    /**
     * True only when an agent exists and the FCM token in Core storage is non-empty and differs
     * from the one recorded on the agent. For example, agent "t1" with storage "t2" gives true,
     * while storage "" gives false.
     */
    public boolean isAgentValid() {
        Agent agent = this.getAgent();
        return agent != null && isValueChanged(agent.getFcmToken(), Core.storage().getFcmToken());
    }

    /**
     * The notification is cancelled even when no agent exists; only the ready report needs one.
     */
    public void denyGuestReady(GuestReady message) {
        logger.debug("onGuestReadyDenied() called with: message = [%s]", message);
        UniversalNotification.GUEST_READY.cancel(context.getApplicationContext(), message);
        Agent agent = getAgent();
        if (agent == null) {
            return;
        }
        CaseReporter.reportReady(agent, message);
    }
    /**
     * Uses the environment stored on the agent rather than the current default, so requests go to
     * the environment the agent registered in.
     */
    private AgentApi createAgentApi(Agent agent) {
        return getAgentApi(agent.getEnvironment());
    }
    /**
     * Writes the registration into the holders in a fixed order. First the agent is stored and
     * posted, after its identity and config are set on it. Then the call is stored, and posted
     * only when present. Then usecases are stored and a UsecasesEvent is posted, even for a null
     * list. Guests, sessions, devices and tokens are stored without any post.
     */
    private void applyRegistration(Registration registration, Agent agent) {
        agent.setIdentity(registration.identity);
        agent.setConfig(registration.config);
        this.agent.set(agent);
        Rtcc.instance().bus().post(agent);

        AgentCall call = registration.call;
        this.call.set(call);
        if (call != null) {
            Rtcc.instance().bus().post(call);
        }
        List<Usecase> usecases = registration.usecases;
        this.usecases.set(usecases);
        Rtcc.instance().bus().post(new UsecasesEvent(usecases));

        List<Guest> guests = registration.guests;
        this.guests.set(guests);

        List<Session> sessions = registration.sessions;
        this.sessions.set(sessions);

        List<Device> devices = registration.devices;
        this.devices.set(devices);

        List<Token> tokens = registration.tokens;
        this.tokens.set(tokens);

        // When the server's code is the same code as the stored one, the stored code's local state
        // is copied onto the new object before it replaces it. A null code clears the stored one,
        // and nothing is posted.
        Code currentCode = this.code.get();
        Code newCode = registration.code;
        if (newCode != null && newCode.isSameAs(currentCode)) {
            newCode.copyStateFrom(currentCode);
        }
        this.code.set(newCode);
        if (newCode != null) {
            Rtcc.instance().bus().post(newCode);
        }
    }
    private static void logFailure(Call<?> call, Throwable t) {
        Request request = call.request();
        logger.debug(request.method() + " " + request.url() + " [" + t.getMessage() + "]", t);
    }

    /**
     * Writes one debug line: the request method and URL, then the status code and message in
     * brackets, for example "[401 Unauthorized]".
     */
    private static void logResponse(Call<?> call, Response<?> response) {
        Request request = call.request();
        logger.debug(request.method() + " " + request.url() + " [" + response.code() + " " + response.message() + "]");
    }

    /**
     * Removes the agent and wipes storage too. It is used for a matching unregistration message
     * and for a 401 seen by handleAgentError.
     */
    private void clearAgent(Agent agent) {
        resetState(agent, true);
    }
    public Code getCode() {
        return this.code.get();
    }
    /**
     * Creates a recording on the backend for a live call session and hands the created Recording
     * from the server to the callback.
     */
    public void createRecording(CallSession session, final RecordingCallback callback) {
        Preconditions.checkNotNull(session,  "[session] must not be null");
        Preconditions.checkNotNull(callback, "[callback] must not be null");

        Agent agent = getAgent();
        User user = Rtcc.instance().user();
        String sessionId = session.sessionId();
        String userId = session.details.getUserId();
        SessionDetails.CaseInfo info = session.details.caseInfo;
        // caseId stays null when the session has no case info. userId is passed through as the
        // session details return it.
        String caseId = info != null ? String.valueOf(info.id) : null;
        // Fails at once with an empty Failure, sending nothing, when there is no agent, no SDK
        // user, or an empty session id.
        if (agent == null || user == null || TextUtils.isEmpty(sessionId)) {
            callback.onFailure(new RecordingCallback.Failure());
            return;
        }
        AgentApi api = createAgentApi(agent);
        final Recording recording = Recording.create(session, sessionId, userId, caseId);
        api.createRecording(createAuth(), Payloads.of(recording)).enqueue(new Callback<Payloads.ApiResponse<Recording>>() {
            @Override public void onFailure(Call<Payloads.ApiResponse<Recording>> call, Throwable t) {
                logFailure(call, t);
                callback.onFailure(new RecordingCallback.Failure(ApiResult.Factory.ofError(call, t)));
            }

            @Override public void onResponse(Call<Payloads.ApiResponse<Recording>> call, Response<Payloads.ApiResponse<Recording>> response) {
                logResponse(call, response);
                ApiResult.Factory result = ApiResult.Factory.ofResponse(call, response);
                // A non-2xx status and an empty payload both fail with the result. This path does
                // not go through handleAgentError, so a 401 here leaves the agent in place.
                if (!response.isSuccessful()) {
                    callback.onFailure(new RecordingCallback.Failure(result));
                    return;
                }
                Recording createdRecording = Payloads.ApiResponse.unwrap(response.body());
                if (createdRecording == null) {
                    callback.onFailure(new RecordingCallback.Failure(result));
                    return;
                }
                callback.onSuccess(new RecordingCallback.Success(result, createdRecording));
            }
        });
    }
    /**
     * Asks the backend to delete a pincode. Afterwards the code always ends up marked deleted
     * locally and is removed from the store when it is the stored code.
     */
    public void deleteCode(final Code code, DeleteCodeCallback callback) {
        Preconditions.checkNotNull(code, "[code] must not be null");
        Preconditions.checkNotNull(callback, "[callback] must not be null");

        Agent agent = getAgent();
        if (agent == null) {
            callback.onFailure(new DeleteCodeCallback.Failure(code));
            return;
        }
        AgentApi api = createAgentApi(agent);
        api.deletePincode(createAuth(), code.value).enqueue(new Callback<Void>() {
            @Override public void onFailure(Call<Void> call, Throwable t) {
                logger.debugError(t);
                finish(call, null, t);
            }

            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                logResponse(call, response);
                // The return value is ignored here: finish marks the code deleted and reports
                // onSuccess whatever handleAgentError decides.
                handleAgentError(agent, call, response);
                finish(call, response, null);
            }
            // Runs both on a network failure and on any HTTP response. In every case the code ends
            // marked deleted and the caller gets onSuccess, with a result built from whichever of
            // the response or the throwable exists.
            private void finish(Call<Void> call, Response<Void> response, Throwable t) {
                code.deleted = true;
                // This is an identity check: the code is written back only when the stored object
                // is this very instance, so the deleted flag reaches the store.
                if (getCode() == code) {
                    AgentController.this.code.set(code);
                }
                Code current = getCode();
                // When the stored code matches, it is removed and the deleted code is posted. A code
                // just cleared by a 401 leaves current null, so nothing is posted.
                if (code.isSameAs(current)) {
                    AgentController.this.code.set(null);
                    Rtcc.instance().bus().post(code);
                }
                callback.onSuccess(new DeleteCodeCallback.Success(ApiResult.Factory.of(call, response, t), code));
            }
        });
    }
    // Returns true when the response must be ignored: the agent changed meanwhile or its credentials were rejected.
    private boolean handleAgentError(Agent agent, Call<?> call, Response<?> response) {
        // A reference comparison. A registration or a clear that replaced the agent after the
        // request was sent makes this response stale.
        if (agent != getAgent()) {
            return true;
        }
        if (!response.isSuccessful() && response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Invalid Credentials
            clearAgent(agent);
            return true;
        }
        return false;
    }
    /**
     * Fetches a pincode by id for the current agent. The stored code is updated only when the
     * fetched code is the same code as the stored one.
     */
    public void uploadPincode(String id, final PincodeCallback callback) {
        Preconditions.checkNotNull(id, "[id] must not be null");
        Preconditions.checkNotNull(callback, "[callback] must not be null");

        final Agent agent = getAgent();
        if (agent == null) {
            // immediate failure if no logged user.
            callback.onFailure(new PincodeCallback.Failure());
            return;
        }

        AgentApi api = createAgentApi(agent);
        api.getPincode(createAuth(), id).enqueue(new Callback<Payloads.ApiResponse<Pincode>>() {
            @Override public void onResponse(Call<Payloads.ApiResponse<Pincode>> call, Response<Payloads.ApiResponse<Pincode>> response) {
                logResponse(call, response);
                ApiResult.Factory result = ApiResult.Factory.ofResponse(call, response);
                if (handleAgentError(agent, call, response) || !response.isSuccessful()) {
                    callback.onFailure(new PincodeCallback.Failure(result));
                    return;
                }
                Pincode pincode = Payloads.ApiResponse.unwrap(response.body());
                if (pincode == null) {
                    callback.onFailure(new PincodeCallback.Failure(result));
                    return;
                }
                Code newCode = new Code(pincode);
                Code currentCode = getCode();
                // Only a code that is the same as the stored one replaces it, after taking over
                // its local state, and is posted. A different code goes only to the callback,
                // which decides whether to store it, as onCodeCreated does.
                if (newCode.isSameAs(currentCode)) {
                    newCode.copyStateFrom(currentCode);
                    AgentController.this.code.set(newCode);
                    Rtcc.instance().bus().post(newCode);
                }
                callback.onSuccess(new PincodeCallback.Success(result, newCode));
            }

            @Override public void onFailure(Call<Payloads.ApiResponse<Pincode>> call, Throwable t) {
                logFailure(call, t);
                callback.onFailure(new PincodeCallback.Failure(ApiResult.Factory.ofError(call, t)));
            }
        });
    }

    /**
     * Fetches one usecase by id and refreshes any cached entry with the same id, then returns the
     * fetched usecase to the callback.
     */
    public void fetchUsecase(String id, final UsecaseCallback callback) {
        Preconditions.checkNotNull(id, "[id] must not be null");
        Preconditions.checkNotNull(callback, "[callback] must not be null");

        final Agent agent = getAgent();
        if (agent == null) {
            // immediate failure if no logged user.
            callback.onFailure(new UsecaseCallback.Failure());
            return;
        }

        AgentApi api = createAgentApi(agent);
        api.getUsecase(createAuth(), id).enqueue(new Callback<Payloads.ApiResponse<Usecase>>() {
            @Override public void onResponse(final Call<Payloads.ApiResponse<Usecase>> call, final Response<Payloads.ApiResponse<Usecase>> response) {
                logResponse(call, response);
                ApiResult.Factory result = ApiResult.Factory.ofResponse(call, response);
                if (handleAgentError(agent, call, response) || !response.isSuccessful()) {
                    callback.onFailure(new UsecaseCallback.Failure(result));
                    return;
                }
                Usecase usecase = Payloads.ApiResponse.unwrap(response.body());
                if (usecase == null) {
                    callback.onFailure(new UsecaseCallback.Failure(result));
                    return;
                }
                // A null or empty cache means nothing is replaced, posted or stored. The fetched
                // usecase is still returned to the callback.
                boolean replaced = false;
                List<Usecase> currentUsecases = usecases.get();
                if (currentUsecases == null || currentUsecases.isEmpty()) {
                    replaced = false;
                } else {
                    for (int i = 0; i < currentUsecases.size(); i++) {
                        Usecase existingUsecase = currentUsecases.get(i);
                        if (existingUsecase == null) {
                            continue;
                        }
                        if (TextUtils.equals(usecase.id, existingUsecase.id)) {
                            replaced = true;
                            // Replaces the entry in the cached list itself. Every entry with the
                            // same id is replaced, and the fetched usecase is posted.
                            currentUsecases.set(i, usecase);
                            Rtcc.instance().bus().post(usecase);
                        }
                    }
                }
                // The changed list is written back only when some entry matched, which is how the
                // store receives the change.
                if (replaced) {
                    usecases.set(currentUsecases);
                }
                callback.onSuccess(new UsecaseCallback.Success(result, usecase));
            }

            @Override public void onFailure(Call<Payloads.ApiResponse<Usecase>> call, Throwable t) {
                logFailure(call, t);
                callback.onFailure(new UsecaseCallback.Failure(ApiResult.Factory.ofError(call, t)));
            }
        });
    }
    /**
     * The notification is cancelled before the agent check, so it is dismissed even with no agent.
     */
    public void acceptGuestReady(GuestReady message) {
        logger.debug("onGuestReadyAccepted() called with: message = [%s]", message);
        UniversalNotification.GUEST_READY.cancel(context.getApplicationContext(), message);

        Agent agent = getAgent();
        if (agent == null) {
            return;
        }
        CaseReporter.reportHostStarted(agent, message);
        // A message that yields no scenario stops here, after the host-started report has already
        // been sent.
        GuestScenario scenario = GuestScenario.from(message);
        if (scenario == null) {
            return;
        }
        Core.startScenario(Scenario.create(scenario));
    }

    /**
     * Set while a registration is in flight, so a second register call fails at once instead of
     * starting a parallel registration.
     */
    private final AtomicBoolean registering = new AtomicBoolean();

    /**
     * Registers a new agent in two requests. The first sends the registration and builds an Agent
     * from the reply. The second fetches that agent's identity; only then is the old state reset
     * and the new registration applied.
     */
    public void register(RegistrationRequest registration, final RegistrationCallback callback) {
        Preconditions.checkNotNull(registration, "[registration] must not be null");
        Preconditions.checkNotNull(callback, "[callback] must not be null");

        final Environment environment = currentEnvironment();
        final AgentApi api             = getAgentApi(environment);
        // Carries the agent built from the first response into identityCallback, which runs later
        // when the second request completes.
        final AtomicReference<Agent> newAgent  = new AtomicReference<>();

        // Every outcome of a started registration goes through this wrapper so the flag is cleared, and
        // RegisteredEvent is posted only after the caller's own success callback has run.
        RegistrationCallback wrapper = new RegistrationCallback() {
            @Override public void onFailure(RegistrationCallback.Failure failure) {
                registering.set(false);
                callback.onFailure(failure);
            }
            @Override public void onSuccess(RegistrationCallback.Success success) {
                registering.set(false);
                callback.onSuccess(success);
                Rtcc.instance().bus().post(new RegisteredEvent(success.agent));
            }
        };

        // A rejected call uses the raw callback, not the wrapper, so the flag held by the running
        // registration is not reset.
        if (!this.registering.compareAndSet(false, true)) {
            logger.warn("Registration already pending...");
            callback.onFailure(new RegistrationCallback.Failure(ApiResult.Factory.of(null, null, null)));
            return;
        }

        Callback<Payloads.ApiResponse<Identity>> identityCallback = new Callback<Payloads.ApiResponse<Identity>>() {
            @Override public void onFailure(Call<Payloads.ApiResponse<Identity>> call, Throwable t) {
                logFailure(call, t);
                wrapper.onFailure(new RegistrationCallback.Failure(ApiResult.Factory.of(call, null, t)));
            }

            @Override public void onResponse(Call<Payloads.ApiResponse<Identity>> call, Response<Payloads.ApiResponse<Identity>> response) {
                logResponse(call, response);
                if (!response.isSuccessful()) {
                    wrapper.onFailure(new RegistrationCallback.Failure(ApiResult.Factory.of(call, response, null)));
                    return;
                }
                Registration registration = Registration.from(response.body());
                if (registration == null) {
                    wrapper.onFailure(new RegistrationCallback.Failure(ApiResult.Factory.of(call, response, null)));
                    return;
                }
                // Wipes the previous agent's in-memory state and session before the new one is
                // applied, but keeps storage (clearStorage false), unlike unregistration or a 401.
                resetState(getAgent(), false);

                Agent agent = newAgent.get();
                applyRegistration(registration, agent);
                wrapper.onSuccess(new RegistrationCallback.Success(ApiResult.Factory.ofResponse(call, response), agent));
            }
        };

        Callback<Payloads.ApiResponse<RegistrationRequest>> registrationCallback = new Callback<Payloads.ApiResponse<RegistrationRequest>>() {
            @Override public void onFailure(Call<Payloads.ApiResponse<RegistrationRequest>> call, Throwable t) {
                logFailure(call, t);
                wrapper.onFailure(new RegistrationCallback.Failure(ApiResult.Factory.of(call, null, t)));
            }

            @Override public void onResponse(Call<Payloads.ApiResponse<RegistrationRequest>> call, Response<Payloads.ApiResponse<RegistrationRequest>> response) {
                logResponse(call, response);
                if (!response.isSuccessful()) {
                    wrapper.onFailure(new RegistrationCallback.Failure(ApiResult.Factory.of(call, response, null)));
                    return;
                }
                RegistrationRequest registration = Payloads.ApiResponse.unwrap(response.body());
                if (registration == null) {
                    wrapper.onFailure(new RegistrationCallback.Failure(ApiResult.Factory.of(call, response, null)));
                    return;
                }
                // The agent is built from the server's reply and the environment chosen at the
                // start. Its own auth token is used for the identity fetch, because createAuth
                // reads the stored agent, and this agent is not stored yet.
                Agent agent = Agent.create(registration, environment);
                newAgent.set(agent);
                api.fetchIdentity(AgentRequest.of(agent.getAuthToken())).enqueue(identityCallback);
            }
        };

        // Starts the chain: register, then fetchIdentity, then reset and apply. A failure at any
        // step ends in wrapper.onFailure.
        api.register(Payloads.of(registration)).enqueue(registrationCallback);
    }
    /**
     * Sends the same update request as saveRecording, but with the body shaped by
     * Recording.forUpload. The passed recording is handed back in both outcomes. Like
     * createRecording, this path skips handleAgentError.
     */
    public void uploadRecording(Recording recording, UploadCallback callback) {
        Preconditions.checkNotNull(recording, "[recording] must not be null");
        Preconditions.checkNotNull(callback, "[callback] must not be null");

        Agent agent = getAgent();
        if (agent == null) {
            // immediate failure if no logged user.
            callback.onFailure(new UploadCallback.Failure(recording));
            return;
        }
        AgentApi api = createAgentApi(agent);
        api.updateRecording(createAuth(), recording.getId(), Payloads.of(Recording.forUpload(recording))).enqueue(new Callback<Payloads.ApiResponse<Recording>>() {
            @Override public void onFailure(Call<Payloads.ApiResponse<Recording>> call, Throwable t) {
                logFailure(call, t);
                callback.onFailure(new UploadCallback.Failure(ApiResult.Factory.ofError(call, t), recording));
            }

            @Override public void onResponse(Call<Payloads.ApiResponse<Recording>> call, Response<Payloads.ApiResponse<Recording>> response) {
                logResponse(call, response);
                ApiResult.Factory result = ApiResult.Factory.ofResponse(call, response);
                if (response.isSuccessful()) {
                    callback.onSuccess(new UploadCallback.Success(result, recording));
                } else {
                    callback.onFailure(new UploadCallback.Failure(result, recording));
                }
            }
        });
    }
    /**
     * Like uploadRecording, but the body is shaped by Recording.forSave. A non-2xx status fails,
     * and a 401 does not clear the agent.
     */
    public void saveRecording(Recording recording, SaveCallback callback) {
        Preconditions.checkNotNull(recording, "[recording] must not be null");
        Preconditions.checkNotNull(callback, "[callback] must not be null");

        Agent agent = getAgent();
        if (agent == null) {
            // immediate failure if no logged user.
            callback.onFailure(new SaveCallback.Failure(recording));
            return;
        }
        AgentApi api = createAgentApi(agent);
        api.updateRecording(createAuth(), recording.getId(), Payloads.of(Recording.forSave(recording))).enqueue(new Callback<Payloads.ApiResponse<Recording>>() {
            @Override public void onFailure(Call<Payloads.ApiResponse<Recording>> call, Throwable t) {
                logFailure(call, t);
                callback.onFailure(new SaveCallback.Failure(ApiResult.Factory.ofError(call, t), recording));
            }

            @Override public void onResponse(Call<Payloads.ApiResponse<Recording>> call, Response<Payloads.ApiResponse<Recording>> response) {
                logResponse(call, response);
                ApiResult.Factory result = ApiResult.Factory.ofResponse(call, response);
                if (response.isSuccessful()) {
                    callback.onSuccess(new SaveCallback.Success(result, recording));
                } else {
                    callback.onFailure(new SaveCallback.Failure(result, recording));
                }
            }
        });
    }
    /**
     * Gets the current FCM token from Firebase and sends it to the backend as an identity update.
     * On success it records the token the server returns on the agent.
     */
    public void updateFcmToken(final AgentListener callback) {
        Preconditions.checkNotNull(callback, "[callback] must not be null");

        final Agent agent = this.getAgent();
        if (agent == null) {
            callback.onFailure(new AgentListener.Failure());
            return;
        }

        // Asks Firebase for the instance id token asynchronously. Success and failure listeners
        // are attached separately, and only the success path reaches the backend.
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        task.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override public void onSuccess(InstanceIdResult instanceIdResult) {
                final String fcmToken = instanceIdResult.getToken();

                Identity.Builder builder = new Identity.Builder(context);
                builder.fcmToken(fcmToken);
                final Identity identity = builder.build();

                sendFcmToken(identity, new FcmUpdateCallback() {
                    @Override public void onFailure(FcmUpdateCallback.Failure failure) {
                        logger.warn("FCM Token update failure");
                        callback.onFailure(new AgentListener.Failure(ApiResult.Factory.ofFailure(failure)));

                    }

                    @Override public void onSuccess(FcmUpdateCallback.Success success) {
                        logger.info("FCM Token update success");
                        ApiResult.Factory result = ApiResult.Factory.ofSuccess(success);
                        Registration registration = Registration.from(success.getResponse());

                        // A reply that cannot be read as a Registration fails, with the successful
                        // HTTP result attached.
                        if (registration == null) {
                            callback.onFailure(new AgentListener.Failure(result));
                            return;
                        }
                        // The agent stores the token the server echoes back, while the success
                        // result carries the token Firebase returned. The agent captured at the
                        // start of updateFcmToken is the one updated, persisted and posted.
                        agent.setFcmToken(registration.identity.attributes.fcmToken);
                        AgentController.this.agent.set(agent);
                        Rtcc.instance().bus().post(agent);
                        callback.onSuccess(new AgentListener.Success(result, fcmToken));
                    }
                });
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(new AgentListener.Failure(ApiResult.Factory.of(null, null, e)));
            }
        });
    }
    /**
     * Success needs both a 2xx response and handleAgentError finding the same agent with no 401.
     * Any other response goes to onFailure with its result.
     */
    private void sendFcmToken(Identity identity, FcmUpdateCallback callback) {
        Preconditions.checkNotNull(identity, "[identity] must not be null");
        Preconditions.checkNotNull(callback, "[callback] must not be null");

        final Agent agent = this.getAgent();
        if (agent == null) {
            // immediate failure if no logged user.
            callback.onFailure(new FcmUpdateCallback.Failure());
            return;
        }

        AgentApi api = this.createAgentApi(agent);
        api.updateIdentity(this.createAuth(), Payloads.of(identity)).enqueue(new Callback<Payloads.ApiResponse<Identity>>() {
            @Override public void onResponse(Call<Payloads.ApiResponse<Identity>> call, Response<Payloads.ApiResponse<Identity>> response) {
                logResponse(call, response);
                if (!handleAgentError(agent, call, response) && response.isSuccessful()) {
                    callback.onSuccess(new FcmUpdateCallback.Success(ApiResult.Factory.ofResponse(call, response), response.body()));
                    return;
                }
                callback.onFailure(new FcmUpdateCallback.Failure(ApiResult.Factory.ofResponse(call, response)));
            }

            @Override public void onFailure(Call<Payloads.ApiResponse<Identity>> call, Throwable t) {
                logFailure(call, t);
                callback.onFailure(new FcmUpdateCallback.Failure(ApiResult.Factory.ofError(call, t)));
            }
        });
    }

    /**
     * Nulls all eight holders, each of which also writes null to the store. It then clears the SDK
     * session, clears storage only when asked, and finally announces the cleared agent.
     */
    private void resetState(Agent agent, boolean clearStorage) {
        this.agent.set(null);
        this.code.set(null);
        this.usecases.set(null);
        this.call.set(null);
        this.guests.set(null);
        this.sessions.set(null);
        this.devices.set(null);
        this.tokens.set(null);

        // The SDK session is cleared on every reset, including the reset done during registration.
        Core.session().clear();

        if (clearStorage) {
            Core.storage().clear();
        }

        // AgentClearedEvent is posted only when there was an agent to clear, and only after every
        // holder has been nulled.
        if (agent != null) {
            Rtcc.instance().bus().post(new AgentClearedEvent(agent));
        }
    }
    private AgentApi getAgentApi(Environment environment) {
        // Force PROD if no environment available
        Environment env = environment == null ? Environment.PROD : environment;
        return ApiFactory.create(AgentApi.class, env);
    }
    /**
     * True only for a non-empty new value that differs from the old one. For example, ("a", "b")
     * gives true, ("a", "a") gives false, and (null, "") gives false.
     */
    private static boolean isValueChanged(String oldv, String newv) {
        return !TextUtils.isEmpty(newv) && !TextUtils.equals(oldv, newv);
    }
    @Override public void onFailure(AgentListener.Failure failure) {}
    @Override public void onSuccess(AgentListener.Success success) {}
}
