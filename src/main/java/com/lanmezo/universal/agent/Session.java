package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

import java.util.Map;

/** A call session of the agent ("sessions" resource), as the identity reply lists it. */
public class Session {
    @Json(name = "id")
    String id;
    @Json(name = "attributes")
    Map<String, Object> attributes;

    Session() {
    }

    @Override
    public String toString() {
        return "Session{id=" + id + ", attributes=" + attributes + '}';
    }
}
