package testing;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.agent.RegistrationCallback;
import com.lanmezo.universal.agent.RegistrationRequest;

import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.Room;

/** Reaches an active call and a signed-in agent the way the SDK's own code does. */
public final class Reach {
    private Reach() {
    }

    /** Connects Rtcc through the engine stand-in (reset first) and places a call; returns it, ACTIVE. */
    public static Call activeCall() {
        Jni.reset();
        Rtcc.instance().connect(Room.builder("app", "user").environment("prod"));
        Rtcc.instance().call().place(new Call.Options());
        return Rtcc.instance().call().current();
    }

    /** Registers an agent with the backend replacement through Core's controller. */
    public static Agent signedInAgent() throws InterruptedException {
        Core.agentManager().register(new RegistrationRequest("ann", "secret"), new RegistrationCallback() {
            @Override public void onSuccess(Success success) { }
            @Override public void onFailure(Failure failure) { }
        });
        Wait.until(() -> Core.instance().getAgent() != null);
        return Core.instance().getAgent();
    }
}
