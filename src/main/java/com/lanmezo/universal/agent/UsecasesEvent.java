package com.lanmezo.universal.agent;

import java.util.List;

/** Posted on the bus with the agent's usecases; null when there are none. */
public class UsecasesEvent {
    private final List<Usecase> usecases;

    public UsecasesEvent(List<Usecase> usecases) {
        this.usecases = usecases;
    }

    public List<Usecase> getUsecases() {
        return usecases;
    }
}
