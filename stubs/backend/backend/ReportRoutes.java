package backend;

import org.json.JSONException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Part of the backend replacement (see Backend). */
public final class ReportRoutes implements Backend.Routes {
    private final Backend backend;

    ReportRoutes(Backend backend) {
        this.backend = backend;
    }

    @Override
    public MockResponse handle(String route, RecordedRequest request) throws JSONException {
        return null;
    }
}
