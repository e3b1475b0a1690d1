package com.lanmezo.universal.agent;

/** Posted on the bus once an agent is registered. */
public class RegisteredEvent {
    private final Agent agent;

    public RegisteredEvent(Agent agent) {
        this.agent = agent;
    }

    public Agent getAgent() {
        return agent;
    }
}
