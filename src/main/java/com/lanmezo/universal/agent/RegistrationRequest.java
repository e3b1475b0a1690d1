package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

/**
 * The "agents" resource. Sent to register with the agent's login and password; the reply is the
 * same resource with the agent id and its credentials (auth hash and token) instead of the
 * password.
 */
public class RegistrationRequest {
    @Json(name = "id")
    String id;
    @Json(name = "type")
    String type;
    @Json(name = "attributes")
    Attributes attributes;

    RegistrationRequest() {
    }

    public RegistrationRequest(String login, String password) {
        this.type = "agents";
        this.attributes = new Attributes();
        this.attributes.login = login;
        this.attributes.password = password;
    }

    static class Attributes {
        @Json(name = "login")
        String login;
        @Json(name = "password")
        String password;
        @Json(name = "auth-hash")
        String authHash;
        @Json(name = "token")
        String token;
    }

    @Override
    public String toString() {
        return "RegistrationRequest{id=" + id + ", login=" + (attributes == null ? null : attributes.login) + '}';
    }
}
