/*
 * Stand-in for the REST backend that the SDK's Retrofit services reach (ApiFactory.create(service, environment)).
 * It is a small working replacement served by okhttp3.mockwebserver on this machine: it creates groups, sessions,
 * agents and reports with new ids, stores what it receives, and answers from what it holds. A run points the SDK at
 * it with Backend.start(), which sets every Environment's base URL in Core.settings().
 */
package backend;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.api.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class Backend extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final AtomicInteger ids = new AtomicInteger(100);

    /** Upload-picture groups by id, each the attributes it was created with. */
    public final Map<String, JSONObject> groups = new ConcurrentHashMap<>();
    /** Stored pictures: the "data" object of each accepted upload. */
    public final List<JSONObject> pictures = new CopyOnWriteArrayList<>();

    /** The other areas' endpoints; each answers null for a route it doesn't serve. */
    interface Routes {
        MockResponse handle(String route, RecordedRequest request) throws JSONException;
    }

    public final AgentRoutes agents = new AgentRoutes(this);
    public final ReportRoutes reports = new ReportRoutes(this);
    public final OfflineRoutes offline = new OfflineRoutes(this);
    public final QosRoutes qos = new QosRoutes(this);
    private final Routes[] areas = {agents, reports, offline, qos};

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server.setDispatcher(backend);
        backend.server.start();
        for (Environment environment : Environment.values()) {
            Core.settings().setBaseUrl(environment, backend.url("/"));
        }
        return backend;
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath().replaceFirst("\\?.*", "");
        String route = request.getMethod() + " " + path;
        try {
            if (route.equals("POST /v2/upload-picture-groups")) return createGroup(request);
            if (route.equals("POST /v2/upload-pictures")) return uploadPicture(request);
            for (Routes routes : areas) {
                MockResponse response = routes.handle(route, request);
                if (response != null) return response;
            }
            return status(404);
        } catch (JSONException e) {
            return status(400);
        }
    }

    private MockResponse createGroup(RecordedRequest request) throws JSONException {
        if (!hasUploadAuth(request)) return status(401);
        JSONObject data = body(request).getJSONObject("data");
        String id = newId();
        groups.put(id, data.optJSONObject("attributes") == null ? new JSONObject() : data.getJSONObject("attributes"));
        return json(201, new JSONObject().put("data", new JSONObject().put("id", id).put("type", "upload-picture-groups")));
    }

    private MockResponse uploadPicture(RecordedRequest request) throws JSONException {
        if (!hasUploadAuth(request)) return status(401);
        JSONObject data = body(request).getJSONObject("data");
        String group = data.getJSONObject("relationships").getJSONObject("group").getJSONObject("data").getString("id");
        if (!groups.containsKey(group)) return status(422);
        pictures.add(data);
        return status(201);
    }

    /** A credential hash, or a registered agent's bearer token. */
    private boolean hasUploadAuth(RecordedRequest request) {
        String hash = request.getHeader("X-Authorization-Hash");
        String token = request.getHeader("X-Authorization-Token");
        return (hash != null && !hash.isEmpty() && !hash.equals("null"))
                || (token != null && token.startsWith("Bearer ") && agents.isAgentToken(token.substring(7)));
    }

    static JSONObject body(RecordedRequest request) throws JSONException {
        return new JSONObject(request.getBody().clone().readUtf8());
    }

    static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/vnd.api+json")
                .setBody(body.toString());
    }

    static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }
}
