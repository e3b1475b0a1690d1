package com.lanmezo.universal.scenario;

import com.lanmezo.universal.scenario.guest.GuestScenario;

import net.midanex.sdk.Rtcc;

/** A call flow started through Core.startScenario. Each status change is posted on the bus. */
public class Scenario {

    public enum Status {
        CREATED,
        ACTIVE
    }

    /** Posted on the bus when a scenario changes status. */
    public static class StatusEvent {
        private final Status status;

        StatusEvent(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    private final GuestScenario guest;
    private Status status = Status.CREATED;

    private Scenario(GuestScenario guest) {
        this.guest = guest;
    }

    /** A scenario for the guest, or null when there is none. */
    public static Scenario create(GuestScenario guest) {
        return guest == null ? null : new Scenario(guest);
    }

    /** Makes the scenario ACTIVE and posts the change. */
    public void start() {
        status = Status.ACTIVE;
        Rtcc.instance().bus().post(new StatusEvent(status));
    }

    @Override
    public String toString() {
        return "Scenario{" + guest + ", status=" + status + '}';
    }
}
