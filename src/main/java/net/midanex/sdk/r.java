package net.midanex.sdk;

/**
 * A room on the cloud: the application, the user and the environment a connection is made for.
 * Its options are started with {@link #a(String, String)} and handed, as a {@link b_2.a_2}, to
 * {@link Rtcc#connect(b_2.a_2)}.
 */
public class r {

    private final String appId;
    private final String user;
    private final String environment;

    r(String appId, String user, String environment) {
        this.appId = appId;
        this.user = user;
        this.environment = environment;
    }

    /**
     * Starts the options of a room for the given application id and user, in the "prod"
     * environment until {@link a_2#b(String)} says otherwise.
     */
    public static a_2 a(String appId, String user) {
        return new a_2(appId, user);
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
    public static class a_2 extends b_2.a_2 {

        a_2(String appId, String user) {
            super(appId, user);
        }

        /**
         * @param environment the environment name, for example "prod", "qualif" or "ppr"
         */
        public a_2 b(String environment) {
            this.environment = environment;
            return this;
        }
    }

    /**
     * Connection options.
     */
    public static final class b_2 {

        private b_2() {
        }

        /**
         * The options {@link Rtcc#connect(b_2.a_2)} takes.
         */
        public static class a_2 {
            final String appId;
            final String user;
            String environment = "prod";

            a_2(String appId, String user) {
                this.appId = appId;
                this.user = user;
            }

            /**
             * @return the room these options describe
             */
            public r build() {
                return new r(appId, user, environment);
            }
        }
    }
}
