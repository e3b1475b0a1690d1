package com.lanmezo.universal.agent;

/** Posted on the bus when the agent was removed from this device. */
public class AgentClearedEvent {
    private final Agent agent;

    public AgentClearedEvent(Agent agent) {
        this.agent = agent;
    }

    public Agent getAgent() {
        return agent;
    }
}
