package net.midanex.sdk.util;

/**
 * Builds the unchecked exceptions the SDK throws. None of them carries a cause, so callers may
 * still attach one with initCause.
 */
public final class ErrorFactory {

    private ErrorFactory() {
    }

    public static RuntimeException illegalState(String message) {
        return new IllegalStateException(message);
    }

    public static RuntimeException illegalArgument(String message) {
        return new IllegalArgumentException(message);
    }

    public static RuntimeException createError(String message) {
        return new RuntimeException(message);
    }
}
