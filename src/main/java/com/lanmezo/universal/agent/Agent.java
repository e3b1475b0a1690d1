package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.Environment;
import com.squareup.moshi.Json;

import java.util.Map;

/**
 * A registered agent. It holds two credentials from the registration: the auth hash, sent as the
 * X-Authorization-Hash header, and the token, sent as "Bearer <token>" or "Token <token>".
 */
public class Agent {
    @Json(name = "agent-id")
    String agentId;
    @Json(name = "auth-hash")
    String authToken;
    @Json(name = "token")
    String token;
    @Json(name = "environment")
    Environment environment;
    @Json(name = "fcm-token")
    String fcmToken;
    @Json(name = "identity")
    Identity identity;
    @Json(name = "config")
    Map<String, Object> config;

    Agent() {
    }

    /** The agent that the register reply describes, in the environment it was registered in. */
    static Agent create(RegistrationRequest registration, Environment environment) {
        Agent agent = new Agent();
        agent.agentId = registration.id;
        if (registration.attributes != null) {
            agent.authToken = registration.attributes.authHash;
            agent.token = registration.attributes.token;
        }
        agent.environment = environment;
        return agent;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getToken() {
        return token;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** The push token the backend holds for this agent. */
    public String getFcmToken() {
        return fcmToken;
    }

    void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    void setIdentity(Identity identity) {
        this.identity = identity;
    }

    void setConfig(Map<String, Object> config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return "Agent{agentId=" + agentId + ", environment=" + environment + '}';
    }
}
