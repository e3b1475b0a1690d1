package com.lanmezo.universal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.agent.AgentController;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.media.MediaRepository;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.session.CallSession;
import com.lanmezo.universal.util.ValueHolder;

import java.util.EnumMap;
import java.util.Map;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.camera.Logger;

/**
 * The entry everything reaches. UniversalInitProvider calls init(Context) at process start, which
 * builds the agent controller; the storage and the media repository are built on first use.
 */
public final class Core {
    private static final Logger logger = Logger.get("UNIVERSAL");
    private static final Core instance = new Core();
    private static final Settings settings = new Settings();
    private static final ErrorReporter errorReporter = new ErrorReporter();

    private static Context context;
    private static Handler mainHandler;
    private static AgentController agentManager;
    private static Storage storage;
    private static MediaRepository mediaRepository;

    private Core() {
    }

    /**
     * Keeps the application context. Called again with another application (as each Robolectric
     * test brings one), it drops what was built for the previous one.
     */
    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        if (application == null) {
            application = context;
        }
        if (application == Core.context) {
            return;
        }
        if (agentManager != null) {
            Rtcc.instance().bus().unregister(agentManager);
        }
        agentManager = null;
        storage = null;
        mediaRepository = null;
        Core.context = application;
        // The controller listens for push messages on the bus from process start.
        agentManager();
    }

    /** @throws IllegalStateException before init */
    public static synchronized Context context() {
        if (context == null) {
            throw new IllegalStateException("Core.init(Context) was not called");
        }
        return context;
    }

    public static Core instance() {
        return instance;
    }

    /** The registered agent, or null. */
    public Agent getAgent() {
        return agentManager().getAgent();
    }

    public static Settings settings() {
        return settings;
    }

    public static synchronized AgentController agentManager() {
        if (agentManager == null) {
            agentManager = new AgentController(context());
        }
        return agentManager;
    }

    public static synchronized Storage storage() {
        if (storage == null) {
            storage = new Storage(context());
        }
        return storage;
    }

    public static CallSession session() {
        return CallSession.getInstance();
    }

    /** Starts the scenario; a null one (nothing to start) is only logged. */
    public static void startScenario(Scenario scenario) {
        if (scenario == null) {
            logger.warn("No scenario to start");
            return;
        }
        logger.info("Starting %s", scenario);
        scenario.start();
    }

    public static Logger log() {
        return logger;
    }

    public static ErrorReporter errorReporter() {
        return errorReporter;
    }

    public static synchronized MediaRepository mediaRepository() {
        if (mediaRepository == null) {
            mediaRepository = new MediaRepository(context());
        }
        return mediaRepository;
    }

    public static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Registers the object's @Subscribe handlers on the SDK bus. */
    public static void register(Object subscriber) {
        Rtcc.instance().bus().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        Rtcc.instance().bus().unregister(subscriber);
    }

    public static final class Settings {
        private final ValueHolder<Environment> defaultEnvironment = new ValueHolder<>();
        private final Map<Environment, String> baseUrls = new EnumMap<>(Environment.class);

        private Settings() {
        }

        /** The environment a new agent registers in; unset (null) means PROD. */
        public ValueHolder<Environment> defaultEnvironment() {
            return defaultEnvironment;
        }

        /** The REST base URL of the environment, or null when unset. */
        public synchronized String baseUrl(Environment environment) {
            return baseUrls.get(environment);
        }

        /** Sets the REST base URL of the environment; null unsets it. */
        public synchronized void setBaseUrl(Environment environment, String baseUrl) {
            if (baseUrl == null) {
                baseUrls.remove(environment);
            } else {
                baseUrls.put(environment, baseUrl);
            }
        }
    }

    /** Values kept across restarts that are not the agent's own. */
    public static final class Storage {
        private static final String PREFERENCES = "com.lanmezo.universal.storage";
        private static final String FCM_TOKEN = "fcm-token";

        private final SharedPreferences preferences;

        private Storage(Context context) {
            this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }

        /** The device's latest push token. */
        public String getFcmToken() {
            return preferences.getString(FCM_TOKEN, null);
        }

        public void setFcmToken(String fcmToken) {
            preferences.edit().putString(FCM_TOKEN, fcmToken).apply();
        }

        public void clear() {
            preferences.edit().clear().apply();
        }
    }

    public static final class ErrorReporter {
        private ErrorReporter() {
        }

        /** Reports an unexpected error; it goes to the log. */
        public void report(Throwable error) {
            logger.error(error);
        }
    }
}
