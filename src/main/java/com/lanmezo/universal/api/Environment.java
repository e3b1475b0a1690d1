package com.lanmezo.universal.api;

/** The backend an agent or an upload talks to. Each one's base URL is a Core setting. */
public enum Environment {
    PROD,
    QUALIF,
    PPR;

    /** Finds an environment by name, ignoring case. A null or unknown name gives PROD. */
    public static Environment with(String name) {
        if (name != null) {
            for (Environment environment : values()) {
                if (environment.name().equalsIgnoreCase(name.trim())) {
                    return environment;
                }
            }
        }
        return PROD;
    }
}
