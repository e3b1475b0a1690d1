package com.lanmezo.universal.media;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * What is known about one picture. It is kept as a JSON file beside the image (see
 * MediaStorage.getMetadataFile), read with {@link #read(File)} and written back with {@link #write()}.
 */
public class Metadata {

    /**
     * How the picture was taken. Stored under its constant name.
     */
    public enum Origin {
        CAMERA,
        PHOTO,
        VIDEO,
        PICTURE,
        URL,
        UHD,
        UNKNOWN
    }

    /**
     * The file this metadata was read from and is written back to. It is not part of the JSON.
     */
    File file;

    String reference;
    String usecaseId;
    String token;
    String environmentName;
    /** Pictures taken together share a local group; the uploader gives one a fresh id when absent. */
    String localGroup;
    /** Id of the remote group, set once POST v2/upload-picture-groups answered for the local group. */
    String groupId;
    /** Milliseconds since the epoch. */
    long timestamp;
    Origin origin;
    String caseReportId;
    int number;
    Double lat;
    Double lng;

    public Metadata(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String usecaseId() {
        return usecaseId;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public String getToken() {
        return token;
    }

    public String getLocalGroup() {
        return localGroup;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Reads the metadata file. A missing file, bad JSON or an unknown origin name all throw.
     */
    public static Metadata read(File file) throws IOException {
        final String text;
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(file));
            text = source.readUtf8();
        } finally {
            if (source != null) {
                source.close();
            }
        }
        try {
            final JSONObject json = new JSONObject(text);
            final Metadata m = new Metadata(file);
            m.reference = optString(json, "reference");
            m.usecaseId = optString(json, "usecaseId");
            m.token = optString(json, "token");
            m.environmentName = optString(json, "environment");
            m.localGroup = optString(json, "localGroup");
            m.groupId = optString(json, "groupId");
            m.timestamp = json.optLong("timestamp", 0L);
            final String origin = optString(json, "origin");
            m.origin = origin != null ? Origin.valueOf(origin) : null;
            m.caseReportId = optString(json, "caseReportId");
            m.number = json.optInt("number", 0);
            m.lat = json.isNull("lat") ? null : json.getDouble("lat");
            m.lng = json.isNull("lng") ? null : json.getDouble("lng");
            return m;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Unreadable metadata " + file, e);
        }
    }

    /**
     * Writes this metadata to its file, replacing what was there. Null values are left out.
     */
    public void write() throws IOException {
        final String text;
        try {
            text = toJson().toString();
        } catch (JSONException e) {
            throw new IOException("Cannot encode metadata " + file, e);
        }
        BufferedSink sink = null;
        try {
            sink = Okio.buffer(Okio.sink(file));
            sink.writeUtf8(text);
        } finally {
            if (sink != null) {
                sink.close();
            }
        }
    }

    JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.putOpt("reference", reference);
        json.putOpt("usecaseId", usecaseId);
        json.putOpt("token", token);
        json.putOpt("environment", environmentName);
        json.putOpt("localGroup", localGroup);
        json.putOpt("groupId", groupId);
        json.put("timestamp", timestamp);
        json.putOpt("origin", origin != null ? origin.name() : null);
        json.putOpt("caseReportId", caseReportId);
        json.put("number", number);
        json.putOpt("lat", lat);
        json.putOpt("lng", lng);
        return json;
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    @Override
    public String toString() {
        return "Metadata{" +
                "file=" + file +
                ", reference='" + reference + '\'' +
                ", localGroup='" + localGroup + '\'' +
                ", groupId='" + groupId + '\'' +
                ", origin=" + origin +
                ", number=" + number +
                '}';
    }
}
