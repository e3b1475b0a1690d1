package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

import java.util.Map;

/** The agent's call in progress ("calls" resource), as the identity reply lists it. */
public class AgentCall {
    @Json(name = "id")
    String id;
    @Json(name = "attributes")
    Map<String, Object> attributes;

    AgentCall() {
    }

    @Override
    public String toString() {
        return "AgentCall{id=" + id + ", attributes=" + attributes + '}';
    }
}
