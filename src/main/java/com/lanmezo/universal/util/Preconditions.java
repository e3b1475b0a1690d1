package com.lanmezo.universal.util;

public final class Preconditions {

    private Preconditions() {
    }

    /** Throws a NullPointerException with the message when the reference is null. */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
