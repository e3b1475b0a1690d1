package net.midanex.sdk;

/**
 * A room on the cloud: the application, the user and the environment a connection is made for.
 * Its options are started with {@link #builder(String, String)} and handed, as a
 * {@link ConnectionOptions.Builder}, to {@link Rtcc#connect(ConnectionOptions.Builder)}.
 */
public class Room {

    private final String appId;
    private final String user;
    private final String environment;

    Room(String appId, String user, String environment) {
        this.appId = appId;
        this.user = user;
        this.environment = environment;
    }

    /**
     * Starts the options of a room for the given application id and user, in the "prod"
     * environment until {@link Builder#environment(String)} says otherwise.
     */
    public static Builder builder(String appId, String user) {
        return new Builder(appId, user);
    }

    public String getAppId() {
        return appId;
    }

    public String getUser() {
        return user;
    }

    public String getEnvironment() {
        return environment;
    }

    @Override public String toString() {
        return "Room{appId=" + appId + ", user=" + user + ", environment=" + environment + "}";
    }

    /**
     * Room options: connection options with the environment to connect to.
     */
    public static class Builder extends ConnectionOptions.Builder {

        Builder(String appId, String user) {
            super(appId, user);
        }

        /**
         * @param environment the environment name, for example "prod", "qualif" or "ppr"
         */
        public Builder environment(String environment) {
            this.environment = environment;
            return this;
        }
    }

    /**
     * Connection options.
     */
    public static final class ConnectionOptions {

        private ConnectionOptions() {
        }

        /**
         * The options {@link Rtcc#connect(Builder)} takes.
         */
        public static class Builder {
            final String appId;
            final String user;
            String environment = "prod";

            Builder(String appId, String user) {
                this.appId = appId;
                this.user = user;
            }

            /**
             * @return the room these options describe
             */
            public Room build() {
                return new Room(appId, user, environment);
            }
        }
    }
}
