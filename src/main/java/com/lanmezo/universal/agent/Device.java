package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

import java.util.Map;

/** A device the agent is registered on ("devices" resource), as the identity reply lists it. */
public class Device {
    @Json(name = "id")
    String id;
    @Json(name = "attributes")
    Map<String, Object> attributes;

    Device() {
    }

    @Override
    public String toString() {
        return "Device{id=" + id + ", attributes=" + attributes + '}';
    }
}
