/*
 * Accepts POST v2/qos-reports, stores its "data" object, and answers 201 with a message holding a
 * new id.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Part of the backend replacement (see Backend): the QoS reports. */
public final class QosRoutes implements Backend.Routes {
    private final Backend backend;

    /** Stored QoS reports: the "data" object of each accepted report. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    QosRoutes(Backend backend) {
        this.backend = backend;
    }

    @Override
    public MockResponse handle(String route, RecordedRequest request) throws JSONException {
        if (!route.equals("POST /v2/qos-reports")) return null;
        JSONObject data = Backend.body(request).optJSONObject("data");
        if (data == null) return Backend.status(400);
        reports.add(data);
        String message = "Report " + backend.newId() + " received: " + data.optString("status", "no status");
        return Backend.json(201, new JSONObject().put("data",
                new JSONObject().put("attributes", new JSONObject().put("message", message))));
    }
}
