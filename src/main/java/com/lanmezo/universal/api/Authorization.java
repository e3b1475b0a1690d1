package com.lanmezo.universal.api;

public final class Authorization {

    private Authorization() {
    }

    /** The X-Authorization-Hash header for a credential that is not a signed-in agent's. */
    public static AgentRequest header(String token) {
        return AgentRequest.of(token);
    }
}
