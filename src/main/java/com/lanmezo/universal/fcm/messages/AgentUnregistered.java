package com.lanmezo.universal.fcm.messages;

import android.text.TextUtils;

import com.lanmezo.universal.agent.Agent;

/** Push message: the backend removed an agent. */
public class AgentUnregistered {
    private final String agentId;

    public AgentUnregistered(String agentId) {
        this.agentId = agentId;
    }

    /** True when the message is about the given agent. */
    public boolean matches(Agent agent) {
        return agent != null && !TextUtils.isEmpty(agentId) && agentId.equals(agent.getAgentId());
    }

    @Override
    public String toString() {
        return "AgentUnregistered{agentId=" + agentId + '}';
    }
}
