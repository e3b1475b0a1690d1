package net.midanex.sdk;

import net.midanex.sdk.camera.Logger;

/**
 * Entry point of the real-time SDK: the connection to the cloud, the calls, the event bus and the
 * stats. Status, user and errors change only when the engine reports them; each change is posted
 * on the bus ({@link Status} and {@link Error} are events themselves).
 */
public class Rtcc {

    private static final Logger log = Logger.get(Logger.LogTag.ENGINE);

    private static Rtcc instance;

    /**
     * The connection status, posted on the bus whenever it changes.
     */
    public enum Status {
        IDLE, CONNECTED
    }

    /**
     * Connection errors, posted on the bus. The status is IDLE after each of them.
     */
    public enum Error {
        /** An established connection was lost. */
        DISCONNECTED,
        /** The cloud could not be reached while connecting. */
        NETWORK_UNREACHABLE,
        /** The cloud refused the application id or the user. */
        AUTHENTICATION_FAILED
    }

    final Bus bus = new Bus();
    private final CallManager callManager = new CallManager(this);
    private final StatsSource stats = new StatsSource(this, StatsSource.StatsBackend.DEFAULT);

    private volatile Status status = Status.IDLE;
    private volatile User user;
    private boolean connecting;

    Rtcc() {
    }

    public static synchronized Rtcc instance() {
        if (instance == null) {
            instance = new Rtcc();
        }
        return instance;
    }

    public Bus bus() {
        return bus;
    }

    public CallManager call() {
        return callManager;
    }

    public Status status() {
        return status;
    }

    /**
     * @return the user the cloud accepted, or null while not connected
     */
    public User user() {
        return user;
    }

    public StatsSource stats() {
        return stats;
    }

    /**
     * Connects to the cloud with the given options. The outcome arrives on the bus: CONNECTED, or
     * an {@link Error}. Ignored while connected or connecting.
     */
    public void connect(Room.ConnectionOptions.Builder options) {
        if (options == null) {
            throw new IllegalArgumentException("[options] must not be null");
        }
        synchronized (this) {
            if (status != Status.IDLE || connecting) {
                log.warn("connect() ignored, Rtcc is already [%s]", connecting ? "CONNECTING" : status);
                return;
            }
            connecting = true;
        }
        log.info("connect(appId=%s, user=%s, environment=%s)", options.appId, options.user, options.environment);
        Jni.nConnect(options.appId, options.user, options.environment);
    }

    /**
     * Ends the current call, if any, and closes the connection. IDLE is posted once done.
     */
    public void disconnect() {
        synchronized (this) {
            if (status == Status.IDLE && !connecting) {
                return;
            }
        }
        log.info("disconnect()");
        Jni.nDisconnect();
    }

    // region Engine callbacks

    void onConnected(String userId) {
        synchronized (this) {
            connecting = false;
            user = new User(userId);
            status = Status.CONNECTED;
        }
        bus.post(Status.CONNECTED);
    }

    void onConnectionError(Error error) {
        final boolean wasConnected;
        synchronized (this) {
            wasConnected = status != Status.IDLE;
            connecting = false;
            user = null;
            status = Status.IDLE;
        }
        log.error("connection error [%s]", error);
        bus.post(error);
        if (wasConnected) {
            bus.post(Status.IDLE);
        }
    }

    void onDisconnected() {
        synchronized (this) {
            connecting = false;
            user = null;
            status = Status.IDLE;
        }
        bus.post(Status.IDLE);
    }

    /**
     * The engine restarted: everything it had reported is dropped, without events.
     */
    void onEngineReset() {
        synchronized (this) {
            connecting = false;
            user = null;
            status = Status.IDLE;
        }
        callManager.clear();
    }

    // endregion
}
