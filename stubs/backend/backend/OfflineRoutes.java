/*
 * Handles two routes for Backend's dispatcher and returns null for any other route, so the next
 * area gets tried. Creating a session needs "Token " plus a registered agent token, and it stores
 * the attributes and an empty file map under a new id. An upload to that session's URL needs
 * "Bearer " plus the id. It splits the multipart body on its boundary and keeps the "file" part
 * under the text of the "name" part. An unparsable body gets 400, and a missing part gets 422.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

/**
 * Part of the backend replacement (see Backend): offline upload sessions. POST v2/upload-sessions ("Token " + a
 * registered agent's token) creates a session whose upload URL is on this server; each multipart post to that URL
 * ("Bearer " + session id) stores its file part under its "name" part.
 */
public final class OfflineRoutes implements Backend.Routes {
    private static final Pattern UPLOAD = Pattern.compile("POST /v2/upload-sessions/([^/]+)/files");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private final Backend backend;

    /** Sessions by id, each the attributes it was created with. */
    public final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    /** Received files by session id, then by their "name" part. */
    public final Map<String, Map<String, Part>> files = new ConcurrentHashMap<>();

    /** One received file part. */
    public static final class Part {
        public String fileName;
        public String contentType;
        public ByteString content;
    }

    OfflineRoutes(Backend backend) {
        this.backend = backend;
    }

    @Override
    public MockResponse handle(String route, RecordedRequest request) throws JSONException {
        if (route.equals("POST /v2/upload-sessions")) return createSession(request);
        Matcher upload = UPLOAD.matcher(route);
        if (upload.matches()) return upload(upload.group(1), request);
        return null;
    }

    private MockResponse createSession(RecordedRequest request) throws JSONException {
        String auth = request.getHeader("Authorization");
        if (auth == null || !auth.startsWith("Token ") || !backend.agents.isAgentToken(auth.substring(6))) {
            return Backend.status(401);
        }
        JSONObject attributes = Backend.body(request).getJSONObject("data").getJSONObject("attributes");
        String id = backend.newId();
        sessions.put(id, attributes);
        files.put(id, new ConcurrentHashMap<>());
        String url = backend.url("/v2/upload-sessions/" + id + "/files");
        return Backend.json(201, new JSONObject().put("data", new JSONObject().put("id", id)
                .put("type", "upload-sessions").put("attributes", new JSONObject().put("uploadUrl", url))));
    }

    private MockResponse upload(String id, RecordedRequest request) {
        Map<String, Part> received = files.get(id);
        if (received == null || !("Bearer " + id).equals(request.getHeader("Authorization"))) {
            return Backend.status(401);
        }
        Matcher boundary = BOUNDARY.matcher(String.valueOf(request.getHeader("Content-Type")));
        if (!boundary.find()) return Backend.status(400);
        String name = null;
        Part file = null;
        // Each part follows "--boundary\r\n": its headers, a blank line, then its content up to "\r\n--boundary".
        ByteString delimiter = ByteString.encodeUtf8("\r\n--" + boundary.group(1));
        Buffer body = new Buffer().writeUtf8("\r\n").write(request.getBody().clone().readByteString());
        try {
            body.skip(body.indexOf(delimiter) + delimiter.size());
            while (!body.readByteString(2).utf8().equals("--")) {
                String disposition = "";
                String type = null;
                for (String line = body.readUtf8LineStrict(); !line.isEmpty(); line = body.readUtf8LineStrict()) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) disposition = line;
                    if (lower.startsWith("content-type:")) type = line.substring(13).trim();
                }
                ByteString content = body.readByteString(body.indexOf(delimiter));
                body.skip(delimiter.size());
                Matcher partName = NAME.matcher(disposition);
                Matcher fileName = FILE_NAME.matcher(disposition);
                if (!partName.find()) continue;
                if (partName.group(1).equals("name")) {
                    name = content.utf8();
                } else if (partName.group(1).equals("file") && fileName.find()) {
                    file = new Part();
                    file.fileName = fileName.group(1);
                    file.contentType = type;
                    file.content = content;
                }
            }
        } catch (IOException | RuntimeException e) {
            return Backend.status(400);
        }
        if (name == null || file == null) return Backend.status(422);
        received.put(name, file);
        return Backend.status(201);
    }
}
