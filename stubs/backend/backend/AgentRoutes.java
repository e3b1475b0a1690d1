package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Part of the backend replacement (see Backend): agents, their identity, pincodes, usecases and recordings.
 * Each store maps an id to the resource's attributes. A test puts usecases, pincodes, guests, sessions and calls
 * in with put(store, attributes); every registered agent's identity lists the usecases, guests and sessions held,
 * the latest call and the latest pincode held. A login's first registration sets its password; a later registration
 * of that login with another password is refused (401).
 */
public final class AgentRoutes implements Backend.Routes {
    private static final String[] IDENTITY_ATTRIBUTES = {"fcm-token", "platform", "device-model", "os-version", "app-id"};
    private static final Pattern ID = Pattern.compile("^(GET|DELETE|PATCH) /v2/(pincodes|usecases|recordings)/([^/]+)$");

    private final Backend backend;

    /** Registered agents by id: login, password, auth-hash, token and the identity attributes sent. */
    public final Map<String, JSONObject> agents = store();
    public final Map<String, JSONObject> usecases = store();
    public final Map<String, JSONObject> pincodes = store();
    public final Map<String, JSONObject> guests = store();
    public final Map<String, JSONObject> sessions = store();
    public final Map<String, JSONObject> calls = store();
    /** Recordings by id: session-id, user-id, case-id, then the last status asked for. */
    public final Map<String, JSONObject> recordings = store();

    AgentRoutes(Backend backend) {
        this.backend = backend;
    }

    private static Map<String, JSONObject> store() {
        return Collections.synchronizedMap(new LinkedHashMap<>());
    }

    /** Puts a resource with a new id into one of the stores above; returns the id. */
    public String put(Map<String, JSONObject> store, JSONObject attributes) {
        String id = backend.newId();
        store.put(id, attributes);
        return id;
    }

    /** The id of the registered agent whose auth hash this is, or null. */
    public String agentByHash(String hash) {
        return find("auth-hash", hash);
    }

    /** The id of the registered agent whose token this is (without "Bearer "/"Token "), or null. */
    public String agentByToken(String token) {
        return find("token", token);
    }

    public boolean isAgentHash(String hash) {
        return agentByHash(hash) != null;
    }

    public boolean isAgentToken(String token) {
        return agentByToken(token) != null;
    }

    private String find(String key, String value) {
        if (value == null) return null;
        synchronized (agents) {
            for (Map.Entry<String, JSONObject> agent : agents.entrySet()) {
                if (value.equals(agent.getValue().optString(key, null))) return agent.getKey();
            }
        }
        return null;
    }

    @Override
    public MockResponse handle(String route, RecordedRequest request) throws JSONException {
        if (route.equals("POST /v2/agents")) return register(request);
        boolean identity = route.endsWith(" /v2/agents/identity");
        boolean recording = route.equals("POST /v2/recordings");
        Matcher matcher = ID.matcher(route);
        if (!identity && !recording && !matcher.matches()) return null;

        String agent = agentByHash(request.getHeader("X-Authorization-Hash"));
        if (agent == null) return Backend.status(401);
        if (identity && request.getMethod().equals("GET")) return Backend.json(200, identity(agent));
        if (identity && request.getMethod().equals("PATCH")) return updateIdentity(agent, request);
        if (identity) return null;
        if (recording) return createRecording(request);

        String method = matcher.group(1), type = matcher.group(2), id = matcher.group(3);
        if (method.equals("GET") && type.equals("pincodes")) return resource(pincodes, id, type);
        if (method.equals("GET") && type.equals("usecases")) return resource(usecases, id, type);
        if (method.equals("DELETE") && type.equals("pincodes")) return deletePincode(id);
        if (method.equals("PATCH") && type.equals("recordings")) return updateRecording(id, request);
        return null;
    }

    private MockResponse register(RecordedRequest request) throws JSONException {
        JSONObject attributes = Backend.body(request).getJSONObject("data").getJSONObject("attributes");
        String login = attributes.optString("login");
        String password = attributes.optString("password");
        if (login.isEmpty() || password.isEmpty()) return Backend.status(422);
        String known = find("login", login);
        if (known != null && !password.equals(agents.get(known).optString("password"))) return Backend.status(401);
        JSONObject agent = new JSONObject().put("login", login).put("password", password)
                .put("auth-hash", UUID.randomUUID().toString()).put("token", UUID.randomUUID().toString());
        String id = put(agents, agent);
        JSONObject reply = new JSONObject().put("login", login)
                .put("auth-hash", agent.get("auth-hash")).put("token", agent.get("token"));
        return Backend.json(201, data(resource(id, "agents", reply)));
    }

    private JSONObject identity(String id) throws JSONException {
        JSONObject agent = agents.get(id);
        JSONObject attributes = new JSONObject().put("login", agent.get("login"))
                .put("display-name", agent.get("login")).put("config", new JSONObject());
        JSONObject device = new JSONObject();
        for (String key : IDENTITY_ATTRIBUTES) {
            if (agent.has(key)) {
                attributes.put(key, agent.get(key));
                device.put(key, agent.get(key));
            }
        }
        JSONArray devices = new JSONArray();
        if (agent.has("platform")) devices.put(resource(id, "devices", device));
        JSONObject relationships = new JSONObject()
                .put("usecases", data(list(usecases, "usecases")))
                .put("guests", data(list(guests, "guests")))
                .put("sessions", data(list(sessions, "sessions")))
                .put("devices", data(devices))
                .put("tokens", data(new JSONArray().put(resource(id, "tokens", new JSONObject().put("value", agent.get("token"))))))
                .put("call", data(last(calls, "calls")))
                .put("code", data(last(pincodes, "pincodes")));
        return data(resource(id, "agents", attributes).put("relationships", relationships));
    }

    private MockResponse updateIdentity(String id, RecordedRequest request) throws JSONException {
        JSONObject attributes = Backend.body(request).getJSONObject("data").getJSONObject("attributes");
        JSONObject agent = agents.get(id);
        for (String key : IDENTITY_ATTRIBUTES) {
            if (attributes.has(key)) agent.put(key, attributes.get(key));
        }
        return Backend.json(200, identity(id));
    }

    private MockResponse deletePincode(String value) {
        synchronized (pincodes) {
            for (Map.Entry<String, JSONObject> pincode : pincodes.entrySet()) {
                if (value.equals(pincode.getValue().optString("value"))) {
                    pincodes.remove(pincode.getKey());
                    return Backend.status(204);
                }
            }
        }
        return Backend.status(404);
    }

    private MockResponse createRecording(RecordedRequest request) throws JSONException {
        JSONObject attributes = Backend.body(request).getJSONObject("data").getJSONObject("attributes");
        String id = put(recordings, attributes);
        return Backend.json(201, data(resource(id, "recordings", attributes)));
    }

    private MockResponse updateRecording(String id, RecordedRequest request) throws JSONException {
        JSONObject recording = recordings.get(id);
        if (recording == null) return Backend.status(404);
        recording.put("status", Backend.body(request).getJSONObject("data").getJSONObject("attributes").get("status"));
        return Backend.json(200, data(resource(id, "recordings", recording)));
    }

    private static MockResponse resource(Map<String, JSONObject> store, String id, String type) throws JSONException {
        JSONObject attributes = store.get(id);
        return attributes == null ? Backend.status(404) : Backend.json(200, data(resource(id, type, attributes)));
    }

    private static JSONArray list(Map<String, JSONObject> store, String type) throws JSONException {
        JSONArray list = new JSONArray();
        synchronized (store) {
            for (Map.Entry<String, JSONObject> entry : store.entrySet()) {
                list.put(resource(entry.getKey(), type, entry.getValue()));
            }
        }
        return list;
    }

    private static Object last(Map<String, JSONObject> store, String type) throws JSONException {
        List<Map.Entry<String, JSONObject>> entries;
        synchronized (store) {
            entries = new ArrayList<>(store.entrySet());
        }
        if (entries.isEmpty()) return JSONObject.NULL;
        Map.Entry<String, JSONObject> entry = entries.get(entries.size() - 1);
        return resource(entry.getKey(), type, entry.getValue());
    }

    private static JSONObject resource(String id, String type, JSONObject attributes) throws JSONException {
        return new JSONObject().put("id", id).put("type", type).put("attributes", attributes);
    }

    private static JSONObject data(Object data) throws JSONException {
        return new JSONObject().put("data", data);
    }
}
