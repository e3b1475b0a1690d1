package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

import java.util.Map;

/** An access token issued to the agent ("tokens" resource), as the identity reply lists it. */
public class Token {
    @Json(name = "id")
    String id;
    @Json(name = "attributes")
    Map<String, Object> attributes;

    Token() {
    }

    @Override
    public String toString() {
        return "Token{id=" + id + ", attributes=" + attributes + '}';
    }
}
