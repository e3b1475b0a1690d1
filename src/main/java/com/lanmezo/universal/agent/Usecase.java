package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

/** The "usecases" resource: a kind of call the agent takes, and how its calls are handed out. */
public class Usecase {

    public enum CallDistribution {
        @Json(name = "code") CODE,
        @Json(name = "acd") ACD
    }

    @Json(name = "id")
    String id;
    @Json(name = "attributes")
    Attributes attributes;

    Usecase() {
    }

    static class Attributes {
        @Json(name = "name")
        String name;
    }

    @Override
    public String toString() {
        return "Usecase{id=" + id + ", name=" + (attributes == null ? null : attributes.name) + '}';
    }
}
