package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Part of the backend replacement (see Backend): case reports and messagings. A host reports under a registered
 * agent's id (X-Authorization-Hash), a guest or attendee under its target (X-Authorization-Target). A test
 * sets what the case of a target answers with in settings; opening a case answers with those settings.
 */
public final class ReportRoutes implements Backend.Routes {
    private static final Pattern EVENTS = Pattern.compile("^POST /v2/case-reports/([^/]*)/events$");
    private static final Pattern MESSAGES = Pattern.compile("^POST /v2/messagings/([^/]+)/messages$");

    /** A report as received: who sent it ("agent:<id>" or "target:<id>") and its attributes. */
    public record Event(String sender, JSONObject attributes) {
    }

    private final Backend backend;

    /** Events by case-report id (the id as sent, even empty). */
    public final Map<String, List<Event>> events = new ConcurrentHashMap<>();
    /** Opened cases by their new id. */
    public final Map<String, Event> cases = new ConcurrentHashMap<>();
    /** Message bodies by messaging id. */
    public final Map<String, List<String>> messages = new ConcurrentHashMap<>();
    /** Per target: the display-name, display-name-mode, show-consent and reference its case answers with. */
    public final Map<String, JSONObject> settings = new ConcurrentHashMap<>();

    ReportRoutes(Backend backend) {
        this.backend = backend;
    }

    /** The events stored for an id (empty when none). */
    public List<Event> events(String id) {
        return events.getOrDefault(id, List.of());
    }

    @Override
    public MockResponse handle(String route, RecordedRequest request) throws JSONException {
        Matcher events = EVENTS.matcher(route);
        Matcher messages = MESSAGES.matcher(route);
        boolean open = route.equals("POST /v2/case-reports");
        if (!events.matches() && !messages.matches() && !open) return null;

        String sender = sender(request, events.matches());
        if (sender == null) return Backend.status(401);
        if (messages.matches()) {
            store(this.messages, messages.group(1), request.getBody().clone().readUtf8());
            return Backend.status(204);
        }
        JSONObject attributes = Backend.body(request).getJSONObject("data").getJSONObject("attributes");
        if (events.matches()) {
            store(this.events, events.group(1), new Event(sender, attributes));
            return Backend.status(204);
        }
        if (!"case".equals(attributes.optString("action")) || !"opened".equals(attributes.optString("state"))) {
            return Backend.status(422);
        }
        String id = backend.newId();
        cases.put(id, new Event(sender, attributes));
        JSONObject answer = settings.getOrDefault(request.getHeader("X-Authorization-Target"), new JSONObject());
        return Backend.json(201, new JSONObject().put("data", new JSONObject()
                .put("type", "case-reports").put("id", id).put("attributes", new JSONObject(answer.toString()))));
    }

    /** "agent:<id>" for a registered agent's id (events only), "target:<id>" for a target, or null. */
    private String sender(RecordedRequest request, boolean agentAllowed) {
        String hash = request.getHeader("X-Authorization-Hash");
        if (agentAllowed && hash != null) {
            return backend.agents.agents.containsKey(hash) ? "agent:" + hash : null;
        }
        String target = request.getHeader("X-Authorization-Target");
        return target == null || target.isEmpty() ? null : "target:" + target;
    }

    private static <T> void store(Map<String, List<T>> store, String id, T value) {
        store.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>()).add(value);
    }
}
