package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

import java.util.Map;

/** The agent's call in progress ("calls" resource), as the identity reply lists it. */
public class Call2 {
    @Json(name = "id")
    String id;
    @Json(name = "attributes")
    Map<String, Object> attributes;

    Call2() {
    }

    @Override
    public String toString() {
        return "Call2{id=" + id + ", attributes=" + attributes + '}';
    }
}
