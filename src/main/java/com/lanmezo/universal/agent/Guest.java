package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

import java.util.Map;

/** A guest known to the agent ("guests" resource), as the identity reply lists it. */
public class Guest {
    @Json(name = "id")
    String id;
    @Json(name = "attributes")
    Map<String, Object> attributes;

    Guest() {
    }

    @Override
    public String toString() {
        return "Guest{id=" + id + ", attributes=" + attributes + '}';
    }
}
