package com.lanmezo.universal.api;

/**
 * The agent credential sent as the X-Authorization-Hash header. Retrofit writes a header value
 * with toString(), and leaves the header out when the value is null.
 */
public final class AgentRequest {
    private final String hash;

    private AgentRequest(String hash) {
        this.hash = hash;
    }

    /** The header for the given hash, or null (no header) when there is no hash. */
    public static AgentRequest of(String hash) {
        return hash == null ? null : new AgentRequest(hash);
    }

    @Override
    public String toString() {
        return hash;
    }
}
